package com.synezo.rycos

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream
import java.util.Base64

/**
 * QR codes of receipt URLs (ZXing): a Bitmap for ReceiptQRActivity and a base64 PNG for API answers.
 */
object QRCodeHelper {
    private const val SIZE = 512

    fun generateQRBitmap(url: String): Bitmap {
        val hints = mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1)
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, SIZE, SIZE, hints)
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    /** PNG of the QR code, base64 without line breaks and without a data-URI prefix. */
    fun urlToQRBase64(url: String): String {
        val png = ByteArrayOutputStream()
        generateQRBitmap(url).compress(Bitmap.CompressFormat.PNG, 100, png)
        return Base64.getEncoder().encodeToString(png.toByteArray())
    }
}
