/*
 * Drives paging from the scroll events of a linear list; a subclass loads the page number passed
 * to onLoadMore, and the list is expected to show one loading row while it loads.
 */
package com.synevik.library.utils.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page once the last rows come into view, then waits for rows beyond the
 * loading row, so an empty page ends the requests until [resetState].
 */
abstract class EndlessRecyclerViewScrollListener : RecyclerView.OnScrollListener() {

    private var page = FIRST_PAGE
    private var requestedAtCount = -1

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Lists with any other layout manager are ignored.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val total = layoutManager.itemCount
        // + 1: the loading row shown while the requested page loads
        if (total <= requestedAtCount + 1) return
        // Example: with 10 rows and row 8 the last visible, page 2 is requested and 10 recorded,
        // and no further request comes until the list holds more than 11 rows.
        if (layoutManager.findLastVisibleItemPosition() >= total - VISIBLE_THRESHOLD) {
            requestedAtCount = total
            onLoadMore(++page, total, recyclerView)
        }
    }

    fun resetState() {
        page = FIRST_PAGE
        requestedAtCount = -1
    }

    private companion object {
        const val FIRST_PAGE = 1
        const val VISIBLE_THRESHOLD = 2
    }
}
