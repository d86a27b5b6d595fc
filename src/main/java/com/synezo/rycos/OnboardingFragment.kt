/*
 * Runs a five-step first-run wizard inside one fragment. The steps are: accepting the terms,
 * checking the notification, camera and battery-optimisation permissions, pairing with the portal
 * by a six-digit PIN that is typed or scanned from a QR code, saving a friendly device name, and
 * checking the integration apps that the license tier requires. All five step layouts sit in one
 * inflated view, and goToStep is the single switch point: it sets visibility, header, indicators
 * and the Next label, then calls the setup method for that step. Most refresh methods return early
 * unless currentStep matches, so late permission results, onResume calls and finished coroutines
 * do not repaint a hidden step. Pairing and name saving run on lifecycleScope and come back into
 * the UI through updateStep2Ui or goToStep(4).
 */
package com.synezo.rycos

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Wizard position is held only in currentStep, and onViewCreated always ends with goToStep(0). So
 * whenever the view is recreated, the wizard starts again at the terms step, although paired state
 * and stored settings are read back from their stores.
 */
class OnboardingFragment : Fragment() {

    /**
     * Zero-based index of the visible step, 0 to 4. It is written only by goToStep, which rejects
     * values outside that range. It is read by the Next and back handlers and by the guard at the
     * top of each per-step refresh method.
     */
    private var currentStep = 0

    private lateinit var btnBack: MaterialButton
    private lateinit var btnNext: MaterialButton
    private lateinit var stepTitle: TextView

    /**
     * Both boxes must be checked before validateStep0 enables Next on step 0.
     */
    private lateinit var cbTerms: CheckBox
    private lateinit var cbPrivacy: CheckBox

    // Step 1 UI
    private lateinit var tvNotifStatus: TextView
    /**
     * Hidden by updatePermissionsUi once the notification permission is detected as granted.
     */
    private lateinit var btnGrantNotif: MaterialButton
    private lateinit var tvCameraStatus: TextView
    private lateinit var btnGrantCamera: MaterialButton
    private lateinit var tvBatteryStatus: TextView
    /**
     * Shown only while the app is still subject to battery optimisation.
     */
    private lateinit var btnDisableBatteryOpt: MaterialButton

    // Step 2 UI Pairing
    internal lateinit var tilPin: com.google.android.material.textfield.TextInputLayout
    internal lateinit var etPin: TextInputEditText
    internal lateinit var btnPair: MaterialButton
    /**
     * Visible only while a pairing request is in flight, and hidden again in both result branches.
     */
    internal lateinit var layoutPairingProgress: View
    private lateinit var tvInstallId: TextView
    internal lateinit var tvPairingStatus: TextView
    /**
     * Cancelled by goToStep and onDestroyView, so no job held here outlives the step or the view.
     */
    private var pollingJob: kotlinx.coroutines.Job? = null
    
    /**
     * Shown only when the portal reports the device as paired; updateStep2Ui fills its text views.
     */
    private lateinit var cardClaimedLicense: com.google.android.material.card.MaterialCardView
    private lateinit var tvClaimedCompanyName: TextView
    private lateinit var tvClaimedCompanyNip: TextView
    private lateinit var tvClaimedCompanyAddress: TextView
    private lateinit var tvClaimedCompanyContact: TextView
    private lateinit var tvClaimedLicenseTier: TextView
    private lateinit var tvClaimedPairedAt: TextView

    /**
     * Visible only while the device is unpaired. Its third line repeats the device code so the
     * user can match it in the portal.
     */
    private lateinit var cardPortalInstructions: com.google.android.material.card.MaterialCardView
    private lateinit var tvPortalInstructionStep3: TextView
    private lateinit var tvOnboardingPairSubtitle: TextView
    private lateinit var tvOnboardingPairDesc: TextView

    /**
     * Prefilled by setupStep3Name and read back, trimmed, by saveFriendlyName.
     */
    private lateinit var etCustomName: TextInputEditText
    private lateinit var btnSaveName: MaterialButton

    // Step 4 UI Integrations
    private lateinit var tvAplikasaVer: TextView
    private lateinit var btnInstallAplikasa: MaterialButton
    private lateinit var tvWorldlineVer: TextView
    private lateinit var btnInstallWorldline: MaterialButton

    /**
     * These two info cards are visible while the matching app is missing or its stored setting is
     * blank, and hidden once both are present.
     */
    private lateinit var cardAplikasaPasswordInfo: com.google.android.material.card.MaterialCardView
    private lateinit var cardWorldlineTidInfo: com.google.android.material.card.MaterialCardView
    /**
     * Each integration card is shown only when the current license tier requires that app.
     */
    private lateinit var cardOnboardingAplikasa: com.google.android.material.card.MaterialCardView
    private lateinit var cardOnboardingWorldline: com.google.android.material.card.MaterialCardView

    /**
     * Shown instead of the integrations description when the tier requires neither app.
     */
    private lateinit var tvOnboardingNoAppsNeeded: TextView
    private lateinit var tvOnboardingIntegrationsDesc: TextView

