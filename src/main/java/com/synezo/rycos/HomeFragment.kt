/*
 * Drives the home screen that switches the background API service on and off and shows its health.
 * After the view is created, a main-thread handler refreshes every status label once a second
 * while the fragment is resumed. A second handler runs a countdown that finishes the host activity
 * when it reaches zero. The switch, the hide button, the rename dialog and the lifecycle callbacks
 * start or stop that countdown, and they share the isCountdownRunning flag and countdownValue. The
 * first time a view is created in a process, the screen may open the integrations screen when a
 * required setting is empty.
 */
package com.synezo.rycos

import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.materialswitch.MaterialSwitch

import kotlinx.coroutines.launch

class HomeFragment : Fragment() {
    private lateinit var hideButton: MaterialButton
    private lateinit var countdownProgressBar: ProgressBar
    /**
     * True only while countdownRunnable is queued or about to run. onPause clears it so that
     * onResume restarts the countdown from the beginning.
     */
    private var isCountdownRunning = false

    private val statsHandler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself every 1000 ms, so exactly one copy must be queued. onResume posts it and
     * onPause removes it, which means it runs only while the fragment is resumed.
     */
    private val statsUpdateRunnable = object : Runnable {
        override fun run() {
            // view is null before onViewCreated and after the view is destroyed, so that tick
            // skips the refresh but keeps the loop alive.
            view?.let { updateStats(it) }
            statsHandler.postDelayed(this, 1000)
        }
    }

    private val countdownHandler = Handler(Looper.getMainLooper())
    private val initialCountdownSeconds = 15
    private var countdownValue = initialCountdownSeconds
    /**
     * Placeholder only. onViewCreated replaces it with the button's real label from the layout.
     */
    private var originalButtonText: String = "Schowaj aplikację"

