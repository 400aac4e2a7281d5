/*
 * Builds a toolbar in code as a FrameLayout in three layers: a full-size title underneath, a home
 * arrow at the start, and a row of text menu items at the end. Every menu item reports its id
 * through one shared listener. applyTheme recolors everything from one theme color, and items
 * added later copy the title's current color, so they match whether they are added before or after
 * theming.
 */
package com.synevik.library.utils.views.kb_toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.synevik.library.theme.HcThemeController
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.textColorOnBackground

/** A toolbar: home button, title, and menu items shown as words. */
class HcToolbarSimple @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * CENTER also centers vertically, so both choices keep the title vertically centered.
     */
    enum class TitleGravity(val gravity: Int) {
        START(Gravity.START or Gravity.CENTER_VERTICAL),
        CENTER(Gravity.CENTER),
    }

    private val title = textView("")
    private val homeButton = textView("\u2190")
    private val menu = LinearLayout(context)
    private var onMenuItemClick: (Int) -> Unit = {}

    /**
     * The setter runs only on assignment, so until titleGravity is set the title keeps the
     * CENTER_VERTICAL gravity from textView.
     */
    var titleGravity = TitleGravity.START
        set(value) {
            field = value
            title.gravity = value.gravity
        }

    /**
     * Delegates to the home button's own isVisible, so reads and writes go straight to the view;
     * false makes it GONE.
     */
    var homeButtonVisible by homeButton::isVisible

    init {
        title.textSize = 18f
        // The 56dp side padding keeps the title text clear of the home arrow and the menu, which
        // are added later and so drawn over it.
        title.setPadding(context.dpToPx(56), 0, context.dpToPx(56), 0)
        addView(title, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(homeButton)
        addView(menu, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END))
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun addMenuItem(item: HcToolbarMenuItem) {
        // item.title is a string resource id. The view id becomes item.id, so findViewById can
        // find the item and the click can report which one was tapped.
        menu.addView(textView(context.getString(item.title)).apply {
            id = item.id
            // Takes the title's color at add time, so an item added after applyTheme matches the
            // themed title.
            setTextColor(title.currentTextColor)
            // The listener field is read at click time, so setOnMenuItemClick may come after
            // addMenuItem.
            setOnClickListener { onMenuItemClick(item.id) }
        })
    }

    fun setOnMenuItemClick(listener: (Int) -> Unit) {
        onMenuItemClick = listener
    }

    fun applyTheme(controller: HcThemeController) {
        val background = controller.getColor("mainColor")
        // The cast to TextView holds because addMenuItem only adds TextViews; every text gets the
        // color textColorOnBackground picks for this background.
        setBackgroundColor(background)
        (listOf(title, homeButton) + menu.children).forEach { (it as TextView).setTextColor(background.textColorOnBackground()) }
    }

    private fun textView(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER_VERTICAL
        isSingleLine = true
        setPadding(context.dpToPx(16), 0, context.dpToPx(16), 0)
        // These are FrameLayout params; init replaces the title's own.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
    }
}