    /**
     * Registered as a field initializer because an activity-result launcher must be registered
     * before the fragment is started. The granted flag is ignored: updatePermissionsUi re-reads
     * the real state, and it returns early unless step 1 is still shown.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { _ ->
        updatePermissionsUi()
    }

    /**
     * Inflates one layout that holds all five step containers, the indicators and the shared
     * navigation buttons.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_onboarding, container, false)
    }

    /**
     * Every lateinit reference is bound before the closing goToStep(0), because goToStep and the
     * per-step methods read them, and reading an unbound lateinit throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Init UI references
        btnBack = view.findViewById(R.id.btn_onboarding_back)
        btnNext = view.findViewById(R.id.btn_onboarding_next)
        stepTitle = view.findViewById(R.id.tv_onboarding_step_title)

        // Step 0
        cbTerms = view.findViewById(R.id.cb_accept_terms)
        cbPrivacy = view.findViewById(R.id.cb_accept_privacy)
        val tvLinkTerms = view.findViewById<TextView>(R.id.tv_link_terms)
        val tvLinkPrivacy = view.findViewById<TextView>(R.id.tv_link_privacy)

        // Both policy links go through openUrl, which turns a missing browser into a toast instead
        // of a crash.
        tvLinkTerms.setOnClickListener {
            openUrl("https://vendor.example/regulamin")
        }
        tvLinkPrivacy.setOnClickListener {
            openUrl("https://vendor.example/polityka-prywatnosci")
        }

        // Toggling either box re-evaluates the Next button. For example, checking only the terms
        // box leaves Next disabled.
        cbTerms.setOnCheckedChangeListener { _, _ -> validateStep0() }
        cbPrivacy.setOnCheckedChangeListener { _, _ -> validateStep0() }

        // Step 1
        tvNotifStatus = view.findViewById(R.id.tv_permission_notif_status)
        btnGrantNotif = view.findViewById(R.id.btn_grant_notif)
        tvCameraStatus = view.findViewById(R.id.tv_permission_camera_status)
        btnGrantCamera = view.findViewById(R.id.btn_grant_camera)
        tvBatteryStatus = view.findViewById(R.id.tv_permission_battery_status)
        btnDisableBatteryOpt = view.findViewById(R.id.btn_disable_battery_opt)

        btnGrantNotif.setOnClickListener {
            // POST_NOTIFICATIONS is a runtime permission only from API 33. Below that level,
            // updatePermissionsUi counts notifications as granted, so this branch only shows a
            // notice and refreshes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                Toast.makeText(context, "Powiadomienia są domyślnie włączone w tym systemie.", Toast.LENGTH_SHORT).show()
                updatePermissionsUi()
            }
        }
        // Shares the single launcher; whatever the user answers, the callback repaints all three
        // permission rows.
        btnGrantCamera.setOnClickListener {
            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
        // When the user returns from the settings screen, onResume refreshes step 1.
        btnDisableBatteryOpt.setOnClickListener {
            requestDisableBatteryOptimization()
        }

        // Step 2
        tilPin = view.findViewById(R.id.til_onboarding_pin)
        etPin = view.findViewById(R.id.et_onboarding_pin)
        btnPair = view.findViewById(R.id.btn_onboarding_pair)
        layoutPairingProgress = view.findViewById(R.id.layout_pairing_progress)
        tvInstallId = view.findViewById(R.id.tv_onboarding_install_id)
        tvPairingStatus = view.findViewById(R.id.tv_pairing_polling_status)

        cardClaimedLicense = view.findViewById(R.id.card_claimed_license_onboarding)
        tvClaimedCompanyName = view.findViewById(R.id.tv_claimed_company_name)
        tvClaimedCompanyNip = view.findViewById(R.id.tv_claimed_company_nip)
        tvClaimedCompanyAddress = view.findViewById(R.id.tv_claimed_company_address)
        tvClaimedCompanyContact = view.findViewById(R.id.tv_claimed_company_contact)
        tvClaimedLicenseTier = view.findViewById(R.id.tv_claimed_license_tier)
        tvClaimedPairedAt = view.findViewById(R.id.tv_claimed_paired_at)

        cardPortalInstructions = view.findViewById(R.id.card_portal_instructions)
        tvPortalInstructionStep3 = view.findViewById(R.id.tv_portal_instruction_step_3)
        tvOnboardingPairSubtitle = view.findViewById(R.id.tv_onboarding_pair_subtitle)
        tvOnboardingPairDesc = view.findViewById(R.id.tv_onboarding_pair_desc)

        // Pair is enabled only at exactly six characters. For example, "12345" disables it and
        // "123456" enables it. doPairPin checks the trimmed length again before sending anything.
        etPin.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: android.text.Editable?) {
                btnPair.isEnabled = (s?.length ?: 0) == 6
            }
        })

        // Returning true for both the down and up events of ENTER consumes the key so the field
        // does not act on it. Pairing fires only on ACTION_UP, so one press submits once.
        etPin.setOnKeyListener { _, keyCode, event ->
            if (keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
                if (event.action == android.view.KeyEvent.ACTION_UP) {
                    if (btnPair.isEnabled) doPairPin()
                }
                true
            } else false
        }

        // Covers the soft keyboard's Done action and editors that report ENTER this way. As with
        // the key listener, a PIN shorter than six characters does nothing because btnPair stays
        // disabled.
        etPin.setOnEditorActionListener { _, actionId, event ->
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_DONE ||
                (event != null && event.keyCode == android.view.KeyEvent.KEYCODE_ENTER)) {
                if (btnPair.isEnabled) doPairPin()
                true
            } else false
        }

        btnPair.setOnClickListener { doPairPin() }

        // A successful scan fills the field and submits at once; see startQrScan.
        tilPin.setEndIconOnClickListener { startQrScan() }

        // Step 3
        etCustomName = view.findViewById(R.id.et_onboarding_custom_name)
        btnSaveName = view.findViewById(R.id.btn_save_onboarding_name)

        // Saving also advances to step 4 on success, so this button and Next on step 3 end the
        // same way.
        btnSaveName.setOnClickListener { saveFriendlyName() }

        // Integrations
        tvAplikasaVer = view.findViewById(R.id.tv_onboarding_aplikasa_ver)
        btnInstallAplikasa = view.findViewById(R.id.btn_onboarding_install_aplikasa)
        tvWorldlineVer = view.findViewById(R.id.tv_onboarding_worldline_ver)
        btnInstallWorldline = view.findViewById(R.id.btn_onboarding_install_worldline)

        cardAplikasaPasswordInfo = view.findViewById(R.id.card_aplikasa_password_info)
        cardWorldlineTidInfo = view.findViewById(R.id.card_worldline_tid_info)
        cardOnboardingAplikasa = view.findViewById(R.id.card_onboarding_aplikasa)
        cardOnboardingWorldline = view.findViewById(R.id.card_onboarding_worldline)
        tvOnboardingNoAppsNeeded = view.findViewById(R.id.tv_onboarding_no_apps_needed)
        tvOnboardingIntegrationsDesc = view.findViewById(R.id.tv_onboarding_integrations_desc)

        // This first binding is replaced each time updateIntegrationsUi runs. It becomes either
        // the settings dialog or the install action, depending on what is installed.
        btnInstallAplikasa.setOnClickListener {
            installApkFromUrl("aplikasa", AppSettings.get("download.aplikasa.url", "https://vendor.example/123papi/aplikasa123/300.apk"))
        }

        btnInstallWorldline.setOnClickListener {
            installApkFromUrl("worldline_demo", AppSettings.get("download.worldline.demo.url", "https://vendor.example/123papi/worldline/demo_tom.apk"))
        }

        // Navigation logic
        btnBack.setOnClickListener {
            goToStep(currentStep - 1)
        }

        // On step 3, Next saves the name, and a successful save moves to step 4. On step 4, Next
        // runs the completion checks. Every other step simply advances one index.
        btnNext.setOnClickListener {
            when (currentStep) {
                3 -> saveFriendlyName()
                4 -> finishOnboarding()
                else -> goToStep(currentStep + 1)
            }
        }

        // The callback stays enabled on every step. On step 0 it does nothing, so system back is
        // consumed and cannot leave the wizard.
        val onBackPressedCallback = object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (currentStep > 0) {
                    goToStep(currentStep - 1)
                }
            }
        }
        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed and
        // cannot act on stale view references.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, onBackPressedCallback)

        // Initialize page wizard state
        goToStep(0)
    }

    /**
     * Re-reads state that may change while the user is in another screen, such as permission or
     * battery settings, an installer, or a launched app. Only the currently shown step is
     * refreshed.
     */
    override fun onResume() {
        super.onResume()
        if (currentStep == 1) updatePermissionsUi()
        if (currentStep == 2) updateStep2Ui()
        if (currentStep == 4) updateIntegrationsUi()
    }

