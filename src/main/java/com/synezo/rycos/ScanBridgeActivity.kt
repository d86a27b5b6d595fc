package com.synezo.rycos

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class ScanBridgeActivity : AppCompatActivity() {

    // Kept so a delivered scan can stop the timeout, which would otherwise reach the next scan.
    private var timer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bridge)

        WindowCompat.setDecorFitsSystemWindows(window, false)
        // --- Enter fullscreen on top of previous app ---
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        // Hides the status and navigation bars. A swipe shows them only briefly.
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        try {
            // Timer duration in milliseconds, passed by the caller
            val eventParamsString=intent.getStringExtra("com.synezo.rycos.REQUEST_DATA")
            // A missing or non-numeric extra throws here. The catch below then reports "Timeout"
            // and closes the activity without starting a scan.
            val timerduration:Long=eventParamsString!!.toLong()
            // Build the intent to launch scanner
            val dwIntent = Intent().apply {
                action = "com.symbol.datawedge.api.ACTION"
                putExtra("com.symbol.datawedge.api.SOFT_SCAN_TRIGGER", "START_SCANNING")
                putExtra("com.symbol.datawedge.api.WEDGE_TRIGGER", "START_SCANNING")
                putExtra("SEND_RESULT","true")
                putExtra("COMMAND_IDENTIFIER", "123456")
            }
            var tickCount=0;
            // The timer ticks every 200 ms, and its total length doubles as the scan timeout.
            timer = object: CountDownTimer(timerduration, 200) {

                override fun onTick(millisUntilFinished: Long) {
                    // Trigger the scanner on the second tick
                    tickCount += 1
                    // CountDownTimer fires its first tick at start, so the scan trigger goes out
                    // about 200 ms later.
                    if (tickCount==2){this@ScanBridgeActivity.sendBroadcast(dwIntent)}

                }

                // When the time runs out, "Timeout" is sent to APIService in place of scan data.
                override fun onFinish() {
                    var decodedData="Timeout"
                    val resultIntent = Intent(this@ScanBridgeActivity, APIService::class.java).apply {
                        action = "com.synezo.rycos.ACTION_HANDLE_SCAN"
                        putExtra("com.synezo.rycos.EXTRA_RESULT", decodedData)
                    }
                    startService(resultIntent)
                    Log.d("RYCOSX " ,"Finish timer result: " + decodedData.toString() )
                    this@ScanBridgeActivity.finish()
                }
            }
            timer?.start()

        } catch (e: Exception) {
            Log.e("RYCOSX", "Error starting scanner activity", e)
            val resultIntent = Intent(this, APIService::class.java).apply {
                action = "com.synezo.rycos.ACTION_HANDLE_SCAN"
                putExtra("com.synezo.rycos.EXTRA_RESULT", "Timeout")
            }
            startService(resultIntent)
           finish()
        }
    }

    /**
     * DataWedge delivers the scan to this running activity. The decoded data may be null if the
     * extra is absent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Handle the scan result delivered by DataWedge
        val decodedData = intent.getStringExtra(
            resources.getString(R.string.datawedge_intent_key_data)
        )

        // Forward result back to APIService
        val resultIntent = Intent(this, APIService::class.java).apply {
            // This is the same action and extra as the timeout path, so APIService handles both
            // outcomes alike.
            action = "com.synezo.rycos.ACTION_HANDLE_SCAN"
            putExtra("com.synezo.rycos.EXTRA_RESULT", decodedData)
        }
        startService(resultIntent)

        timer?.cancel()
        this.finish()
    }
}
