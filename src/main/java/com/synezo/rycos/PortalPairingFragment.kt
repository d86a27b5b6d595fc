/*
 * Shows whether this device is paired with the portal, pairs it using a six-digit PIN and unpairs
 * it. onViewCreated binds the views, then setupUi wires the listeners, and refreshStatus reads the
 * PortalClient singleton to show either the paired or the unpaired layout. doPair runs client.pair
 * in a coroutine and keeps the controls disabled while it waits. On success it shows the paired
 * layout and notifies pairingListener. On error it shows the message and selects the PIN for
 * retyping.
 */
package com.synezo.rycos

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Ekran parowania/roz-parowania z portalem.
 * Zawiera: sprawdzenie stanu, wpisanie PIN, status po parowaniu.
 *
 * Callback [PairingListener.onPairingSuccess] powiadamia o udanym parowaniu.
 */
class PortalPairingFragment : Fragment() {

    // ── listener ──────────────────────────────────────────────────────────────

    interface PairingListener {
        /**
         * Called only from doPair after a Success result, with that result's companyId and
         * appType.
         */
        fun onPairingSuccess(companyId: String, appType: String)
        fun onPairingCancelled()
    }

    /**
     * Set from outside. If it is null, pairing still completes and updates the screen, but nobody
     * is notified.
     */
    var pairingListener: PairingListener? = null

    // ── widoki ────────────────────────────────────────────────────────────────

    private lateinit var statusDot: View
    private lateinit var tvStatusLabel: TextView
    private lateinit var tvCompanyInfo: TextView
    private lateinit var cardPin: CardView
    private lateinit var tilPin: TextInputLayout
    private lateinit var etPin: TextInputEditText
    private lateinit var tvError: TextView
    private lateinit var btnPair: MaterialButton
    private lateinit var progressPair: ProgressBar
    private lateinit var btnUnpair: MaterialButton

    // ── lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_portal_pairing, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The lateinit views must be bound before setupUi and refreshStatus, because both read
        // them and reading an unbound lateinit property throws.
        statusDot     = view.findViewById(R.id.statusDot)
        tvStatusLabel = view.findViewById(R.id.tvStatusLabel)
        tvCompanyInfo = view.findViewById(R.id.tvCompanyInfo)
        cardPin       = view.findViewById(R.id.cardPin)
        tilPin        = view.findViewById(R.id.tilPin)
        etPin         = view.findViewById(R.id.etPin)
        tvError       = view.findViewById(R.id.tvError)
        btnPair       = view.findViewById(R.id.btnPair)
        progressPair  = view.findViewById(R.id.progressPair)
        btnUnpair     = view.findViewById(R.id.btnUnpair)