    private val countdownRunnable = object : Runnable {
        override fun run() {
            // Each tick shows the current value, decrements it and re-posts itself. When a tick
            // finds 0, the else branch restores the label, empties the bar and hides the app
            // instead of re-posting.
            if (countdownValue > 0) {
                hideButton.text = "$originalButtonText ($countdownValue)"
                countdownProgressBar.progress = countdownValue
                countdownValue--
                countdownHandler.postDelayed(this, 1000)
            } else {
                hideButton.text = originalButtonText
                countdownProgressBar.progress = 0
                // Cleared before hiding so that the onPause which follows finish() sees a
                // consistent state.
                isCountdownRunning = false
                hideMainActivity()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_home, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val switchService = view.findViewById<MaterialSwitch>(R.id.switch_service)
        val btnEditFriendlyName = view.findViewById<MaterialButton>(R.id.btn_edit_friendly_name)
        val btnRefresh = view.findViewById<MaterialButton>(R.id.btn_refresh_home)

        // Sets the initial state before the listener is attached, so this assignment does not
        // start or stop the service.
        switchService.isChecked = APIService.isRunning()
        switchService.setOnCheckedChangeListener { _, isChecked ->
            val mainActivity = requireActivity() as MainActivity
            // Service start and stop are requested only when the current state differs. The
            // countdown is always restarted or stopped.
            if (isChecked) {
                if (!APIService.isRunning()) {
                    mainActivity.startapiservice()
                    Toast.makeText(context, "Uruchamianie usługi...", Toast.LENGTH_SHORT).show()
                }
                startCountdown()
            } else {
                if (APIService.isRunning()) {
                    mainActivity.stopapiservice()
                    Toast.makeText(context, "Zatrzymano usługę", Toast.LENGTH_SHORT).show()
                }
                stopCountdown()
            }
            // updateStats writes isChecked only when it differs from the service state. Such a
            // write fires this listener again.
            updateStats(view)
        }

        hideButton = view.findViewById(R.id.btn_hide_home)
        countdownProgressBar = view.findViewById(R.id.pb_countdown_home)
        // Strips a " (15)" suffix if the layout text already carries one, so the countdown does
        // not append a second counter to it.
        originalButtonText = hideButton.text.toString().replace(" (15)", "")

        hideButton.setOnClickListener {
            // Cancelling the countdown first stops it from calling hideMainActivity a second time
            // later.
            stopCountdown()
            hideMainActivity()
        }

        btnEditFriendlyName.setOnClickListener {
            showEditFriendlyNameDialog(view)
        }

        btnRefresh.setOnClickListener {
            updateStats(view)
            // Status reporting runs in a coroutine tied to the fragment's lifecycle. Any exception
            // is swallowed, and the toast below appears straight away without waiting for the
            // report.
            lifecycleScope.launch {
                try {
                    val portal = PortalClient.getInstance(requireContext())
                    if (portal.isPaired()) {
                        portal.reportStatus()
                    }
                } catch (e: Exception) {}
            }
            Toast.makeText(context, "Statusy zaktualizowane", Toast.LENGTH_SHORT).show()
        }

        val tvAppVersion = view.findViewById<TextView>(R.id.tv_app_version)
        // A safe cast, so a tap does nothing when the host is not MainActivity.
        tvAppVersion.setOnClickListener { (activity as? MainActivity)?.onVersionClicked() }
        try {
            val pInfo = view.context.packageManager.getPackageInfo(view.context.packageName, 0)
            // PackageInfoCompat gives the long version code on every API level.
            tvAppVersion.text = "Wersja ${pInfo.versionName} (build ${PackageInfoCompat.getLongVersionCode(pInfo)})"
        } catch (e: PackageManager.NameNotFoundException) {
            tvAppVersion.text = "Wersja nieznana"
        }

        updateStats(view)

        // Run startup checks for third-party apps requirements only once per process
        if (!hasRunStartupChecks) {
            hasRunStartupChecks = true
            // hasRunStartupChecks lives in the companion object, so it survives fragment
            // recreation but resets when the process restarts. The second check runs only if the
            // first one did not navigate away, so at most one redirect happens.
            if (!checkAplikasaPasswordOnStartup()) {
                checkWorldlineTidOnStartup()
            }
        }
    }

    /**
     * Returns true only when it navigated to the integrations screen. All of these must hold: the
     * device is paired, the tier needs the owner password, one of the two package names is
     * installed, and the stored password is blank. A missing value counts as blank.
     */
    private fun checkAplikasaPasswordOnStartup(): Boolean {
        val portal = PortalClient.getInstance(requireContext())
        if (portal.isPaired()) {
            val lm = LicenseManager.getInstance(requireContext())
            val tier = lm.getCurrentTier()
            // RYCOS_PF matches here and also in the terminal-ID check. When both settings are
            // empty, only this one redirects on startup.
            val isAplikasaReq = (tier == LicenseManager.LicenseTier.RYCOS_F || tier == LicenseManager.LicenseTier.RYCOS_PF)
            val isAplikasaInstalled = isPackageInstalled("pl.kasa123.aplikasa", requireContext().packageManager) || isPackageInstalled("pl.kasa123.aplikasa3", requireContext().packageManager)
            val sp = SecureSharePreferences(requireContext())
            val password = sp.getValue("aplikasa_owner_password") ?: ""

            if (isAplikasaReq && isAplikasaInstalled && password.isBlank()) {
                // The Bundle flag tells the destination which setup dialog to open.
                findNavController().navigate(R.id.navigation_integrations, Bundle().apply { putBoolean("show_aplikasa_dialog", true) })
                return true
            }
        }
        return false
    }

    /**
     * Follows the same pattern as the password check, but for tiers RYCOS_P and RYCOS_PF and the
     * stored terminal ID. Its Boolean result is ignored by the caller.
     */
    private fun checkWorldlineTidOnStartup(): Boolean {
        val portal = PortalClient.getInstance(requireContext())
        if (portal.isPaired()) {
            val lm = LicenseManager.getInstance(requireContext())
            val tier = lm.getCurrentTier()
            val isWorldlineReq = (tier == LicenseManager.LicenseTier.RYCOS_P || tier == LicenseManager.LicenseTier.RYCOS_PF)
            val isWorldlineInstalled = isPackageInstalled("eu.softpos.softposwrapper.wl", requireContext().packageManager)
            val sp = SecureSharePreferences(requireContext())
            val tid = sp.getValue("worldline_terminal_id") ?: ""

            if (isWorldlineReq && isWorldlineInstalled && tid.isBlank()) {
                findNavController().navigate(R.id.navigation_integrations, Bundle().apply { putBoolean("show_worldline_dialog", true) })
                return true
            }
        }
        return false
    }

    private fun isPackageInstalled(packageName: String, pm: PackageManager): Boolean {
        return try {
            // An installed but disabled application counts as not installed. A
            // NameNotFoundException from the lookup yields false.
            pm.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    override fun onResume() {
        super.onResume()
        statsHandler.post(statsUpdateRunnable)
        // Because onPause cleared the flag, every resume with the service running restarts the
        // countdown from the full value.
        if (APIService.isRunning() && !isCountdownRunning) startCountdown()
    }

    override fun onPause() {
        super.onPause()
        statsHandler.removeCallbacks(statsUpdateRunnable)
        // Both runnables must be removed here. Otherwise they would keep touching views and could
        // finish the activity while it is in the background.
        countdownHandler.removeCallbacks(countdownRunnable)
        isCountdownRunning = false
    }

    private fun startCountdown() {
        // No countdown runs without a running service, so hiding happens only while the service is
        // up.
        if (!APIService.isRunning()) return
        // Removing any queued tick first keeps a restart from leaving two runnables that each
        // decrement the value.
        if (isCountdownRunning) countdownHandler.removeCallbacks(countdownRunnable)
        isCountdownRunning = true
        countdownValue = initialCountdownSeconds
        hideButton.text = "$originalButtonText ($countdownValue)"
        countdownProgressBar.progress = countdownValue
        // The first tick comes one second later. Until then, the label and the bar already show
        // the full value.
        countdownHandler.postDelayed(countdownRunnable, 1000)
    }

    private fun stopCountdown() {
        isCountdownRunning = false
        countdownHandler.removeCallbacks(countdownRunnable)
        hideButton.text = originalButtonText
        // Resets the bar to full, not to empty, so a stopped countdown looks ready to start.
        countdownProgressBar.progress = initialCountdownSeconds
    }

    private fun hideMainActivity() {
        activity?.let {
            Toast.makeText(it, "Aplikacja została ukryta i działa w tle", Toast.LENGTH_SHORT).show()
            // Finishing the activity closes the screen.
            it.finish()
        }
    }

    /**
     * Public and called with an explicit root view. It uses requireContext, so callers must invoke
     * it only while the fragment is attached.
     */
    fun updateStats(view: View) {
        val statusPulse = view.findViewById<View>(R.id.status_pulse)
        val statusDot = view.findViewById<View>(R.id.status_dot)
        val tvServiceStatus = view.findViewById<TextView>(R.id.tv_service_status)
        val switchService = view.findViewById<MaterialSwitch>(R.id.switch_service)
        val tvStatusKtor = view.findViewById<TextView>(R.id.tv_status_ktor)
        val tvStatusMqtt = view.findViewById<TextView>(R.id.tv_status_mqtt)
        val tvStatusLan = view.findViewById<TextView>(R.id.tv_status_lan)
        val tvStatusBattery = view.findViewById<TextView>(R.id.tv_status_battery)
        val tvFriendlyName = view.findViewById<TextView>(R.id.tv_friendly_name)
        val tvDeviceId = view.findViewById<TextView>(R.id.tv_device_id)

        val portal = PortalClient.getInstance(requireContext())
        tvDeviceId.text = portal.getDisplayId() ?: "SBT-XXXXXX"

        // A stored literal "null" string is treated like a missing name. Without a custom name,
        // the label falls back to the display ID, or to placeholder text when that is null too,
        // and is shown in italics instead of bold.
        val customName = portal.getCustomName()?.takeIf { it.isNotBlank() && it != "null" }
        if (!customName.isNullOrBlank()) {
            tvFriendlyName.text = customName
            tvFriendlyName.setTypeface(null, Typeface.BOLD)
        } else {
            tvFriendlyName.text = portal.getDisplayId() ?: "Brak przyjaznej nazwy"
            tvFriendlyName.setTypeface(null, Typeface.ITALIC)
        }

        val running = APIService.isRunning()
        // Writing only on a mismatch keeps the once-a-second refresh from firing the switch
        // listener on every tick.
        if (switchService.isChecked != running) switchService.isChecked = running

        if (running) {
            tvServiceStatus.text = "AKTYWNA"
            tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
            // mutate() gives this view its own drawable state, so the tint does not spread to
            // other views that share the same background drawable.
            statusDot.background.mutate().setTint(ContextCompat.getColor(requireContext(), R.color.success_green))
            statusPulse.background.mutate().setTint(ContextCompat.getColor(requireContext(), R.color.sb_techbay_light_blue))
        } else {
            tvServiceStatus.text = "WYŁĄCZONA"
            tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.sb_techbay_red))
            statusDot.background.mutate().setTint(ContextCompat.getColor(requireContext(), R.color.sb_techbay_red))
            statusPulse.background.mutate().setTint(ContextCompat.getColor(requireContext(), R.color.m3_error_container))
        }

        // Ktor Status
        if (running) {
            // This label follows the same service flag as the main status, not a separate check.
            tvStatusKtor.text = "AKTYWNE"
            tvStatusKtor.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
        } else {
            tvStatusKtor.text = "WYŁĄCZONE"
            tvStatusKtor.setTextColor(ContextCompat.getColor(requireContext(), R.color.sb_techbay_red))
        }

        // MQTT Status
        val isMqttConnected = MqttService.getInstance(requireContext()).isConnected()
        if (isMqttConnected) {
            tvStatusMqtt.text = "POŁĄCZONA"
            tvStatusMqtt.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
        } else {
            tvStatusMqtt.text = "ROZŁĄCZONA"
            tvStatusMqtt.setTextColor(ContextCompat.getColor(requireContext(), R.color.sb_techbay_red))
        }

        // LAN Discovery Status
        val isLanStarted = LanDiscoveryService.getInstance(requireContext()).isStarted
        if (isLanStarted) {
            tvStatusLan.text = "AKTYWNA"
            tvStatusLan.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
        } else {
            tvStatusLan.text = "NIEAKTYWNA"
            tvStatusLan.setTextColor(ContextCompat.getColor(requireContext(), R.color.sb_techbay_red))
        }

        // Battery Optimization Status
        val pm = requireContext().getSystemService(android.content.Context.POWER_SERVICE) as PowerManager
        // Ignoring battery optimizations is the desired state, so it is shown in green with the
        // "disabled" text. The red "active" text means the system may still restrict the app.
        val isIgnoring = pm.isIgnoringBatteryOptimizations(requireContext().packageName)
        if (isIgnoring) {
            tvStatusBattery.text = "WYŁĄCZONE"
            tvStatusBattery.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
        } else {
            tvStatusBattery.text = "AKTYWNE"
            tvStatusBattery.setTextColor(ContextCompat.getColor(requireContext(), R.color.sb_techbay_red))
        }
    }

    private fun showEditFriendlyNameDialog(rootView: View) {
        val portal = PortalClient.getInstance(requireContext())
        val context = requireContext()
        // The field is pre-filled with the custom name when usable, otherwise with the display ID,
        // otherwise left empty.
        val currentName = portal.getCustomName()?.takeIf { it.isNotBlank() && it != "null" }
            ?: (portal.getDisplayId() ?: "")

        val input = EditText(context).apply {
            setText(currentName)
            hint = "np. Kasa Ani, Zebra Tomka"
            setSingleLine(true)
            // Padding is given in raw pixels, not dp.
            setPadding(48, 24, 48, 24)
        }

        val container = FrameLayout(context).apply {
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            // The wrapping FrameLayout lets the field take the dialog's standard horizontal
            // margins, which setView alone would not apply.
            params.leftMargin = context.resources.getDimensionPixelSize(com.google.android.material.R.dimen.abc_dialog_padding_material)
            params.rightMargin = context.resources.getDimensionPixelSize(com.google.android.material.R.dimen.abc_dialog_padding_material)
            input.layoutParams = params
            addView(input)
        }

        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle("Zmień przyjazną nazwę")
            .setMessage("Wpisz wewnętrzną, przyjazną nazwę urządzenia.")
            .setView(container)
            .setPositiveButton("Zapisz") { _, _ ->
                val newName = input.text.toString().trim()
                // The trimmed text is sent as it is, even when empty. Clicking the button closes
                // this dialog, so its dismiss listener restarts the countdown while the save is
                // still running.
                lifecycleScope.launch {
                    val progressDialog = MaterialAlertDialogBuilder(context)
                        .setView(ProgressBar(context).apply {
                            isIndeterminate = true
                            setPadding(0, 48, 0, 48)
                        })
                        .setMessage("Zapisywanie...")
                        .setCancelable(false)
                        .show()

                    // The progress dialog is dismissed on every outcome, including a thrown
                    // exception or cancellation.
                    val result = try {
                        portal.updateCustomName(newName)
                    } finally {
                        progressDialog.dismiss()
                    }

                    // Any result that is neither Success nor an Error carrying a message falls
                    // back to the generic save-error text.
                    if (result is PortalResult.Success) {
                        updateStats(rootView)
                        Toast.makeText(context, "Nazwa została zaktualizowana", Toast.LENGTH_SHORT).show()
                    } else {
                        val errMsg = (result as? PortalResult.Error)?.message ?: "Błąd zapisu"
                        Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show()
                    }
                }
            }
            .setNegativeButton("Anuluj", null)
            .setOnDismissListener {
                // Runs after a save and after a cancel alike, resuming the countdown that was
                // paused when the dialog opened.
                if (APIService.isRunning() && !isCountdownRunning) startCountdown()
            }
            .create()

        // Stopping the countdown first keeps the activity from finishing while the user is typing.
        stopCountdown()
        dialog.show()
    }

    companion object {
        /**
         * Kept per process rather than per fragment instance, so startup checks do not repeat on
         * rotation or navigation back to this screen.
         */
        private var hasRunStartupChecks = false
    }
}