    /**
     * Cancels the polling job when the view goes away; coroutines started on lifecycleScope are
     * tied to the fragment, not to the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        pollingJob?.cancel()
    }

    /**
     * Out-of-range targets are dropped silently. currentStep is assigned first, so the guards in
     * the per-step methods called at the end pass for the new step.
     */
    private fun goToStep(step: Int) {
        if (step < 0 || step > 4) return

        currentStep = step
        pollingJob?.cancel()

        // Update views visibility
        val v = requireView()
        // Exactly one step container is VISIBLE; the others are GONE, so hidden steps take no
        // layout space.
        v.findViewById<View>(R.id.layout_step_0).visibility = if (step == 0) View.VISIBLE else View.GONE
        v.findViewById<View>(R.id.layout_step_1).visibility = if (step == 1) View.VISIBLE else View.GONE
        v.findViewById<View>(R.id.layout_step_2).visibility = if (step == 2) View.VISIBLE else View.GONE
        v.findViewById<View>(R.id.layout_step_3).visibility = if (step == 3) View.VISIBLE else View.GONE
        v.findViewById<View>(R.id.layout_step_4).visibility = if (step == 4) View.VISIBLE else View.GONE

        // Update indicators
        updateIndicators()

        // Update Header Text
        stepTitle.text = when (step) {
            // Header numbering is one-based, so index 0 is shown as step 1.
            0 -> "Krok 1: Akceptacja regulaminów"
            1 -> "Krok 2: Wymagane uprawnienia"
            2 -> "Krok 3: Parowanie z portalem"
            3 -> "Krok 4: Przyjazna nazwa urządzenia"
            4 -> "Krok 5: Instalacja integracji"
            else -> "Kreator wdrożenia"
        }

        // Update navigation buttons
        btnBack.visibility = if (step == 0) View.INVISIBLE else View.VISIBLE
        // INVISIBLE keeps the back button's space on step 0 so the Next button does not shift.
        // Step 4 always enables Next because finishOnboarding does its own validation. For the
        // other steps, the enabled state is left to the per-step methods called below.
        if (step == 4) {
            btnNext.text = "Zakończ wdrożenie"
            btnNext.isEnabled = true
        } else if (step == 2 && PortalClient.getInstance(requireContext()).isPaired()) {
            btnNext.text = "Potwierdź"
        } else {
            btnNext.text = "Dalej"
        }

        // Setup per-step status
        when (step) {
            // Each per-step method sets btnNext.isEnabled for its step, so this call must stay
            // after the label logic above.
            0 -> validateStep0()
            1 -> updatePermissionsUi()
            2 -> setupStep2Pairing()
            3 -> setupStep3Name()
            4 -> updateIntegrationsUi()
        }
    }

