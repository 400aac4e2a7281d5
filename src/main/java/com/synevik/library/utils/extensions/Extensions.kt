/*
 * Small helpers used across the library's screens: sending screen events to the host app,
 * converting dp to pixels, choosing a readable text colour, fading views in and out, drawing list
 * dividers and formatting timestamps.
 */
package com.synevik.library.utils.extensions

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.SyneVik
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

fun Context?.sendEvent(event: SyneVik.Event, screen: SyneVik.Screen) {
    // A null context sends nothing.
    this ?: return
    sendBroadcast(
        Intent(SyneVik.ACTION_EVENT).setPackage(packageName)
            .putExtra(SyneVik.EXTRA_EVENT, event.name)
            .putExtra(SyneVik.EXTRA_SCREEN, screen.name)
    )
}

/**
 * Rounds rather than truncates: 5 dp at density 1.5 is 7.5, which gives 8 px.
 */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()

/** Black or white, whichever reads better on this colour. */
fun Int.textColorOnBackground(): Int =
    if (ColorUtils.calculateLuminance(this) > 0.5) Color.BLACK else Color.WHITE

fun Int.contentColor(): Int = textColorOnBackground()

fun View.showAnimated() {
    // Cancelling a running animation first stops a pending hide from running its end action and
    // hiding the view after it is shown again.
    animate().cancel()
    alpha = 0f
    isVisible = true
    animate().alpha(1f).setDuration(200)
}

fun View.hideAnimated() {
    animate().cancel()
    animate().alpha(0f).setDuration(200).withEndAction {
        isVisible = false
        // Alpha goes back to 1 after hiding, so setting the view visible later shows it fully.
        alpha = 1f
    }
}

fun RecyclerView.addDivider(insetStart: Int, color: Int) {
    val line = GradientDrawable()
    line.setColor(color)
    // A height of 1 makes a one-pixel line, with the width taken from the decoration's bounds.
    line.setSize(0, 1)
    val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    divider.setDrawable(InsetDrawable(line, insetStart, 0, 0, 0))
    addItemDecoration(divider)
}

fun formatTime(time: Long, pattern: String): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
