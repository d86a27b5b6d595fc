/*
 * Sends an image with a prompt, or a plain text prompt, to a generative model through the
 * google-genai client and returns its reply as a string. Image input is decoded, shrunk so neither
 * side exceeds 1024 pixels, JPEG-encoded and packed with the prompt into one content; text input
 * is passed through as it is. Both calls run on the IO dispatcher, share one lazily built client,
 * and turn any exception into an "AI Error:" string instead of throwing.
 */
package com.synezo.rycos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.Log

import com.google.genai.Client
import com.google.genai.types.Content
import com.google.genai.types.HttpOptions
import com.google.genai.types.Part

import java.io.ByteArrayOutputStream
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AIService(
    private val apiKey: String? = null,
    private val model: String? = null
) {
    /**
     * Built on first use, so the key and base URL are read once per instance and later changes are
     * not picked up; AppSettings.get is given the built-in address as its second argument.
     */
    internal val client: Client by lazy {
        Client.builder()
            .apiKey(effectiveApiKey)
            .httpOptions(HttpOptions.builder().baseUrl(AppSettings.get("gemini.url", DEFAULT_BASE_URL)).build())
            .build()
    }

    /**
     * A null or blank key falls back to the built-in constant, the same rule effectiveModel uses
     * for the model name.
     */
    private val effectiveApiKey: String
        get() = apiKey?.takeIf { it.isNotBlank() } ?: DEFAULT_API_KEY

    internal val effectiveModel: String
        get() = model?.takeIf { it.isNotBlank() } ?: DEFAULT_MODEL

    suspend fun analyzeImage(imageStream: InputStream, prompt: String?): String = withContext(Dispatchers.IO) {
        try {
            // decodeStream returns null for data it cannot read; that case throws here and the
            // catch below turns it into an error string.
            val bitmap = BitmapFactory.decodeStream(imageStream)
                ?: throw Exception("Failed to decode image from stream")

            val scaledBitmap = scaleBitmapDown(bitmap, 1024)
            val base64Image = bitmapToBase64(scaledBitmap)

            // Use the provided prompt, but provide a default if it is missing or blank
            val finalPrompt = prompt?.takeIf { it.isNotBlank() } ?: "Odczytaj tekst, który znajduje się po słowie Token."

            val contents = Content.fromParts(
                Part.fromBytes(Base64.decode(base64Image, Base64.DEFAULT), "image/jpeg"),
                Part.fromText(finalPrompt)
            )

            Log.d("AIService", "Using model: $effectiveModel")
            val response = client.models.generateContent(effectiveModel, contents, null)
            // A null text in the reply becomes a fixed message, so callers get a non-null string
            // on every path.
            response.text() ?: "No text response from AI."
        } catch (e: Exception) {
            Log.e("AIService", "AI analysis failed", e)
            "AI Error: ${e.message}"
        }
    }

    suspend fun generateText(prompt: String): String = withContext(Dispatchers.IO) {
        try {
            Log.d("AIService", "Using model: $effectiveModel")
            val response = client.models.generateContent(effectiveModel, prompt, null)
            response.text() ?: "No text response from AI."
        } catch (e: Exception) {
            Log.e("AIService", "AI text generation failed", e)
            "AI Error: ${e.message}"
        }
    }

    /**
     * Scales the longer side to maxDimension and keeps the aspect ratio: 3000x2000 with 1024 gives
     * height 2000*(1024/3000)=682 after truncation and width 1024. Square images take the else
     * branch. Images already within the limit keep their size but still pass through
     * createScaledBitmap.
     */
    internal fun scaleBitmapDown(bitmap: Bitmap, maxDimension: Int): Bitmap {
        var width = bitmap.width
        var height = bitmap.height

        if (height > maxDimension || width > maxDimension) {
            if (width > height) {
                height = (height * (maxDimension.toFloat() / width)).toInt()
                width = maxDimension
            } else {
                width = (width * (maxDimension.toFloat() / height)).toInt()
                height = maxDimension
            }
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    internal fun bitmapToBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        // Quality is 90 on a 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
        // NO_WRAP keeps the Base64 text on a single line with no line breaks.
        return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
    }

    companion object {
        private const val DEFAULT_API_KEY = "YOUR_API_KEY"
        private const val DEFAULT_MODEL = "gemini-2.5-flash"
        /** google-genai's own Gemini API address. */
        private const val DEFAULT_BASE_URL = "https://generativelanguage.googleapis.com"
    }
}
