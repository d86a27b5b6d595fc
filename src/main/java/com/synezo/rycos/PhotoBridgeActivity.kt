/*
 * Photographs one image into a cache file, sends it with a prompt to an image-analysis call, and
 * hands the text outcome to a service. onCreate reads the prompt, key and model extras, then
 * creates a temp file exposed through a FileProvider URI and launches the camera. The camera
 * callback passes that URI to a background coroutine that opens the stream and calls AIService.
 * Each outcome the code handles, success or failure, ends by starting APIService with a result
 * string and finishing the activity. Failure messages begin with "Error".
 */
package com.synezo.rycos

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoBridgeActivity : AppCompatActivity() {
    /**
     * Set before the camera launches and read back in the callback; it names the file the camera
     * app writes into.
     */
    private var imageUri: Uri? = null
    private var prompt: String? = null
    private var apiKey: String? = null
    private var model: String? = null

    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * Activity Result API requires.
     */
    private val takePictureLauncher: ActivityResultLauncher<Uri> = registerForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
        if (success && imageUri != null) {
            handleCameraResult(imageUri!!)
        } else {
            Log.e("PhotoBridgeActivity", "Camera cancelled or failed")
            sendResultToService("Error: Camera cancelled or failed")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bridge)

        // Draws edge to edge with the system bars hidden; a swipe shows them briefly.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.apply {
            hide(WindowInsetsCompat.Type.systemBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }

        try {
            // The prompt uses a namespaced key while apiKey and model use plain keys; any missing
            // extra stays null and is passed on as null.
            prompt = intent.getStringExtra("com.synezo.rycos.REQUEST_PROMPT")
            apiKey = intent.getStringExtra("apiKey")
            model = intent.getStringExtra("model")
            Log.d("PhotoBridgeActivity", "Received prompt: $prompt, model: ${model ?: "default"}")
            createImageFileAndLaunchCamera()
        } catch (e: Exception) {
            Log.e("PhotoBridgeActivity", "Error initializing camera", e)
            sendResultToService("Error: ${e.message}")
            finish()
        }
    }

    private fun createImageFileAndLaunchCamera() {
        try {
            val photoFile = File.createTempFile("IMG_AI_", ".jpg", cacheDir)
            // The authority packageName + ".provider" must match a FileProvider declared for this
            // app, otherwise getUriForFile throws and the catch below reports it.
            imageUri = FileProvider.getUriForFile(
                this,
                packageName + ".provider",
                photoFile
            )
            imageUri?.let {
                takePictureLauncher.launch(it)
            } ?: run {
                sendResultToService("Error: Failed to create image URI")
                finish()
            }
        } catch (e: Exception) {
            Log.e("PhotoBridgeActivity", "Error creating temp file", e)
            sendResultToService("Error launching camera: ${e.message}")
            finish()
        }
    }

    private fun handleCameraResult(uri: Uri) {
        Log.d("PhotoBridgeActivity", "Photo taken, starting AI analysis...")
        // Runs on the IO dispatcher because reading the photo and analysing it can block; UI work
        // and finish() switch back to Main. The job is tied to lifecycleScope, so if the activity
        // is destroyed first it is cancelled and no result is sent.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val inputStream = contentResolver.openInputStream(uri)
                if (inputStream == null) {
                    withContext(Dispatchers.Main) {
                        sendResultToService("Error: Failed to open photo stream")
                        finish()
                    }
                    return@launch
                }

                val aiService = AIService(apiKey, model)
                val result = aiService.analyzeImage(inputStream, prompt)

                withContext(Dispatchers.Main) {
                    Log.d("PhotoBridgeActivity", "AI analysis complete")
                    sendResultToService(result)
                    finish()
                }
            } catch (e: Exception) {
                Log.e("PhotoBridgeActivity", "AI analysis error", e)
                withContext(Dispatchers.Main) {
                    sendResultToService("Error during AI analysis: ${e.message}")
                    finish()
                }
            }
        }
    }

    /**
     * Delivers the outcome by starting APIService with this action and extra rather than returning
     * an activity result.
     */
    private fun sendResultToService(result: String) {
        val resultIntent = Intent(this, APIService::class.java).apply {
            action = "com.synezo.rycos.ACTION_HANDLE_PHOTO_RESULT"
            putExtra("com.synezo.rycos.EXTRA_RESULT", result)
        }
        startService(resultIntent)
    }
}
