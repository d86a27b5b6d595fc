/*
 * Forwards a payment request, received as string extras, to an external activity that handles the
 * com.worldline.payment.action.PROCESS_TRANSACTION action, then relays its reply back to
 * APIService. onCreate registers the result launcher first. Only on first creation does it then
 * build and launch the external intent, so a recreated instance just waits for the pending result.
 * When the result arrives, a successful reply's WPI_RESPONSE string is sent to APIService as a
 * service start command. The activity finishes on every path once it is done.
 */
package com.synezo.rycos

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

class PayBridgeActivity : AppCompatActivity() {

    /**
     * Must be assigned in onCreate, because registerForActivityResult may only be called before
     * the activity is started; after recreation it is also what receives the pending result.
     */
    private lateinit var externalActivityLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bridge)

        // Lets content draw under the system bars, which are then hidden so the bridge fills the
        // whole screen.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)

        // Hide both status bar and navigation bar
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())

        // Swipe to temporarily show bars
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        externalActivityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult) {
                    // Only a RESULT_OK reply that carries an Intent is forwarded; a cancelled or
                    // empty reply is just logged.
                    if (result.resultCode == RESULT_OK && result.data != null) {
                        val data: Intent? = result.data
                        // A missing WPI_RESPONSE extra is forwarded as an empty string rather than
                        // null.
                        val resultData = data?.getStringExtra("WPI_RESPONSE") ?: ""
                        // Passes the reply to APIService under the ACTION_HANDLE_RESULT action and
                        // the EXTRA_RESULT key.
                        val resultServiceIntent = Intent(this@PayBridgeActivity,
                            APIService::class.java).apply {
                            action = "com.synezo.rycos.ACTION_HANDLE_RESULT"
                            putExtra("com.synezo.rycos.EXTRA_RESULT", resultData)
                        }

                        startService(resultServiceIntent)
                    } else {
                        Log.d("PayBridgeActivity", "External activity result not OK or data is null. ResultCode: ${result.resultCode}")
                    }
                    // Runs after both branches, so the bridge never stays open once the external
                    // activity returns.
                    finish()
                }
            }
        )

        // On recreation the request is already in progress; its result arrives through the
        // launcher registered above.
        if (savedInstanceState != null) return

        try {
            // Any of these extras may be absent; a null value is passed on as a null extra.
            val input = intent.getStringExtra("com.synezo.rycos.REQUEST_DATA")
            val session = intent.getStringExtra("com.synezo.rycos.REQUEST_SESSION")
            val payCommand = intent.getStringExtra("com.synezo.rycos.REQUEST_PAY_COMMAND")

            // trimIndent drops blank first and last lines and the common leading indentation; a
            // null input stays null.
            val trjson = input?.trimIndent()

            val externalIntent = Intent("com.worldline.payment.action.PROCESS_TRANSACTION").apply {
                // A new Intent starts with flags at 0, so adding the flag leaves only
                // REORDER_TO_FRONT set. This brings an already running target activity forward
                // instead of stacking a new one.
                flags = flags + Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                putExtra("WPI_SERVICE_TYPE", payCommand)
                putExtra("WPI_REQUEST", trjson)
                putExtra("WPI_SESSION_ID", session)
                putExtra("WPI_VERSION", "2.2")
            }

            // resolveActivity returns null when no installed app handles the action. Launching in
            // that case would throw ActivityNotFoundException, so the bridge finishes instead.
            if (externalIntent.resolveActivity(packageManager) != null) {
                externalActivityLauncher.launch(externalIntent)
            } else {
                Log.e("PayBridgeActivity", "No activity found to handle the external payment intent.")
                finish()
            }

        } catch (e: Exception) {
            // A failure while reading extras or launching also closes the bridge, without
            // notifying APIService.
            Log.e("PayBridgeActivity", "Error preparing or starting external activity", e)
            finish()
        }
    }
}
