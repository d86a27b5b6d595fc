/*
 * Sends the entered PIN to the portal and updates the onboarding fragment's pairing UI from the
 * result. On success it forces a license refresh on the IO dispatcher, then clears the PIN, shows
 * a green status and refreshes step two. On error it hides the progress layout, re-enables the
 * pair button, and shows the message both on the PIN field and in a toast.
 */
package com.synezo.rycos

import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PairPinCoroutine(
  private val portal: PortalClient,
  private val pin: String,
  private val fragment: OnboardingFragment
) {
  suspend fun run() {
            when (val result = portal.pair(pin)) {
                is PairingResult.Success -> {
                    // Wymuś odświeżenie cache'a licencji
                    withContext(Dispatchers.IO) {
                        LicenseManager.getInstance(fragment.requireContext()).forceRefresh()
                    }
                    
                    fragment.etPin.text?.clear()
                    fragment.tvPairingStatus.text = "✓ Urządzenie zostało sparowane!"
                    fragment.tvPairingStatus.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.success_green))
                    fragment.updateStep2Ui()
                }
                is PairingResult.Error -> {
                    // Restores the controls so the user can retry with another PIN.
                    fragment.layoutPairingProgress.visibility = View.GONE
                    fragment.btnPair.isEnabled = true
                    fragment.tilPin.error = result.message
                    Toast.makeText(fragment.context, result.message, Toast.LENGTH_LONG).show()
                }
            }
        }
}
