/*
 * Gives a frame layout a rounded, single-colour background and clips its children to that rounded
 * outline.
 */
package com.synevik.library.utils.views.card

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout

/** A container with rounded corners of [radius] and a solid background. */
class HcCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val shape = GradientDrawable()

    /**
     * Changing radius alone shows nothing until updateShape is called.
     */
    var radius: Float = 0f

    init {
        background = shape
        clipToOutline = true
    }

    /** Applies a changed [radius]. */
    fun updateShape() {
        shape.cornerRadius = radius
    }

    fun setCardBackgroundColor(color: Int) {
        shape.setColor(color)
    }
}
