package io.weldaria.sdk.utils.listeners

import android.graphics.Bitmap

interface BitmapListener {
    /** The rendered receipt, or null when it could not be drawn. */
    fun result(bitmap: Bitmap?)
}
