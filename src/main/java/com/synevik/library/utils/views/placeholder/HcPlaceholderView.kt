/*
 * Shows one state at a time in a centered vertical column built from a fixed set of children: a
 * spinner while loading, or an image and title plus either a subtitle (empty) or a retry button
 * (error). Every state goes through show, which makes the whole view visible and hides each child
 * not listed, so no child from an earlier state stays on screen. hide takes the whole view out of
 * layout until the next show call.
 */
package com.synevik.library.utils.views.placeholder

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.synevik.library.R
import com.synevik.library.theme.HcThemeController
import com.synevik.library.utils.extensions.textColorOnBackground

/** Stands in for a list while it loads, when it is empty and when it failed. */
class HcPlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val progress = ProgressBar(context)
    private val image = ImageView(context)
    private val title = TextView(context)
    private val subtitle = TextView(context)
    private val retry = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        title.textSize = 18f
        retry.setText(R.string.hc_retry)
        // The order is fixed: the spinner is the first child and the retry button the last, and
        // code reading the children by position relies on that.
        listOf(progress, image, title, subtitle, retry).forEach { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }
        title.gravity = Gravity.CENTER
        subtitle.gravity = Gravity.CENTER
    }

    fun showLoading() = show(progress)

    /**
     * All three arguments are resource ids; they shadow the fields, which are reached through
     * this.
     */
    fun showEmpty(title: Int, subtitle: Int, image: Int) {
        this.subtitle.setText(subtitle)
        show(image, title, this.subtitle)
    }

    fun showError(text: Int, image: Int, retry: () -> Unit) {
        // Each call replaces the retry listener, so only the latest callback runs.
        this.retry.setOnClickListener { retry() }
        show(image, text, this.retry)
    }

    fun hide() {
        isVisible = false
    }

    fun applyTheme(controller: HcThemeController) {
        title.setTextColor(controller.getColor("chatArea.backgroundColor").textColorOnBackground())
        // Copies the title's color just set above, so it must stay after that line.
        subtitle.setTextColor(title.currentTextColor)
        retry.setTextColor(controller.getColor("mainColor"))
    }

    private fun show(image: Int, title: Int, vararg views: View) {
        this.image.setImageResource(image)
        this.title.setText(title)
        show(this.image, this.title, *views)
    }

    private fun show(vararg views: View) {
        isVisible = true
        // Hidden children become GONE, so they take no space and the shown ones stay centered.
        children.forEach { it.isVisible = it in views }
    }
}
