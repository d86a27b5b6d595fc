/*
 * Shows the license tier and expiry, the pairing status and the company details on one screen, and
 * lets the user force a license refresh or unpair the device. refreshAll redraws all three cards
 * from LicenseManager and PortalClient state read fresh each time. It runs when the view is
 * created, on every resume, and after each forced refresh finishes on the IO dispatcher.
 * Navigation goes to home from the back button, or to onboarding after unpairing or from the
 * unpaired pairing section.
 */
package com.synezo.rycos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LicenseFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_license, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MaterialButton>(R.id.btnBack).setOnClickListener {
            findNavController().navigate(R.id.navigation_home)
        }

        val btnRefresh = view.findViewById<MaterialButton>(R.id.btnRefreshLicense)
        btnRefresh.setOnClickListener {
            // The button stays disabled until the refresh and redraw finish, so repeated taps
            // cannot start overlapping refreshes.
            btnRefresh.isEnabled = false
            btnRefresh.text = "Odświeżanie..."
            // The coroutine starts on Main so the redraw and the button reset run on the UI thread
            // once the IO block returns.
            CoroutineScope(Dispatchers.Main).launch {
                withContext(Dispatchers.IO) {
                    LicenseManager.getInstance(requireContext()).forceRefresh()
                }
                refreshAll(view)
                btnRefresh.isEnabled = true
                btnRefresh.text = "Odśwież licencję"
            }
        }

        view.findViewById<MaterialButton>(R.id.btnRePair).setOnClickListener {
            // The positive button unpairs and then opens onboarding. A null negative listener only
            // dismisses the dialog.
            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Reset połączenia")
                .setMessage("Czy na pewno chcesz rozparować urządzenie? Spowoduje to powrót do ekranu parowania.")
                .setPositiveButton("Tak, zresetuj") { _, _ ->
                    PortalClient.getInstance(requireContext()).unpair()
                    findNavController().navigate(R.id.navigation_onboarding)
                }
                .setNegativeButton("Anuluj", null)
                .show()
        }

        // First draw, from whatever license and pairing state is already stored.
        refreshAll(view)
    }

    override fun onResume() {
        super.onResume()
        // Redraws at once from stored state so the screen is current before the background refresh
        // below completes.
        view?.let { refreshAll(it) }
        
        // When paired, refresh the license in the background and redraw the cards
        val portal = PortalClient.getInstance(requireContext())
        if (portal.isPaired()) {
            // The application context is taken up front so the IO block never calls
            // requireContext, which throws once the fragment is detached.
            val appContext = requireContext().applicationContext
            // lifecycleScope cancels this work when the fragment is destroyed, and view?.let skips
            // the redraw if the view is already gone.
            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    LicenseManager.getInstance(appContext).forceRefresh()
                }
                view?.let { refreshAll(it) }
            }
        }
    }

    /**
     * Each card re-reads its singleton, so calling this again after any state change is enough to
     * bring all three cards up to date.
     */
    fun refreshAll(view: View) {
        updateLicenseCard(view)
        updatePairingCard(view)
        updateCompanyInfoCard(view)
    }

    private fun updateLicenseCard(view: View) {
        val lm = LicenseManager.getInstance(requireContext())
        val tier = lm.getCurrentTier()
        val badge = view.findViewById<TextView>(R.id.licenseTierBadge)
        val validUntil = view.findViewById<TextView>(R.id.licenseValidUntilText)
        // NONE gets a red badge and every other tier gets green with its own name. This when is
        // used as a value with no else, so a new tier needs its own branch here.
        val (tierLabel, badgeColor) = when (tier) {
            LicenseManager.LicenseTier.NONE     -> "Brak licencji" to ContextCompat.getColor(requireContext(), R.color.sb_techbay_red)
            LicenseManager.LicenseTier.RYCOS_0  -> "RYCOS-0"       to ContextCompat.getColor(requireContext(), R.color.success_green)
            LicenseManager.LicenseTier.RYCOS_P  -> "RYCOS-P"       to ContextCompat.getColor(requireContext(), R.color.success_green)
            LicenseManager.LicenseTier.RYCOS_F  -> "RYCOS-F"       to ContextCompat.getColor(requireContext(), R.color.success_green)
            LicenseManager.LicenseTier.RYCOS_PF -> "RYCOS-PF"      to ContextCompat.getColor(requireContext(), R.color.success_green)
        }
        badge.text = tierLabel
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views sharing the same background.
        badge.background.mutate().setTint(badgeColor)
        val until = lm.getLicenseValidUntil()
        // take(10) returns the whole string when it is shorter, so short values are shown
        // unchanged.
        validUntil.text = if (until.isNullOrBlank()) "—" else {
            // Keep only the first 10 characters (the date part)
            until.take(10)
        }
    }

    private fun updateCompanyInfoCard(view: View) {
        val portal = PortalClient.getInstance(requireContext())
        val cardCompanyInfo = view.findViewById<MaterialCardView>(R.id.card_company_info)
        val tvCompanyName = view.findViewById<TextView>(R.id.tvCompanyName)
        val tvCompanyNip = view.findViewById<TextView>(R.id.tvCompanyNip)

        // When unpaired the card is hidden. When paired, a missing name or NIP falls back to a
        // placeholder instead of an empty field.
        if (portal.isPaired()) {
            cardCompanyInfo.visibility = View.VISIBLE
            tvCompanyName.text = portal.getCompanyName() ?: "Brak nazwy firmy"
            tvCompanyNip.text = portal.getCompanyNip() ?: "—"
        } else {
            cardCompanyInfo.visibility = View.GONE
        }
    }

    private fun updatePairingCard(view: View) {
        val portal = PortalClient.getInstance(requireContext())
        val isPaired = portal.isPaired()

        val dot          = view.findViewById<View>(R.id.pairingStatusDot)
        val statusText   = view.findViewById<TextView>(R.id.pairingStatusText)
        val tokenText    = view.findViewById<TextView>(R.id.pairingTokenHintText)
        val sectionCoupon = view.findViewById<View>(R.id.sectionCoupon)
        val tvInstallId  = view.findViewById<TextView>(R.id.tvInstallationIdLicense)
        val tvCouponStatus = view.findViewById<TextView>(R.id.tvCouponStatus)

        val btnScanQr = view.findViewById<MaterialButton>(R.id.btnScanQrCoupon)
        val btnEnterCoupon = view.findViewById<MaterialButton>(R.id.btnEnterCoupon)

        // The portal's display ID is preferred. Otherwise DeviceIdManager supplies one, and that
        // value is shown in both pairing states.
        val sbr = portal.getDisplayId()
            ?: DeviceIdManager(requireContext()).getOrCreateDisplayId(requireContext())

        if (isPaired) {
            dot.background.mutate().setTint(ContextCompat.getColor(requireContext(), R.color.success_green))
            statusText.text = "Sparowane"
            statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
            // Only the section is hidden here. The button changes below are left as the last
            // unpaired redraw set them.
            sectionCoupon.visibility = View.GONE
        } else {
            dot.background.mutate().setTint(ContextCompat.getColor(requireContext(), R.color.sb_techbay_red))
            statusText.text = "Niesparowane"
            statusText.setTextColor(ContextCompat.getColor(requireContext(), R.color.sb_techbay_red))
            sectionCoupon.visibility = View.VISIBLE
            tvInstallId.text = "Kod urządzenia: ${sbr}"
            tvCouponStatus.text = "Aby sparować, wygeneruj PIN w portalu integratora i wpisz go w kreatorze parowania."
            
            // The QR button is hidden and the coupon button is repurposed to open onboarding. Each
            // redraw replaces the previous listener rather than adding another.
            btnScanQr.visibility = View.GONE
            btnEnterCoupon.text = "Przejdź do parowania"
            btnEnterCoupon.setOnClickListener {
                findNavController().navigate(R.id.navigation_onboarding)
            }
        }

        tokenText.text = sbr
    }
}
