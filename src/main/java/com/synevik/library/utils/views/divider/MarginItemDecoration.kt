/*
 * Adds an 80dp gap after the last adapter item: to its right in a horizontal list, below it in a
 * vertical one.
 */
package com.synevik.library.utils.views.divider

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.utils.extensions.dpToPx

/** With [withLastItems], leaves room after the last item, clear of a button floating over it. */
class MarginItemDecoration(
    private val adapter: RecyclerView.Adapter<*>,
    private val isHorizontal: Boolean,
    private val withLastItems: Boolean,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Views with no adapter position get nothing, and comparing with the adapter's count
        // rather than the visible children puts the gap only after the true last item.
        if (!withLastItems || position == RecyclerView.NO_POSITION || position != adapter.itemCount - 1) return
        val margin = view.context.dpToPx(80)
        if (isHorizontal) outRect.right = margin else outRect.bottom = margin
    }
}
