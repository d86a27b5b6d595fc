/*
 * Shows the running-service screen. Status rows for uptime, API, app link, MQTT and battery
 * optimisation refresh once a second, and a hide button counts down from 15 and then asks the
 * listener to hide the app. Two main-thread Handlers do the work, one for stats and one for
 * countdown ticks; both are stopped in onPause and restarted in onResume. Tapping hide, license or
 * chat cancels the countdown before forwarding to the listener, while the stop-service button
 * forwards directly. After a cancel the running flag is false, so the next onResume starts a fresh
 * 15-second countdown.
 */
package com.synezo.rycos

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton

class ServiceEnabledFragment : Fragment() {

    private lateinit var hideButton: MaterialButton
    private lateinit var countdownProgressBar: ProgressBar
    private var listener: ServiceEnabledListener? = null
    private var serviceStartTime: Long = 0L

    private val statsHandler = Handler(Looper.getMainLooper())
    private val countdownHandler = Handler(Looper.getMainLooper())

    private val statsUpdateRunnable = object : Runnable {
        override fun run() {
            // Skips the refresh whenever the fragment has no view, but keeps rescheduling itself
            // until onPause removes it.
            view?.let { updateServiceStats(it) }
            statsHandler.postDelayed(this, 1000)
        }
    }

    private val initialCountdownSeconds = 15
    private var countdownValue = initialCountdownSeconds
    /**
     * Filled in onViewCreated from the layout text before any countdown suffix is added, so it is
     * the plain label restored when the countdown ends or stops.
     */
    private var originalButtonText: String = ""
    private var isCountdownRunning = false

    interface ServiceEnabledListener {
        fun onHideApp()
        fun onStopServiceClicked()
        fun onLicenseScreenClicked()
        fun onChatClicked()
    }

    fun setListener(listener: ServiceEnabledListener) {
        this.listener = listener
    }

    fun setServiceStartTime(startTime: Long) {
        this.serviceStartTime = startTime
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_service_enabled, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MaterialButton>(R.id.actionButton).setOnClickListener {
            listener?.onStopServiceClicked()
        }

        hideButton = view.findViewById(R.id.hideButton)
        countdownProgressBar = view.findViewById(R.id.countdownProgressBar)
        originalButtonText = hideButton.text.toString()

        countdownProgressBar.max = initialCountdownSeconds

        // Stopping first keeps the pending countdown from firing onHideApp again after this
        // explicit request.
        hideButton.setOnClickListener {
            stopCountdown()
            listener?.onHideApp()
        }

        view.findViewById<MaterialButton>(R.id.licenseButton).setOnClickListener {
            stopCountdown()
            listener?.onLicenseScreenClicked()
        }

        view.findViewById<MaterialButton>(R.id.chatButton).setOnClickListener {
            stopCountdown()
            listener?.onChatClicked()
        }

        updateServiceStats(view)

        if (!isCountdownRunning) {
            startCountdown()
        }

        // Runs on every view creation, so the dialog reappears each time the view is rebuilt while
        // the app is still subject to optimisation.
        checkBatteryOptimization()
    }

