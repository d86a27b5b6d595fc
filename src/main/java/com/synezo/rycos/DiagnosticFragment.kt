/*
 * A diagnostics screen that shows the tail of the local log file with line numbers, reports the
 * result of a partial integrity check of that log, shows whether the portal is paired, and lets
 * the user trigger sending the logs by email. The log reading and the email sending run on IO
 * coroutines and switch back to the main thread to update views, checking isAdded first. A
 * main-looper handler hides the app through the listener after 15 seconds without interaction.
 * Every touch, click and resume restarts that countdown, and pausing cancels it.
 */
package com.synezo.rycos

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiagnosticFragment : Fragment() {

    private lateinit var logManager: LogManager
    private lateinit var emailSender: EmailSender
    private lateinit var integrityStatusTextView: TextView
    private lateinit var logsTextView: TextView
    private lateinit var sendEmailButton: Button
    private lateinit var emailProgressBar: ProgressBar
    private lateinit var emailStatusTextView: TextView

    // Portal pairing
    private lateinit var portalDot: View
    private lateinit var tvPortalStatus: TextView
    private lateinit var btnPortalPairing: MaterialButton

    /**
     * Set by the host through setListener. While it is null, the portal button and the auto-close
     * timeout do nothing.
     */
    private var listener: DiagnosticFragmentListener? = null
    private val closeHandler = Handler(Looper.getMainLooper())
    private val autoCloseDelayMillis: Long = 15000
    /**
     * Runs only on the main looper through closeHandler. The isAdded check skips the hide request
     * if the fragment has already been detached when the delay expires.
     */
    private val autoCloseRunnable = Runnable {
        if (isAdded) {
            listener?.onHideAppFromDiagnostic()
        }
    }

    interface DiagnosticFragmentListener {
        fun onHideAppFromDiagnostic()
        fun onOpenPortalPairing()
    }

    /**
     * Must be called by the host before user interaction. Without it the portal button and the
     * auto-close timeout have no effect.
     */
    fun setListener(listener: DiagnosticFragmentListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both helpers are built from the application context, so work they run in the background
        // does not hold on to the activity.
        logManager = LogManager(requireActivity().applicationContext)
        emailSender = EmailSender(requireActivity().applicationContext)
        return inflater.inflate(R.layout.fragment_diagnostic, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        integrityStatusTextView = view.findViewById(R.id.integrityStatusTextView)
        logsTextView = view.findViewById(R.id.logsTextView)
        sendEmailButton = view.findViewById(R.id.sendEmailButton)
        emailProgressBar = view.findViewById(R.id.emailProgressBar)
        emailStatusTextView = view.findViewById(R.id.emailStatusTextView)
        portalDot = view.findViewById(R.id.portalDot)
        tvPortalStatus = view.findViewById(R.id.tvPortalStatus)
        btnPortalPairing = view.findViewById(R.id.btnPortalPairing)

        val logsScrollView = view.findViewById<ScrollView>(R.id.logsScrollView)

        // Reset auto-close na każdy dotyk
        view.setOnTouchListener { _, _ -> resetAutoCloseTimer(); false }
        // Each touch listener returns false, so the touch is not consumed and scrolling and child
        // clicks still work while the countdown restarts.
        logsScrollView.setOnTouchListener { _, _ -> resetAutoCloseTimer(); false }

        loadAndDisplayLogs()
        refreshPortalStatus()

        sendEmailButton.setOnClickListener {
            resetAutoCloseTimer()
            sendLogsByEmail()
        }

        btnPortalPairing.setOnClickListener {
            resetAutoCloseTimer()
            listener?.onOpenPortalPairing()
        }
    }

    /**
     * Restarts the countdown each time the screen returns to the foreground. The portal status is
     * refreshed because pairing may have changed in the screen opened by onOpenPortalPairing.
     */
    override fun onResume() {
        super.onResume()
        resetAutoCloseTimer()
        refreshPortalStatus()
    }

    /**
     * A paired portal gives a green dot, the app type in parentheses and a manage label. A null
     * app type shows empty parentheses. An unpaired portal gives a red dot and a configure label.
     */
    private fun refreshPortalStatus() {
        if (!isAdded) return
        val portal = PortalClient.getInstance(requireContext())
        if (portal.isPaired()) {
            portalDot.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.success_green)
            val appType = portal.getAppType()
            tvPortalStatus.text = "Portal: połączony (${appType ?: ""})"
            btnPortalPairing.text = "Zarządzaj"
        } else {
            portalDot.backgroundTintList = ContextCompat.getColorStateList(requireContext(), R.color.error_red)
            tvPortalStatus.text = "Portal: niepołączony"
            btnPortalPairing.text = "Konfiguruj"
        }
    }

    /**
     * Cancels the pending hide so it cannot fire while the screen is not in the foreground.
     * onResume schedules it again.
     */
    override fun onPause() {
        super.onPause()
        closeHandler.removeCallbacks(autoCloseRunnable)
    }

    /**
     * Removing the callback before posting keeps at most one pending hide, so each interaction
     * moves the deadline to 15 seconds from now.
     */
    private fun resetAutoCloseTimer() {
        closeHandler.removeCallbacks(autoCloseRunnable)
        closeHandler.postDelayed(autoCloseRunnable, autoCloseDelayMillis)
    }

    private fun loadAndDisplayLogs() {
        val DISPLAY_LINES = 300 // Ile ostatnich wpisów pokazać

        // Counting lines, verifying the chain and reading the tail all touch the log file, so they
        // run off the main thread before any view is updated.
        CoroutineScope(Dispatchers.IO).launch {
            // 1. Sprawdzamy całkowitą liczbę linii
            val totalLines = logManager.countLines()

            // 2. Sprawdzamy integralność (limit 500)
            val (isChainValid, errorLine) = logManager.verifyChainPartial(500)

            // 3. Pobieramy ostatnie linie do wyświetlenia (np. 300)
            val rawLogs = logManager.readLastLines(DISPLAY_LINES)

            // 4. FORMATOWANIE: Zamiast wyszukiwać, liczymy linie w pamięci RAM
            // Obliczamy, od którego numeru zaczyna się nasza lista
            val startLineNumber = maxOf(1, totalLines - rawLogs.size + 1)

            // Numbers come from the total count instead of a search. With 1000 total lines and 300
            // read lines, the first shown line is 1000 - 300 + 1 = 701, and index 299 becomes
            // 1000. maxOf keeps the start at 1 or above.
            val formattedLogs = rawLogs.mapIndexed { index, line ->
                // Obliczamy globalny numer linii (np. 29065)
                val lineNumber = startLineNumber + index
                // Field 0 is not shown, and fields after index 2 are dropped. A line with fewer
                // than three fields is printed whole after its number.
                val parts = line.split("|")

                // Formatujemy do 5 znaków (%-5d), żeby linijki ładnie się układały
                if (parts.size >= 3) {
                    val timestamp = parts[1]
                    val message = parts[2]
                    String.format("%-5d | %s: %s", lineNumber, timestamp, message)
                } else {
                    String.format("%-5d | %s", lineNumber, line)
                }
            }

            // The fragment may have been detached during the file reads, so views are touched only
            // if it is still added.
            withContext(Dispatchers.Main) {
                if (!isAdded) return@withContext

                // An empty log hides the send button, so there is nothing to email.
                if (totalLines == 0) {
                    integrityStatusTextView.text = "Log file is empty"
                    integrityStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
                    logsTextView.text = "Brak wpisów w logach."
                    sendEmailButton.visibility = View.GONE
                } else {
                    sendEmailButton.visibility = View.VISIBLE

                    // Ustawiamy tekst statusu wraz z informacją o paginacji
                    val integrityText = when {
                        // The first matching branch wins. A positive errorLine names the failing
                        // line, -1 means the file could not be read, and any other value gives a
                        // generic failure. Only a valid chain is coloured green.
                        isChainValid -> "Integralność logów: OK"
                        errorLine > 0 -> "Integralność naruszona (linia $errorLine)!"
                        errorLine == -1 -> "Błąd odczytu pliku logów."
                        else -> "Integralność logów: naruszona!"
                    }

                    // Dodajemy info o limicie wyświetlanych wpisów
                    val suffix = if (totalLines > DISPLAY_LINES) {
                        " • Łącznie: $totalLines wpisów (ostatnie $DISPLAY_LINES)"
                    } else {
                        ""
                    }

                    // The suffix appears only when lines were cut off. For example, 1200 total
                    // lines shows the total and notes that only the last 300 are listed.
                    integrityStatusTextView.text = integrityText + suffix
                    integrityStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), if (isChainValid) R.color.success_green else R.color.error_red))

                    // Wyświetlamy listę
                    logsTextView.text = formattedLogs.joinToString("\n")
                }
            }
        }
    }

    /**
     * The button stays disabled until either the failure path re-enables it or resetEmailUi runs,
     * which prevents repeated sends.
     */
    private fun sendLogsByEmail() {
        // Blokujemy UI
        sendEmailButton.isEnabled = false
        emailProgressBar.visibility = View.VISIBLE
        emailProgressBar.progress = 0
        emailStatusTextView.visibility = View.GONE // Ukryj tekst na starcie

        // The application context is taken here, on the main thread, so the background block does
        // not need requireContext after the fragment may have been detached.
        val appContext = requireContext().applicationContext

        // Uruchamiamy wysyłanie w tle
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Symulacja postępu
                withContext(Dispatchers.Main) {
                    // The 30 is a fixed step, not measured progress.
                    emailProgressBar.progress = 30
                    emailStatusTextView.text = "Preparing file..."
                    emailStatusTextView.visibility = View.VISIBLE
                }

                val recipientEmail = "logs@acme.example"

                val manager = DeviceIdManager(appContext)
                val deviceId = manager.getOrCreateDeviceId(appContext)
                val subject="Acme Device Logs - "+deviceId
                // Any exception from the device id lookup or from sendLogs goes to the catch
                // block.
                emailSender.sendLogs(recipientEmail, subject)

                // On success the button stays disabled. The progress bar and status are cleared
                // five seconds later through closeHandler.
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    emailProgressBar.progress = 100
                    emailStatusTextView.text = "Sending process initiated!"
                    emailStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))

                    // Odblokuj przycisk i schowaj pasek po 5 sekundach
                    closeHandler.postDelayed({ resetEmailUi() }, 5000)
                }

            } catch (e: Exception) {
                // The failure path hides the progress bar at once, shows the error text and a
                // toast, and re-enables the button immediately.
                withContext(Dispatchers.Main) {
                    if (!isAdded) return@withContext
                    emailProgressBar.visibility = View.GONE
                    emailStatusTextView.text = "Error: ${e.message}"
                    emailStatusTextView.setTextColor(ContextCompat.getColor(requireContext(), R.color.error_red))
                    emailStatusTextView.visibility = View.VISIBLE
                    Toast.makeText(context, "Error while sending email: ${e.message}", Toast.LENGTH_LONG).show()
                    sendEmailButton.isEnabled = true
                }
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs after a delay, so it checks isAdded before touching views.
     */
    private fun resetEmailUi() {
        if (isAdded) {
            emailProgressBar.visibility = View.GONE
            emailStatusTextView.visibility = View.GONE
            sendEmailButton.isEnabled = true
        }
    }
}