        setupUi()
        refreshStatus()
    }

    // ── UI setup ──────────────────────────────────────────────────────────────

    private fun setupUi() {
        // Przycisk aktywny tylko przy pełnej długości PIN
        etPin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The button is enabled only at exactly PIN_LENGTH: 5 digits leaves it disabled, 6
            // enables it. Any edit hides the error from a failed pair attempt.
            override fun afterTextChanged(s: Editable?) {
                val len = s?.length ?: 0
                btnPair.isEnabled = len == PIN_LENGTH
                if (len == PIN_LENGTH) tilPin.error = null
                hideError()
            }
        })

        // IME "Gotowe" na klawiaturze
        etPin.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE &&
                etPin.text?.length == PIN_LENGTH) {
                // Returning true consumes the Done action. For any other action, or a shorter PIN,
                // false leaves the default handling in place.
                doPair(); true
            } else false
        }

        // Disabled at the start because the watcher fires only on edits, not for the initial empty
        // text.
        btnPair.isEnabled = false
        btnPair.setOnClickListener { doPair() }

        // After unpair, refreshStatus switches to the unpaired layout and shows the PIN card
        // again. Clearing the text fires the watcher, which disables the button.
        btnUnpair.setOnClickListener {
            val client = PortalClient.getInstance(requireContext())
            client.unpair()
            refreshStatus()
            etPin.text?.clear()
        }
    }

    // ── stan ──────────────────────────────────────────────────────────────────

    private fun refreshStatus() {
        val client = PortalClient.getInstance(requireContext())
        if (client.isPaired) {
            // A missing value becomes an empty string. appType is used only as a fallback for the
            // tier.
            val companyId = client.getCompanyId() ?: ""
            val appType   = client.getAppType() ?: ""
            showPairedState(companyId, appType)
        } else {
            showUnpairedState()
        }
    }

    private fun showPairedState(companyId: String, appType: String) {
        val client = PortalClient.getInstance(requireContext())
        statusDot.backgroundTintList =
            ContextCompat.getColorStateList(requireContext(), R.color.success_green)
        tvStatusLabel.text = "Połączony z portalem"
        tvStatusLabel.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.success_green))

        // Szczegóły firmy
        val companyName = client.getCompanyName() ?: "—"
        // getTier is preferred over appType. Locale.ROOT keeps the uppercasing independent of the
        // device language, so "rycos_pro" becomes "RYCOS_PRO" and then "RYCOS-PRO". If both values
        // are missing, the tier is empty.
        val tier        = (client.getTier() ?: appType).uppercase(Locale.ROOT)
            .replace("RYCOS_", "RYCOS-")
        val displayId   = client.getDisplayId() ?: "—"
        tvCompanyInfo.visibility = View.VISIBLE
        tvCompanyInfo.text =
            "Firma: $companyName\nUrządzenie: $displayId\nLicencja: $tier"

        // showUnpairedState sets these two the other way round, so exactly one of the PIN card and
        // the unpair button is visible.
        cardPin.visibility  = View.GONE
        btnUnpair.visibility = View.VISIBLE
    }

    private fun showUnpairedState() {
        // Kod urządzenia widoczny również gdy niepołączony
        val client    = PortalClient.getInstance(requireContext())
        statusDot.backgroundTintList =
            ContextCompat.getColorStateList(requireContext(), R.color.error_red)
        tvStatusLabel.text = "Niepołączony"
        tvStatusLabel.setTextColor(
            ContextCompat.getColor(requireContext(), R.color.text_primary))

        val displayId = DeviceIdManager(requireContext()).getOrCreateDisplayId(requireContext())
        tvCompanyInfo.visibility = View.VISIBLE
        tvCompanyInfo.text = "Kod urządzenia: $displayId"

        cardPin.visibility   = View.VISIBLE
        btnUnpair.visibility = View.GONE
    }

    // ── parowanie ─────────────────────────────────────────────────────────────

    private fun doPair() {
        // The text is trimmed, so " 12345" has length 6 and enables the button, but it trims to 5
        // and returns here without any feedback.
        val pin = etPin.text?.toString()?.trim() ?: return
        if (pin.length != PIN_LENGTH) return

        hideKeyboard()
        hideError()
        // Disabling the field and button blocks a second pair call while this one is still
        // running.
        setLoading(true)

        val client = PortalClient.getInstance(requireContext())
        // lifecycleScope is cancelled when the fragment is destroyed, so the result branches do
        // not run after that point.
        lifecycleScope.launch {
            // For example, a manufacturer "Acme" and model "X1" give "Acme X1".
            val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"
            when (val result = client.pair(pin, deviceName)) {
                is PairingResult.Success -> {
                    setLoading(false)
                    // setLoading(false) has just re-enabled the button, and clearing the text
                    // fires the watcher, which disables it again.
                    etPin.text?.clear()
                    // The paired layout is built from the result's values. Company name, tier and
                    // display id are still read from the client at this point.
                    showPairedState(result.companyId, result.appType)
                    pairingListener?.onPairingSuccess(result.companyId, result.appType)
                }
                is PairingResult.Error -> {
                    setLoading(false)
                    showError(result.message)
                    // Selecting the whole PIN lets the next keystrokes replace the rejected one.
                    etPin.selectAll()
                    etPin.requestFocus()
                }
            }
        }
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    private fun setLoading(loading: Boolean) {
        progressPair.visibility = if (loading) View.VISIBLE else View.GONE
        // The button is re-enabled unconditionally. On error the 6-digit PIN is still there, so
        // that matches the watcher's rule.
        btnPair.isEnabled = !loading
        etPin.isEnabled   = !loading
        tilPin.isEnabled  = !loading
    }

    private fun showError(msg: String) {
        tvError.text       = msg
        tvError.visibility = View.VISIBLE
        tilPin.error       = " "  // zaznacz pole bez treści – tylko czerwony border
    }

    private fun hideError() {
        tvError.visibility = View.GONE
        // Removing the error also removes the red border set in showError.
        tilPin.error       = null
    }

    private fun hideKeyboard() {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager
        // The window token comes from etPin, so the field must be attached to a window.
        imm.hideSoftInputFromWindow(etPin.windowToken, 0)
    }

    companion object {
        /**
         * Used by the text watcher, the IME Done check and doPair.
         */
        private const val PIN_LENGTH = 6

        /**
         * The listener is a plain property, not stored in the arguments, so callers must set it
         * after creating the fragment.
         */
        fun newInstance() = PortalPairingFragment()
    }
}