    /**
     * Asks PowerManager whether this package is exempt from battery optimisation. If it is not, a
     * dialog explains that optimisation can interrupt the MQTT network queue while the screen is
     * off. Its positive button opens the system exemption request, and the negative one only
     * dismisses the dialog.
     */
    private fun checkBatteryOptimization() {
        val pm = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        if (!pm.isIgnoringBatteryOptimizations(requireContext().packageName)) {
            AlertDialog.Builder(requireContext())
                .setTitle("Optymalizacja baterii")
                .setMessage("Wykryto aktywną optymalizację baterii dla tej aplikacji.\n\nMoże to powodować przerwy w działaniu kolejki sieciowej (MQTT) gdy ekran urządzenia jest wyłączony.\n\nZalecamy wyłączenie optymalizacji baterii dla tej aplikacji.")
                .setPositiveButton("Wyłącz optymalizację") { _, _ ->
                    val intent = Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                    // The package: URI tells the settings screen which app the exemption request
                    // is for.
                    intent.data = Uri.parse("package:${requireContext().packageName}")
                    startActivity(intent)
                }
                .setNegativeButton("Później", null)
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        statsHandler.post(statsUpdateRunnable)
        if (!isCountdownRunning) {
            startCountdown()
        } else if (countdownValue > 0) {
            countdownHandler.removeCallbacks(countdownRunnable)
            countdownHandler.post(countdownRunnable)
        }
    }

    override fun onPause() {
        super.onPause()
        statsHandler.removeCallbacks(statsUpdateRunnable)
        if (isCountdownRunning) {
            countdownHandler.removeCallbacks(countdownRunnable)
        }
    }

    private val countdownRunnable = object : Runnable {
        override fun run() {
            // Traced from 15, the runs show the label with 15, 14 and so on down to 1 in brackets,
            // with the same value on the bar. About 15 seconds in, a run finds 0, restores the
            // plain label, empties the bar, clears the flag and fires onHideApp.
            if (countdownValue > 0) {
                hideButton.text = "$originalButtonText ($countdownValue)"
                countdownProgressBar.progress = countdownValue
                countdownValue--
                countdownHandler.postDelayed(this, 1000)
            } else {
                hideButton.text = originalButtonText
                countdownProgressBar.progress = 0
                isCountdownRunning = false
                listener?.onHideApp()
            }
        }
    }

    private fun startCountdown() {
        // Only a call made in the middle of a running countdown takes this branch; it reschedules
        // the tick without resetting, while any other call restarts from 15.
        if (isCountdownRunning && countdownValue < initialCountdownSeconds && countdownValue > 0) {
            countdownHandler.removeCallbacks(countdownRunnable)
            countdownHandler.post(countdownRunnable)
            return
        }

        isCountdownRunning = true
        countdownValue = initialCountdownSeconds
        hideButton.text = "$originalButtonText ($countdownValue)"
        countdownProgressBar.progress = countdownValue

        countdownHandler.removeCallbacks(countdownRunnable)
        countdownHandler.post(countdownRunnable)
    }

    private fun stopCountdown() {
        // Guarded so repeated taps do nothing. The bar is refilled to full rather than emptied,
        // and the cleared flag makes the next onResume start over from 15.
        if (isCountdownRunning) {
            isCountdownRunning = false
            countdownHandler.removeCallbacks(countdownRunnable)
            hideButton.text = originalButtonText
            countdownProgressBar.progress = initialCountdownSeconds
        }
    }

    /**
     * Looks up the status views on every call, and the stats runnable makes that call once a
     * second. The API and app-link rows both reflect APIService.isRunning(), and the MQTT state
     * comes from the MqttService instance for this context. Battery exemption is read again on
     * each call, so the row updates after the user changes the setting.
     */
    private fun updateServiceStats(view: View) {
        val uptimeText = view.findViewById<TextView>(R.id.serviceUptimeText)
        val apiText = view.findViewById<TextView>(R.id.apiStatusText)
        val appLinkText = view.findViewById<TextView>(R.id.appLinkStatusText)
        val mqttText = view.findViewById<TextView>(R.id.mqttStatusText)
        val batteryOptText = view.findViewById<TextView>(R.id.batteryOptStatusText)

        uptimeText.text = APIService.getFormattedUptime(requireContext())
        setStatusText(apiText, APIService.isRunning())
        setStatusText(appLinkText, APIService.isRunning())
    
        val isMqttConnected = MqttService.getInstance(requireContext()).isConnected()
        if (isMqttConnected) {
            mqttText.setText(R.string.status_mqtt_connected)
            mqttText.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
        } else {
            mqttText.setText(R.string.status_mqtt_disconnected)
            mqttText.setTextColor(ContextCompat.getColor(requireContext(), R.color.error_red))
        }

        val pm = requireContext().getSystemService(Context.POWER_SERVICE) as PowerManager
        val isIgnoringOpts = pm.isIgnoringBatteryOptimizations(requireContext().packageName)
        if (isIgnoringOpts) {
            batteryOptText.text = "Wyłączona ✓"
            batteryOptText.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
        } else {
            batteryOptText.text = "Aktywna ✗"
            batteryOptText.setTextColor(ContextCompat.getColor(requireContext(), R.color.error_red))
        }
    }

    /**
     * Maps the flag to the on or off string resource, shown in green when true and red when false.
     */
    private fun setStatusText(tv: TextView, active: Boolean) {
        if (active) {
            tv.setText(R.string.status_conn_on)
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
        } else {
            tv.setText(R.string.status_conn_off)
            tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.error_red))
        }
    }
}
