/*
 * View helpers for screen width in dp, resource-based text colors and text assignment that hides
 * empty views.
 */
package io.weldaria.sdk.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

internal const val WIDE_SCREENS = 600f

internal fun Context.getWidthDp(): Float {
    val displayMetrics = resources.displayMetrics
    // For example, 1080 px at density 2.625 gives about 411 dp.
    return displayMetrics.widthPixels / displayMetrics.density
}

internal val Context.widthDp: Float
    @JvmName("widthDpOf") get() = getWidthDp()

/**
 * color is a color resource id resolved through context, not a raw ARGB value.
 */
internal fun TextView.textColor(context: Context, color: Int) {
    this.setTextColor(ContextCompat.getColor(context, color))
}

/**
 * Null, empty or whitespace-only text makes the view GONE and leaves its old text in place.
 * Non-blank text also restores VISIBLE, so a reused view reappears.
 */
internal fun TextView.setTextOrHide(text: String?) {
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.text = text
    }
}

@JvmName("setTextOrHideOn")
internal fun setTextOrHide(view: TextView, text: String?) = view.setTextOrHide(text)