    /**
     * Tints every indicator up to and including the current step. For example, at step 2
     * indicators 0 to 2 are active and 3 to 4 are inactive; indicator 0 is always active.
     */
    private fun updateIndicators() {
        val v = requireView()
        val ind0 = v.findViewById<View>(R.id.indicator_step_0)
        val ind1 = v.findViewById<View>(R.id.indicator_step_1)
        val ind2 = v.findViewById<View>(R.id.indicator_step_2)
        val ind3 = v.findViewById<View>(R.id.indicator_step_3)
        val ind4 = v.findViewById<View>(R.id.indicator_step_4)

        val active = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.sb_techbay_light_blue)
        val inactive = androidx.core.content.ContextCompat.getColor(requireContext(), R.color.m3_surface_variant)

        // mutate() gives this view its own drawable state, so tinting one indicator does not
        // recolour other views that share the same background resource.
        ind0.background.mutate().setTint(if (currentStep >= 0) active else inactive)
        ind1.background.mutate().setTint(if (currentStep >= 1) active else inactive)
        ind2.background.mutate().setTint(if (currentStep >= 2) active else inactive)
        ind3.background.mutate().setTint(if (currentStep >= 3) active else inactive)
        ind4.background.mutate().setTint(if (currentStep >= 4) active else inactive)
    }

    /**
     * Any failure to start the view intent, such as no app handling it, is reported in a toast
     * with the exception message.
     */
    private fun openUrl(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Nie można otworzyć linku: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The guard stops checkbox callbacks from overwriting the Next state once another step is
     * active.
     */
    private fun validateStep0() {
        if (currentStep != 0) return
        btnNext.isEnabled = cbTerms.isChecked && cbPrivacy.isChecked
    }

    /**
     * Each of the three rows shows a status text coloured green or red, and a grant button that is
     * hidden once the condition is met. Missing permissions never block the wizard.
     */
    private fun updatePermissionsUi() {
        if (currentStep != 1) return
        val ctx = requireContext()

        // Notifications
        val hasNotif = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Compared against PERMISSION_GRANTED; denied or never-asked both show the grant
            // button again.
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
        if (hasNotif) {
            tvNotifStatus.text = "Nadano"
            tvNotifStatus.setTextColor(ContextCompat.getColor(ctx, R.color.success_green))
            btnGrantNotif.visibility = View.GONE
        } else {
            tvNotifStatus.text = "Brak"
            tvNotifStatus.setTextColor(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
            btnGrantNotif.visibility = View.VISIBLE
        }

        // Camera
        val hasCamera = ContextCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
        if (hasCamera) {
            tvCameraStatus.text = "Nadano"
            tvCameraStatus.setTextColor(ContextCompat.getColor(ctx, R.color.success_green))
            btnGrantCamera.visibility = View.GONE
        } else {
            tvCameraStatus.text = "Brak"
            tvCameraStatus.setTextColor(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
            btnGrantCamera.visibility = View.VISIBLE
        }

        // Battery
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        // True means the app is exempt from battery optimisation, which this row shows as the
        // good, green state.
        if (pm.isIgnoringBatteryOptimizations(ctx.packageName)) {
            tvBatteryStatus.text = "Wyłączone"
            tvBatteryStatus.setTextColor(ContextCompat.getColor(ctx, R.color.success_green))
            btnDisableBatteryOpt.visibility = View.GONE
        } else {
            tvBatteryStatus.text = "Aktywne"
            tvBatteryStatus.setTextColor(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
            btnDisableBatteryOpt.visibility = View.VISIBLE
        }

        // Next stays enabled on this step regardless of the granted permissions
        btnNext.isEnabled = true
    }

    /**
     * Fills the device-code line, then hands off to updateStep2Ui, which decides between the
     * paired and unpaired layouts.
     */
    private fun setupStep2Pairing() {
        if (currentStep != 2) return
        val ctx = requireContext()

        // Show Device Name / ID
        val deviceIdMgr = DeviceIdManager(ctx)
        val deviceName = deviceIdMgr.getOrCreateDisplayId(ctx)
        tvInstallId.text = "Kod urządzenia: $deviceName"

        updateStep2Ui()
    }

    /**
     * Has no step guard, but its callers run it only on step 2: setupStep2Pairing, onResume and a
     * successful pairing. It switches between two layouts. Paired shows the license card, hides
     * the PIN controls and enables Next as confirm. Unpaired shows the PIN field and instructions
     * and disables Next.
     */
    internal fun updateStep2Ui() {
        val ctx = requireContext()
        val portal = PortalClient.getInstance(ctx)
        val licenseMgr = LicenseManager.getInstance(ctx)

        if (portal.isPaired()) {
            cardClaimedLicense.visibility = View.VISIBLE
            tvClaimedCompanyName.text = "Firma: ${portal.getCompanyName() ?: "Brak nazwy"}"
            tvClaimedCompanyNip.text = "NIP: ${portal.getCompanyNip() ?: "—"}"

            // Address
            val street = portal.getCompanyStreet()
            val zip = portal.getCompanyZip()
            val city = portal.getCompanyCity()
            // The address line is hidden only when both street and city are blank. For example,
            // street S, zip Z and city C give "S, Z C". A null zip gives "S, C". Null zip and city
            // give "S", because listOfNotNull drops the null.
            if (street.isNullOrBlank() && city.isNullOrBlank()) {
                tvClaimedCompanyAddress.visibility = View.GONE
            } else {
                val cityPart = listOfNotNull(zip, city).joinToString(" ").trim()
                val cityCombinedPart = if (cityPart.isBlank()) city else cityPart
                val fullAddress = listOfNotNull(street, cityCombinedPart).joinToString(", ")
                tvClaimedCompanyAddress.text = "Adres: $fullAddress"
                tvClaimedCompanyAddress.visibility = View.VISIBLE
            }

            // Contact
            val email = portal.getCompanyEmail()
            val phone = portal.getCompanyPhone()
            // Null parts are dropped. Both present give "email / phone", one present gives just
            // that value, and none present hides the line.
            val contactData = listOfNotNull(email, phone)
            if (contactData.isNotEmpty()) {
                tvClaimedCompanyContact.text = "Kontakt: ${contactData.joinToString(" / ")}"
                tvClaimedCompanyContact.visibility = View.VISIBLE
            } else {
                tvClaimedCompanyContact.visibility = View.GONE
            }

            // Tier
            val tierName = when (licenseMgr.getCurrentTier()) {
                LicenseManager.LicenseTier.NONE -> "Brak licencji"
                LicenseManager.LicenseTier.RYCOS_0 -> "RYCOS-0"
                LicenseManager.LicenseTier.RYCOS_P -> "RYCOS-P"
                LicenseManager.LicenseTier.RYCOS_F -> "RYCOS-F"
                LicenseManager.LicenseTier.RYCOS_PF -> "RYCOS-PF"
            }
            tvClaimedLicenseTier.text = "Licencja: $tierName"

            // Paired At date
            var pairedAt = portal.getPairedAt()
            if (pairedAt == null) {
                pairedAt = java.text.SimpleDateFormat("dd.MM.yyyy HH:mm", java.util.Locale.getDefault()).format(java.util.Date())
                SecureSharePreferences(requireContext()).saveValue("portal_paired_at", pairedAt)
            }
            tvClaimedPairedAt.text = "Data sparowania: ${pairedAt}"
            tvClaimedPairedAt.visibility = View.VISIBLE

            // Update header texts
            tvOnboardingPairDesc.visibility = View.GONE
            tvOnboardingPairSubtitle.text = "Urządzenie zostało pomyślnie sparowane!"

            // Hide the pairing controls
            tilPin.visibility = View.GONE
            btnPair.visibility = View.GONE
            layoutPairingProgress.visibility = View.GONE
            cardPortalInstructions.visibility = View.GONE

            // Allow next step
            btnNext.isEnabled = true
            btnNext.text = "Potwierdź"
        } else {
            cardClaimedLicense.visibility = View.GONE
            layoutPairingProgress.visibility = View.GONE
            tilPin.visibility = View.VISIBLE
            btnPair.visibility = View.VISIBLE
            cardPortalInstructions.visibility = View.VISIBLE

            // Show Device Name / ID
            val deviceIdMgr = DeviceIdManager(ctx)
            val deviceName = deviceIdMgr.getOrCreateDisplayId(ctx)
            tvPortalInstructionStep3.text = "3. Sprawdź, że kod urządzenia w portalu zgadza się z: $deviceName"

            // Next stays disabled until pairing succeeds or the portal already reports the device
            // as paired.
            btnNext.isEnabled = false

            // Restore header texts
            tvOnboardingPairDesc.visibility = View.VISIBLE
            tvOnboardingPairSubtitle.text = "Aktywacja Licencji i Parowanie"
            btnNext.text = "Dalej"
        }
    }

    /**
     * Rechecks the trimmed length, hides the keyboard, and disables Pair so repeated taps cannot
     * start a second request while this one runs. The coroutine runs on lifecycleScope's main
     * dispatcher, so the UI writes after pair returns happen on the main thread.
     */
    private fun doPairPin() {
        val pin = etPin.text.toString().trim()
        if (pin.length != 6) return
        
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(etPin.windowToken, 0)
        
        btnPair.isEnabled = false
        layoutPairingProgress.visibility = View.VISIBLE
        tvPairingStatus.text = "Parowanie z portalem..."
        tvPairingStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_secondary))

        val portal = PortalClient.getInstance(requireContext())
        
        lifecycleScope.launch {
            val result = portal.pair(pin)
            // On success, updateStep2Ui swaps in the paired layout. On error, the message is shown
            // in red, Pair is re-enabled for another try, and Next stays disabled.
            when (result) {
                is PairingResult.Success -> {
                    tvPairingStatus.text = "Urządzenie sparowane pomyślnie!"
                    tvPairingStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.success_green))
                    if (currentStep == 2) {
                        btnNext.isEnabled = true
                        updateStep2Ui()
                    }
                }
                is PairingResult.Error -> {
                    tvPairingStatus.text = "Błąd: ${result.message}"
                    tvPairingStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.sb_techbay_red))
                    btnPair.isEnabled = true
                    if (currentStep == 2) btnNext.isEnabled = false
                }
            }
            // Runs after either branch, so the spinner never stays visible once a result arrives.
            layoutPairingProgress.visibility = View.GONE
        }
    }

    /**
     * Uses the ML Kit code scanner limited to QR codes. A barcode with no raw value and scan
     * failures or cancellation end without any message. A valid PIN is written into the field,
     * which enables Pair through the TextWatcher, and is then submitted at once.
     */
    private fun startQrScan() {
        val options = GmsBarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()

        val scanner = GmsBarcodeScanning.getClient(requireContext(), options)
        scanner.startScan()
            .addOnSuccessListener { barcode ->
                val raw = barcode.rawValue ?: return@addOnSuccessListener
                val pin = extractPin(raw)
                if (pin != null) {
                    etPin.setText(pin)
                    doPairPin()
                } else {
                    Toast.makeText(context, "Niepoprawny kod QR", Toast.LENGTH_SHORT).show()
                }
            }
            .addOnFailureListener { _ ->
            }
    }

    /**
     * Tries the forms in a fixed order: bare six digits, the pairing prefix, a JSON-style "pin"
     * field, then any standalone six-digit run. For example, " 123456 " gives 123456, the prefixed
     * form ":654321" gives 654321, {"pin":"111222"} gives 111222, and "code 987654 end" gives
     * 987654. "1234567" gives null because of the word boundaries.
     */
    private fun extractPin(raw: String): String? {
        val trimmed = raw.trim()
        if (trimmed.length == 6 && trimmed.all { it.isDigit() }) return trimmed

        // The prefix test ignores case but substringAfter does not. With an upper-case prefix the
        // digits are not cut out here, and the last regex is the one that finds them.
        if (trimmed.startsWith("rycos-pair:", ignoreCase = true)) {
            val pinVal = trimmed.substringAfter("rycos-pair:").trim()
            if (pinVal.length == 6 && pinVal.all { it.isDigit() }) return pinVal
        }

        val pinRegex = Regex("(?i)\"pin\"\\s*:\\s*\"([0-9]{6})\"")
        pinRegex.find(trimmed)?.let { return it.groupValues[1] }

        val anyDigitsRegex = Regex("\\b([0-9]{6})\\b")
        anyDigitsRegex.find(trimmed)?.let { return it.groupValues[1] }

        return null
    }

    /**
     * A blank custom name, or the literal text "null", counts as none; the field then falls back
     * to the display id, or to empty. Next is enabled only when a custom name already exists.
     * Otherwise the user must save one, and saving advances to step 4.
     */
    private fun setupStep3Name() {
        if (currentStep != 3) return
        val portal = PortalClient.getInstance(requireContext())
        val customName = portal.getCustomName()?.takeIf { !it.isBlank() && it != "null" }
        val fallback = customName ?: portal.getDisplayId() ?: ""
        etCustomName.setText(fallback)
        
        val hasCustomName = !customName.isNullOrBlank()
        btnNext.isEnabled = hasCustomName
    }

    /**
     * A trimmed empty name is rejected with a toast before any request. During the save, a
     * progress dialog that cannot be cancelled blocks the screen. It is dismissed before the
     * result is handled, so it closes on both outcomes.
     */
    private fun saveFriendlyName() {
        val newName = etCustomName.text.toString().trim()
        if (newName.isBlank()) {
            Toast.makeText(context, "Nazwa nie może być pusta", Toast.LENGTH_SHORT).show()
            return
        }

        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
        imm.hideSoftInputFromWindow(etCustomName.windowToken, 0)
        etCustomName.clearFocus()

        lifecycleScope.launch {
            val progressDialog = MaterialAlertDialogBuilder(requireContext())
                .setView(ProgressBar(requireContext()).apply { isIndeterminate = true; setPadding(0, 48, 0, 48) })
                .setMessage("Zapisywanie nazwy...")
                .setCancelable(false)
                .show()

            val portal = PortalClient.getInstance(requireContext())
            val result = portal.updateCustomName(newName)
            
            progressDialog.dismiss()
            // On success the wizard jumps straight to step 4. On failure it stays on step 3 and
            // shows the portal error, or a generic connection error when the result carries no
            // message.
            if (result is PortalResult.Success) {
                Toast.makeText(context, "Nazwa własna została pomyślnie zapisana!", Toast.LENGTH_SHORT).show()
                btnNext.isEnabled = true
                // Proceed automatically
                goToStep(4)
            } else {
                val errorMsg = (result as? PortalResult.Error)?.message ?: "Błąd połączenia"
                Toast.makeText(context, "Błąd zapisu nazwy: $errorMsg", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Tier rules: F needs the first app only, P needs the second only, PF needs both, and the
     * other tiers need neither. finishOnboarding repeats these rules, so both must change
     * together. Each card's button is rebound on every refresh, and setOnClickListener replaces
     * the previous listener.
     */
    private fun updateIntegrationsUi() {
        if (currentStep != 4) return
        val ctx = requireContext()
        val pm = ctx.packageManager
        val licenseMgr = LicenseManager.getInstance(ctx)
        val tier = licenseMgr.getCurrentTier()

        val isAplikasaRequired = tier == LicenseManager.LicenseTier.RYCOS_F || tier == LicenseManager.LicenseTier.RYCOS_PF
        val isWorldlineRequired = tier == LicenseManager.LicenseTier.RYCOS_P || tier == LicenseManager.LicenseTier.RYCOS_PF

        if (!isAplikasaRequired && !isWorldlineRequired) {
            tvOnboardingNoAppsNeeded.visibility = View.VISIBLE
            tvOnboardingIntegrationsDesc.visibility = View.GONE
        } else {
            tvOnboardingNoAppsNeeded.visibility = View.GONE
            tvOnboardingIntegrationsDesc.visibility = View.VISIBLE
        }

        // 1. Aplikasa 123
        if (isAplikasaRequired) {
            cardOnboardingAplikasa.visibility = View.VISIBLE
            // Either of the two package names counts as installed.
            val isAplikasaInst = isPackageInstalled("pl.kasa123.aplikasa", pm) || isPackageInstalled("pl.kasa123.aplikasa3", pm)
            if (isAplikasaInst) {
                val secPrefs = SecureSharePreferences(ctx)
                // A stored value that is empty or only whitespace still counts as unconfigured.
                val hasPassword = !secPrefs.getValue("aplikasa_owner_password").isNullOrBlank()
                
                if (hasPassword) {
                    tvAplikasaVer.text = "Zainstalowana i skonfigurowana"
                    tvAplikasaVer.setTextColor(ContextCompat.getColor(ctx, R.color.success_green))
                    btnInstallAplikasa.text = "Ustawienia"
                } else {
                    tvAplikasaVer.text = "Zainstalowana (Wymaga konfiguracji!)"
                    tvAplikasaVer.setTextColor(ContextCompat.getColor(ctx, R.color.warning_amber))
                    btnInstallAplikasa.text = "Skonfiguruj"
                }
                btnInstallAplikasa.visibility = View.VISIBLE
                btnInstallAplikasa.setOnClickListener {
                    showAplikasaSettingsDialog()
                }
                // The info card stays visible until the app is installed and its password is
                // stored.
                cardAplikasaPasswordInfo.visibility = if (hasPassword) View.GONE else View.VISIBLE
            } else {
                tvAplikasaVer.text = "Niezainstalowana"
                tvAplikasaVer.setTextColor(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
                btnInstallAplikasa.text = "Instaluj"
                btnInstallAplikasa.visibility = View.VISIBLE
                btnInstallAplikasa.setOnClickListener {
                    installApkFromUrl("aplikasa", AppSettings.get("download.aplikasa.url", "https://vendor.example/123papi/aplikasa123/300.apk"))
                }
                cardAplikasaPasswordInfo.visibility = View.VISIBLE
            }
        } else {
            cardOnboardingAplikasa.visibility = View.GONE
            cardAplikasaPasswordInfo.visibility = View.GONE
        }

        // 2. ToM Worldline
        if (isWorldlineRequired) {
            cardOnboardingWorldline.visibility = View.VISIBLE
            val isWorldlineInst = isPackageInstalled("eu.softpos.softposwrapper.wl", pm)
            if (isWorldlineInst) {
                val secPrefs = SecureSharePreferences(ctx)
                val hasTid = !secPrefs.getValue("worldline_terminal_id").isNullOrBlank()

                if (hasTid) {
                    tvWorldlineVer.text = "Zainstalowana i skonfigurowana"
                    tvWorldlineVer.setTextColor(ContextCompat.getColor(ctx, R.color.success_green))
                    btnInstallWorldline.text = "Ustawienia"
                } else {
                    tvWorldlineVer.text = "Zainstalowana (Wymaga konfiguracji!)"
                    tvWorldlineVer.setTextColor(ContextCompat.getColor(ctx, R.color.warning_amber))
                    btnInstallWorldline.text = "Skonfiguruj"
                }
                btnInstallWorldline.visibility = View.VISIBLE
                btnInstallWorldline.setOnClickListener {
                    showWorldlineSettingsDialog()
                }
                // Same rule as the first app: the card is hidden only when the app is installed
                // and a terminal id is stored.
                cardWorldlineTidInfo.visibility = if (hasTid) View.GONE else View.VISIBLE
            } else {
                tvWorldlineVer.text = "Niezainstalowana"
                tvWorldlineVer.setTextColor(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
                btnInstallWorldline.text = "Instaluj"
                btnInstallWorldline.visibility = View.VISIBLE
                btnInstallWorldline.setOnClickListener {
                    installApkFromUrl("worldline_demo", AppSettings.get("download.worldline.demo.url", "https://vendor.example/123papi/worldline/demo_tom.apk"))
                }
                cardWorldlineTidInfo.visibility = View.VISIBLE
            }
        } else {
            cardOnboardingWorldline.visibility = View.GONE
            cardWorldlineTidInfo.visibility = View.GONE
        }
    }

    /**
     * Prefills the stored owner password. Save stores the field as typed, even when empty, which
     * the status check still treats as unconfigured. The neutral button stores it too, then
     * launches the app, trying the second package name first. Both refresh step 4; Cancel changes
     * nothing.
     */
    private fun showAplikasaSettingsDialog() {
        val ctx = requireContext()
        val secPrefs = SecureSharePreferences(ctx)
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_aplikasa_settings, null)
        val etPassword = dialogView.findViewById<TextInputEditText>(R.id.et_aplikasa_password)

        etPassword.setText(secPrefs.getValue("aplikasa_owner_password") ?: "")

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Ustawienia Aplikasa123")
            .setView(dialogView)
            .setPositiveButton("Zapisz") { _, _ ->
                val password = etPassword.text?.toString() ?: ""
                secPrefs.saveValue("aplikasa_owner_password", password)
                Toast.makeText(requireContext(), "Hasło zostało zapisane", Toast.LENGTH_SHORT).show()
                updateIntegrationsUi()
            }
            .setNeutralButton("Uruchom Kasę") { _, _ ->
                val password = etPassword.text?.toString() ?: ""
                secPrefs.saveValue("aplikasa_owner_password", password)
                openAppLauncher("pl.kasa123.aplikasa3", "pl.kasa123.aplikasa")
                updateIntegrationsUi()
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * Same flow as the first app's dialog, storing the terminal id under worldline_terminal_id and
     * launching a single package.
     */
    private fun showWorldlineSettingsDialog() {
        val ctx = requireContext()
        val secPrefs = SecureSharePreferences(ctx)
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_worldline_settings, null)
        val etTid = dialogView.findViewById<TextInputEditText>(R.id.et_worldline_tid)

        etTid.setText(secPrefs.getValue("worldline_terminal_id") ?: "")

        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Ustawienia ToM Worldline")
            .setView(dialogView)
            .setPositiveButton("Zapisz") { _, _ ->
                val tid = etTid.text?.toString() ?: ""
                secPrefs.saveValue("worldline_terminal_id", tid)
                Toast.makeText(requireContext(), "TID został zapisany", Toast.LENGTH_SHORT).show()
                updateIntegrationsUi()
            }
            .setNeutralButton("Uruchom Terminal") { _, _ ->
                val tid = etTid.text?.toString() ?: ""
                secPrefs.saveValue("worldline_terminal_id", tid)
                openAppLauncher("eu.softpos.softposwrapper.wl")
                updateIntegrationsUi()
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * Tries the primary package's launch intent, then the secondary one. NEW_TASK starts the other
     * app in its own task. If neither package has a launcher activity, a toast is shown instead.
     */
    private fun openAppLauncher(primaryPackage: String, secondaryPackage: String? = null) {
        val ctx = requireContext()
        val pm = ctx.packageManager
        var intent = pm.getLaunchIntentForPackage(primaryPackage)
        if (intent == null && secondaryPackage != null) {
            intent = pm.getLaunchIntentForPackage(secondaryPackage)
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            Toast.makeText(ctx, "Nie można otworzyć ustawień aplikacji (brak ikony uruchamiania)", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * An installed but disabled package counts as missing. From API 30, getApplicationInfo also
     * throws NameNotFoundException for packages that package-visibility rules hide from this app,
     * which also yields false.
     */
    private fun isPackageInstalled(packageName: String, pm: PackageManager): Boolean {
        return try {
            pm.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Builds a determinate horizontal bar from 0 to 100 with 16 dp padding; for example, density
     * 2.0 gives 32 px. The dialog cannot be cancelled. The dialog and bar are passed on to
     * installApkRequest, which runs on the IO dispatcher; nothing in this method dismisses the
     * dialog.
     */
    private fun installApkFromUrl(appName: String, url: String) {
        val ctx = requireContext()
        val progressBar = ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.isIndeterminate = false
        progressBar.max = 100
        val paddingPx = (16 * ctx.resources.displayMetrics.density).toInt()
        progressBar.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
        
        val progressDialog = MaterialAlertDialogBuilder(ctx)
            .setMessage("Pobieranie aplikacji...")
            .setView(progressBar)
            .setCancelable(false)
            .show()

        lifecycleScope.launch(Dispatchers.IO) {
            installApkFromUrl(url, ctx, appName, progressDialog, progressBar, this@OnboardingFragment)
        }
    }

    /**
     * First asks the system to exempt this package directly. If that intent cannot be started, it
     * opens the general battery-optimisation list, and if that also fails, it shows a toast. The
     * result is picked up by onResume while step 1 is shown.
     */
    private fun requestDisableBatteryOptimization() {
        val ctx = requireContext()
        try {
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            intent.data = Uri.parse("package:${ctx.packageName}")
            startActivity(intent)
        } catch (e: Exception) {
            try {
                val fallbackIntent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                startActivity(fallbackIntent)
            } catch (ex: Exception) {
                Toast.makeText(ctx, "Nie można otworzyć ustawień baterii", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Checks installation first and then the stored setting, so each required app adds at most one
     * issue line. If any issue exists, a dialog lists them and nothing else happens. Otherwise,
     * finishOnboardingRequest is launched with the application context, and the toast and
     * navigation to home follow at once, without waiting for that request.
     */
    private fun finishOnboarding() {
        val ctx = requireContext()
        val pm = ctx.packageManager
        val licenseMgr = LicenseManager.getInstance(ctx)
        val tier = licenseMgr.getCurrentTier()
        val secPrefs = SecureSharePreferences(ctx)

        val isAplikasaRequired = tier == LicenseManager.LicenseTier.RYCOS_F || tier == LicenseManager.LicenseTier.RYCOS_PF
        val isWorldlineRequired = tier == LicenseManager.LicenseTier.RYCOS_P || tier == LicenseManager.LicenseTier.RYCOS_PF

        val missingIssues = mutableListOf<String>()

        if (isAplikasaRequired) {
            val isInst = isPackageInstalled("pl.kasa123.aplikasa", pm) || isPackageInstalled("pl.kasa123.aplikasa3", pm)
            if (!isInst) {
                missingIssues.add("• Aplikacja Aplikasa 123 nie jest zainstalowana.")
            } else {
                val password = secPrefs.getValue("aplikasa_owner_password")
                if (password.isNullOrBlank()) {
                    missingIssues.add("• Brak hasła Właściciela dla Aplikasa 123 (skonfiguruj w krok 5).")
                }
            }
        }

        if (isWorldlineRequired) {
            val isInst = isPackageInstalled("eu.softpos.softposwrapper.wl", pm)
            if (!isInst) {
                missingIssues.add("• Aplikacja ToM Worldline nie jest zainstalowana.")
            } else {
                val tid = secPrefs.getValue("worldline_terminal_id")
                if (tid.isNullOrBlank()) {
                    missingIssues.add("• Brak ID terminala (TID) dla ToM Worldline (skonfiguruj w krok 5).")
                }
            }
        }

        if (missingIssues.isNotEmpty()) {
            // For example, two problems give the intro text, a blank line, then two bullet lines
            // separated by a newline.
            val msg = "Przed zakończeniem wdrożenia musisz zainstalować i skonfigurować wymagane aplikacje:\n\n" + 
                      missingIssues.joinToString("\n")
            MaterialAlertDialogBuilder(ctx)
                .setTitle("Wymagana konfiguracja")
                .setMessage(msg)
                .setPositiveButton("Rozumiem", null)
                .show()
            return
        }

        // The application context is passed on so the request does not hold a reference to this
        // fragment's activity.
        val appCtx = requireContext().applicationContext
        lifecycleScope.launch {
            FinishOnboardingCoroutine(appCtx).run()
        }
        Toast.makeText(ctx, "Wdrożenie zakończone pomyślnie!", Toast.LENGTH_SHORT).show()
        findNavController().navigate(R.id.action_onboarding_to_home)
    }
}
