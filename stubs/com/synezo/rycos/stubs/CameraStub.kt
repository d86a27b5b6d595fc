/*
 * Stands in for: the phone's camera app, as reached by MediaStore.ACTION_IMAGE_CAPTURE (what
 * ActivityResultContracts.TakePicture starts, e.g. from PhotoBridgeActivity). After shotMillis it
 * "takes" a photo: a JPEG of widthxheight pixels with a numbered caption, written to the
 * EXTRA_OUTPUT uri through the content resolver; then it answers the caller with RESULT_OK
 * (RESULT_CANCELED when the uri cannot be written).
 *
 * install() registers it with ActivityManagerStub (which must pump for it to run).
 */
package com.synezo.rycos.stubs

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import java.util.concurrent.atomic.AtomicInteger

object CameraStub {

    private const val TAG = "CameraStub"

    @Volatile var shotMillis: Long = 500
    @Volatile var width: Int = 1280
    @Volatile var height: Int = 960

    private val shots = AtomicInteger()

    fun install(app: Application, shotMillis: Long = this.shotMillis): CameraStub {
        this.shotMillis = shotMillis
        ActivityManagerStub.register(MediaStore.ACTION_IMAGE_CAPTURE) { intent, caller -> start(app, intent, caller) }
        return this
    }

    fun stop() {
        ActivityManagerStub.unregister(MediaStore.ACTION_IMAGE_CAPTURE)
    }

    private fun start(app: Application, request: Intent, caller: Activity?) {
        if (caller == null) return
        Handler(Looper.getMainLooper()).postDelayed({
            if (caller.isDestroyed) return@postDelayed
            @Suppress("DEPRECATION")
            val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)
            val code = try {
                if (output != null) app.contentResolver.openOutputStream(output)!!.use { photo(shots.incrementAndGet()).compress(Bitmap.CompressFormat.JPEG, 92, it) }
                Activity.RESULT_OK
            } catch (e: Exception) {
                Log.e(TAG, "cannot write the photo to $output", e)
                Activity.RESULT_CANCELED
            }
            org.robolectric.Shadows.shadowOf(caller).receiveResult(request, code, Intent().setData(output))
        }, shotMillis)
    }

    private fun photo(n: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply { color = Color.BLACK; textSize = height / 12f; isAntiAlias = true }
        canvas.drawText("Token: PHOTO-%04d".format(n), width / 10f, height / 2f, paint)
        return bitmap
    }
}
