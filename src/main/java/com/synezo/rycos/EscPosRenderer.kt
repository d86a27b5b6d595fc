package com.synezo.rycos

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * Renders the raster images of an ESC/POS stream (`GS v 0 m xL xH yL yH d1..dk`) to a PNG.
 * Text and other commands are not drawn; several images are stacked top to bottom.
 */
object EscPosRenderer {

    private class Raster(val widthBytes: Int, val height: Int, val scaleX: Int, val scaleY: Int, val bits: ByteArray)

    /** PNG as base64 (no line breaks), or null when the data holds no complete `GS v 0` image. */
    fun renderToBase64Png(data: ByteArray): String? {
        val rasters = findRasters(data)
        if (rasters.isEmpty()) return null

        val width = rasters.maxOf { it.widthBytes * 8 * it.scaleX }
        val height = rasters.sumOf { it.height * it.scaleY }
        val pixels = IntArray(width * height) { Color.WHITE }
        var top = 0
        for (r in rasters) {
            for (y in 0 until r.height * r.scaleY) {
                val row = (y / r.scaleY) * r.widthBytes
                for (x in 0 until r.widthBytes * 8 * r.scaleX) {
                    val dot = x / r.scaleX
                    // MSB is the leftmost dot; a set bit prints black.
                    if (((r.bits[row + dot / 8].toInt() shr (7 - dot % 8)) and 1) == 1) {
                        pixels[(top + y) * width + x] = Color.BLACK
                    }
                }
            }
            top += r.height * r.scaleY
        }

        val bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
        val png = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
        bitmap.recycle()
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
    }

    private fun findRasters(data: ByteArray): List<Raster> {
        val rasters = mutableListOf<Raster>()
        var i = 0
        while (i + 8 <= data.size) {
            if (data[i] == 0x1D.toByte() && data[i + 1] == 0x76.toByte() && data[i + 2] == 0x30.toByte()) {
                // m: 0/48 normal, 1/49 double width, 2/50 double height, 3/51 both
                val m = data[i + 3].toInt() and 0x03
                val widthBytes = (data[i + 4].toInt() and 0xFF) or ((data[i + 5].toInt() and 0xFF) shl 8)
                val height = (data[i + 6].toInt() and 0xFF) or ((data[i + 7].toInt() and 0xFF) shl 8)
                val start = i + 8
                val end = start + widthBytes * height
                if (widthBytes > 0 && height > 0 && end <= data.size) {
                    val scaleX = if ((m and 1) != 0) 2 else 1
                    val scaleY = if ((m and 2) != 0) 2 else 1
                    rasters += Raster(widthBytes, height, scaleX, scaleY, data.copyOfRange(start, end))
                    i = end
                    continue
                }
            }
            i++
        }
        return rasters
    }
}
