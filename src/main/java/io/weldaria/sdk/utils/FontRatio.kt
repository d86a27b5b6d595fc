/*
 * Scales the text in a view tree by a numbered step. setFont walks ViewGroups recursively and
 * hands each TextView's current pixel size to setCustomFontSize, which multiplies it by that
 * step's factor. pixelsToSp converts a pixel size back to sp.
 */
package io.weldaria.sdk.utils

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * For steps 2 to 10 the factor is 1 + 0.05 × (step − 1), so step 4 with px 20 gives 20 × 1.15 = 23
 * px. Steps 0 and 1 keep the size, and any other step goes to the else branch.
 */
internal fun TextView.setCustomFontSize(number: Int, px: Float) {
    when (number) {
        // No change for 0 and 1
        0, 1 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px)

        // +5% increase per step after 1
        2 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.05f)
        3 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.10f)
        4 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.15f)
        5 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.20f)
        6 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.25f)
        7 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.30f)
        8 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.35f)
        9 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.40f)
        10 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px * 1.45f)

        else -> setTextSize(px)
    }
}

/**
 * Each TextView's current textSize is used as the base, so calling this twice on the same tree
 * compounds the scaling. Anti-aliasing is switched off on every TextView reached.
 */
internal fun ViewGroup.setFont(fontSize: Int) {
    val childCount = this.childCount
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is TextView) {
            child.setCustomFontSize(fontSize, child.textSize)
            child.paint.isAntiAlias = false
        } else if (child is ViewGroup) {
            child.setFont(fontSize)
        }
    }
}

/**
 * Only a ViewGroup is handled; a single TextView or any other view passed here is left unchanged.
 */
internal fun setFont(view: View, fontSize: Int) {
    (view as? ViewGroup)?.setFont(fontSize)
}

/**
 * For example, 30 px at a scaledDensity of 1.5 gives 20 sp.
 */
internal fun Context.pixelsToSp(px: Float): Float {
    val scaledDensity = this.resources.displayMetrics.scaledDensity
    return px / scaledDensity
}
