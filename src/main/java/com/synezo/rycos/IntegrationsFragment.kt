/*
 * Runs a settings screen that installs, configures and launches two external apps and picks a
 * default Bluetooth printer. When the view is created, the fragment wires its buttons. Install
 * buttons download an APK into the cache directory and hand it to the system installer through a
 * FileProvider URI. Settings buttons open dialogs that store one value in SecureSharePreferences
 * and can launch the external app, and the printer button checks the BLUETOOTH_CONNECT permission
 * before showing a chooser of paired printers. updateStatus rebuilds every badge and button from
 * the license tier, the installed packages and the stored printer; it runs on view creation, on
 * every resume and after each printer change.
 */
package com.synezo.rycos

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class IntegrationsFragment : Fragment() {

    /**
     * Both helpers are lazy because requireContext throws until the fragment is attached, so
     * building them in the constructor would fail.
     */
    private val securePrefs by lazy { SecureSharePreferences(requireContext()) }
    private val bluetoothPrinterManager by lazy { BluetoothPrinterManager(requireContext()) }

    /**
     * Registered in a property initializer so the launcher exists before the fragment starts, as
     * the Activity Result API requires. A grant opens the printer chooser right away; a denial
     * only shows a long toast, and the user must press the button again to be asked again.
     */
    private val requestBluetoothPermissionLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            showPrinterSettingsDialog()
        } else {
            android.widget.Toast.makeText(
                requireContext(),
                "Uprawnienie do połączeń Bluetooth jest wymagane do skonfigurowania drukarki.",
                android.widget.Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Both download URLs are read once, when the fragment instance is constructed, so a changed
     * setting only affects instances created afterwards.
     */
    private val apkAplikasaUrl = AppSettings.get("download.aplikasa.url", "https://downloads.example/123papi/aplikasa123/300.apk")
    private val apkWorldlineDemoUrl = AppSettings.get("download.worldline.demo.url", "https://downloads.example/123papi/worldline/demo_tom.apk")
    /**
     * The production install button opens this store listing instead of downloading an APK
     * directly.
     */
    private val storeWorldlineUrl = "https://play.google.com/store/apps/details?id=eu.softpos.softposwrapper.wl"

    /**
     * The first app can be installed under either of these two package names; updateStatus treats
     * either one as installed.
     */
    private val packageAplikasa = "pl.kasa123.aplikasa"
    private val packageAplikasaAlt = "pl.kasa123.aplikasa3"
    private val packageWorldline = "eu.softpos.softposwrapper.wl"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_integrations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Back arrow click → navigate to home
        view.findViewById<MaterialButton>(R.id.btnBack).setOnClickListener {
            findNavController().navigate(R.id.navigation_home)
        }

        // --- APLIKASA BUTTONS ---

        view.findViewById<MaterialButton>(R.id.btn_install_aplikasa).setOnClickListener {
            installApkFromUrl("aplikasa", apkAplikasaUrl)
        }

        // The dialog is prefilled with the stored password, or with an empty field when none is
        // stored. Saving writes the field as it stands, so an empty field stores an empty string.
        view.findViewById<MaterialButton>(R.id.btn_settings_aplikasa).setOnClickListener {
            val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_aplikasa_settings, null)
            val etPassword = dialogView.findViewById<TextInputEditText>(R.id.et_aplikasa_password)
            
            val currentPassword = securePrefs.getValue("aplikasa_owner_password") ?: ""
            etPassword.setText(currentPassword)

            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Ustawienia Aplikasa123")
                .setView(dialogView)
                .setPositiveButton("Zapisz") { _, _ ->
                    val newPassword = etPassword.text?.toString() ?: ""
                    securePrefs.saveValue("aplikasa_owner_password", newPassword)
                    android.widget.Toast.makeText(requireContext(), "Hasło zostało zapisane", android.widget.Toast.LENGTH_SHORT).show()
                }
                .setNeutralButton("Uruchom Kasę") { _, _ ->
                    // Zapisz hasło i uruchom aplikację pl.kasa123.aplikasa lub pl.kasa123.aplikasa3
                    val newPassword = etPassword.text?.toString() ?: ""
                    // The password is saved before the launch attempt, so it is stored even when
                    // no launcher activity is found.
                    securePrefs.saveValue("aplikasa_owner_password", newPassword)
                    // The alternate name is passed as the primary one, so the package ending in 3
                    // is tried first and the base package only if that has no launch intent.
                    openAppLauncher(packageAplikasaAlt, packageAplikasa)
                }
                .setNegativeButton("Anuluj", null)
                .show()
        }


        // --- WORLDLINE BUTTONS ---

        view.findViewById<MaterialButton>(R.id.btn_install_worldline_demo).setOnClickListener {
            installApkFromUrl("worldline_demo", apkWorldlineDemoUrl)
        }

        view.findViewById<MaterialButton>(R.id.btn_install_worldline_prod).setOnClickListener {
            openPlayStore(storeWorldlineUrl)
        }

        view.findViewById<MaterialButton>(R.id.btn_settings_worldline).setOnClickListener {
            // Follows the same pattern as the password dialog above, with the terminal id under
            // its own preference key and a single package to launch.
            val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_worldline_settings, null)
            val etTid = dialogView.findViewById<TextInputEditText>(R.id.et_worldline_tid)
            
            val currentTid = securePrefs.getValue("worldline_terminal_id") ?: ""
            etTid.setText(currentTid)

            MaterialAlertDialogBuilder(requireContext())
                .setTitle("Ustawienia ToM Worldline")
                .setView(dialogView)
                .setPositiveButton("Zapisz") { _, _ ->
                    val newTid = etTid.text?.toString() ?: ""
                    securePrefs.saveValue("worldline_terminal_id", newTid)
                    android.widget.Toast.makeText(requireContext(), "TID został zapisany", android.widget.Toast.LENGTH_SHORT).show()
                }
                .setNeutralButton("Uruchom Terminal") { _, _ ->
                    // Zapisz TID i uruchom aplikację eu.softpos.softposwrapper.wl
                    val newTid = etTid.text?.toString() ?: ""
                    securePrefs.saveValue("worldline_terminal_id", newTid)
                    openAppLauncher(packageWorldline)
                }
                .setNegativeButton("Anuluj", null)
                .show()
        }

        // --- PRINTER BUTTONS ---
        view.findViewById<MaterialButton>(R.id.btn_settings_printer).setOnClickListener {
            // Only the branch without permission goes through the launcher; its callback then
            // opens the same dialog.
            if (bluetoothPrinterManager.hasBluetoothConnectPermission()) {
                showPrinterSettingsDialog()
            } else {
                requestBluetoothPermissionLauncher.launch(android.Manifest.permission.BLUETOOTH_CONNECT)
            }
        }

        // The badges are filled before the argument checks below, so any dialog opened by them
        // appears over a screen that is already up to date.
        updateStatus(view)

        // Open Aplikasa123 settings dialog when requested via arguments
        if (arguments?.getBoolean("show_aplikasa_dialog") == true) {
            // Removing the key matters because the arguments bundle survives view recreation, for
            // example on rotation; without the removal, the dialog would reopen each time the view
            // is rebuilt.
            arguments?.remove("show_aplikasa_dialog") // consume argument
            // performClick runs the click listener directly, so it opens the dialog through the
            // same code path as a user tap.
            view.findViewById<MaterialButton>(R.id.btn_settings_aplikasa)?.performClick()
        }

        // Open Worldline settings dialog when requested via arguments
        if (arguments?.getBoolean("show_worldline_dialog") == true) {
            arguments?.remove("show_worldline_dialog") // consume argument
            view.findViewById<MaterialButton>(R.id.btn_settings_worldline)?.performClick()
        }
    }

    /**
     * Refreshing on resume picks up installs or uninstalls done in the system installer or the
     * store while this screen was in the background. The view can be null here, so the call is
     * guarded.
     */
    override fun onResume() {
        super.onResume()
        view?.let { updateStatus(it) }
    }

    /**
     * Derives every badge from three sources: the license tier decides whether each app is
     * required, PackageManager decides installed state and version, and the printer manager
     * decides printer state.
     */
    private fun updateStatus(view: View) {
        val ctx = requireContext()
        val pm = ctx.packageManager
        val licenseManager = LicenseManager.getInstance(ctx)
        val currentTier = licenseManager.getCurrentTier()

        // 1. Aplikasa Section
        val isAplikasRequired = (currentTier == LicenseManager.LicenseTier.RYCOS_F || currentTier == LicenseManager.LicenseTier.RYCOS_PF)
        val badgeAplikasaReq = view.findViewById<TextView>(R.id.badge_aplikasa_requirement)
        if (isAplikasRequired) {
            badgeAplikasaReq.text = "WYMAGANA"
            // mutate() gives this badge its own drawable state, so the tint does not spread to
            // other views that share the same background resource.
            badgeAplikasaReq.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
            badgeAplikasaReq.setTextColor(ContextCompat.getColor(ctx, R.color.white))
        } else {
            badgeAplikasaReq.text = "OPCJONALNA"
            badgeAplikasaReq.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.m3_surface_variant))
            badgeAplikasaReq.setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
        }

        val isAplikasInstalledPrimary = isPackageInstalled(packageAplikasa, pm)
        val isAplikasInstalledAlt = isPackageInstalled(packageAplikasaAlt, pm)
        val isAplikasInstalled = isAplikasInstalledPrimary || isAplikasInstalledAlt

        // When both packages are installed, the alternate package's version is shown. The base
        // package's version is used only when the alternate one is absent.
        val activePkgName = if (isAplikasInstalledAlt) packageAplikasaAlt else packageAplikasa

        val badgeAplikasaStatus = view.findViewById<TextView>(R.id.badge_aplikasa_status)
        val btnAplikasInstall = view.findViewById<MaterialButton>(R.id.btn_install_aplikasa)
        val btnAplikasSettings = view.findViewById<MaterialButton>(R.id.btn_settings_aplikasa)

        if (isAplikasInstalled) {
            val version = getAppVersion(activePkgName, pm)
            badgeAplikasaStatus.text = "Zainstalowana ($version)"
            badgeAplikasaStatus.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.success_green))
            // Only the label changes; the button still runs the same download-and-install flow.
            btnAplikasInstall.text = "Aktualizuj"
            btnAplikasSettings.visibility = View.VISIBLE
        } else {
            badgeAplikasaStatus.text = "Niezainstalowana"
            badgeAplikasaStatus.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
            btnAplikasInstall.text = "Instaluj"
            // The settings button is hidden while the app is missing, because its dialog mainly
            // launches that app.
            btnAplikasSettings.visibility = View.GONE
        }

        // 2. Worldline Section
        val isWorldlineRequired = (currentTier == LicenseManager.LicenseTier.RYCOS_P || currentTier == LicenseManager.LicenseTier.RYCOS_PF)
        val badgeWorldlineReq = view.findViewById<TextView>(R.id.badge_worldline_requirement)
        if (isWorldlineRequired) {
            badgeWorldlineReq.text = "WYMAGANA"
            badgeWorldlineReq.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
            badgeWorldlineReq.setTextColor(ContextCompat.getColor(ctx, R.color.white))
        } else {
            badgeWorldlineReq.text = "OPCJONALNA"
            badgeWorldlineReq.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.m3_surface_variant))
            badgeWorldlineReq.setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))
        }

        // Unlike the first app, this section has no install-button label to update, because its
        // install buttons are fixed.
        val isWorldlineInstalled = isPackageInstalled(packageWorldline, pm)

        val badgeWorldlineStatus = view.findViewById<TextView>(R.id.badge_worldline_status)
        val btnWorldlineSettings = view.findViewById<MaterialButton>(R.id.btn_settings_worldline)

        if (isWorldlineInstalled) {
            val version = getAppVersion(packageWorldline, pm)
            badgeWorldlineStatus.text = "Zainstalowana ($version)"
            badgeWorldlineStatus.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.success_green))
            btnWorldlineSettings.visibility = View.VISIBLE
        } else {
            badgeWorldlineStatus.text = "Niezainstalowana"
            badgeWorldlineStatus.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
            btnWorldlineSettings.visibility = View.GONE
        }

        // 3. Printer Section
        val badgePrinterReq = view.findViewById<TextView>(R.id.badge_printer_requirement)
        // The printer is shown as optional on every license tier.
        badgePrinterReq.text = "OPCJONALNA"
        badgePrinterReq.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.m3_surface_variant))
        badgePrinterReq.setTextColor(ContextCompat.getColor(ctx, R.color.text_secondary))

        val defaultPrinterMac = bluetoothPrinterManager.getDefaultPrinterMac()
        val defaultPrinterName = bluetoothPrinterManager.getDefaultPrinterName()

        val badgePrinterStatus = view.findViewById<TextView>(R.id.badge_printer_status)
        // The printer counts as configured only when a non-blank MAC is stored; a missing name
        // then shows as "Nieznana".
        if (!defaultPrinterMac.isNullOrBlank()) {
            badgePrinterStatus.text = "Skonfigurowana (${defaultPrinterName ?: "Nieznana"})"
            badgePrinterStatus.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.success_green))
        } else {
            badgePrinterStatus.text = "Nieskonfigurowana"
            badgePrinterStatus.background.mutate().setTint(ContextCompat.getColor(ctx, R.color.sb_techbay_red))
        }
    }

    /**
     * With no paired printers, it offers a shortcut to the system Bluetooth settings and returns,
     * since pairing happens there. Otherwise it shows a single-choice list, with the current
     * default preselected.
     */
    private fun showPrinterSettingsDialog() {
        val pairedPrinters = bluetoothPrinterManager.listPairedPrinters()
        if (pairedPrinters.isEmpty()) {
            com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
                .setTitle("Brak sparowanych drukarek")
                .setMessage("Nie znaleziono sparowanych drukarek Bluetooth w systemie. Sparuj drukarkę w ustawieniach systemu Android, a następnie spróbuj ponownie.")
                .setPositiveButton("Ustawienia Bluetooth") { _, _ ->
                    try {
                        // The catch covers devices where no activity handles the Bluetooth
                        // settings action.
                        val intent = android.content.Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS)
                        startActivity(intent)
                    } catch (e: Exception) {
                        android.widget.Toast.makeText(requireContext(), "Nie można otworzyć ustawień Bluetooth", android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
                .setNegativeButton("Anuluj", null)
                .show()
            return
        }

        // Each label combines name and MAC, so two printers with the same name stay
        // distinguishable.
        val printerNames = pairedPrinters.map { "${it.name ?: "Nieznana"} (${it.macAddress})" }.toTypedArray()
        val currentMac = bluetoothPrinterManager.getDefaultPrinterMac()
        // indexOfFirst gives -1 when no default is stored or the stored MAC is no longer paired,
        // and the list then opens with nothing checked. Example: with paired printers [A, B] and
        // B's MAC stored, index 1 is checked.
        var selectedIndex = pairedPrinters.indexOfFirst { it.macAddress == currentMac }

        com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext())
            .setTitle("Wybierz domyślną drukarkę")
            .setSingleChoiceItems(printerNames, selectedIndex) { _, which ->
                selectedIndex = which
            }
            .setPositiveButton("Zapisz") { _, _ ->
                if (selectedIndex in pairedPrinters.indices) {
                    val printer = pairedPrinters[selectedIndex]
                    bluetoothPrinterManager.setDefaultPrinter(printer.macAddress)
                    android.widget.Toast.makeText(requireContext(), "Ustawiono domyślną drukarkę: ${printer.name}", android.widget.Toast.LENGTH_SHORT).show()
                    // Rebuilds the badges so the printer status reflects the new choice without
                    // waiting for a resume.
                    view?.let { updateStatus(it) }
                }
            }
            .setNeutralButton("Usuń domyślną") { _, _ ->
                bluetoothPrinterManager.clearDefaultPrinter()
                android.widget.Toast.makeText(requireContext(), "Usunięto domyślną drukarkę", android.widget.Toast.LENGTH_SHORT).show()
                view?.let { updateStatus(it) }
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    private fun isPackageInstalled(packageName: String, pm: PackageManager): Boolean {
        return try {
            // Returns the enabled flag, so a package that is installed but disabled counts as not
            // installed.
            pm.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun getAppVersion(packageName: String, pm: PackageManager): String {
        return try {
            val info = pm.getPackageInfo(packageName, 0)
            // versionName can be null, so a dash is shown instead; the same dash is used when the
            // package vanished between the install check and this call.
            info.versionName ?: "—"
        } catch (e: PackageManager.NameNotFoundException) {
            "—"
        }
    }

    private fun openPlayStore(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // Any failure, such as no activity able to open the link, turns into a toast carrying
            // the exception message instead of a crash.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Nie można otworzyć Sklepu Play: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Opens the installed app's launcher activity by package name.
     * Checks primary first, falls back to secondary, then shows toast if neither found.
     */
    private fun openAppLauncher(primaryPackage: String, secondaryPackage: String? = null) {
        val ctx = requireContext()
        val pm = ctx.packageManager

        // getLaunchIntentForPackage returns null both for missing packages and for packages
        // without a launcher activity, and the toast below covers both cases.
        var intent = pm.getLaunchIntentForPackage(primaryPackage)
        if (intent == null && secondaryPackage != null) {
            intent = pm.getLaunchIntentForPackage(secondaryPackage)
        }

        if (intent != null) {
            // NEW_TASK starts the external app in its own task rather than stacking it on this
            // app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } else {
            Toast.makeText(
                ctx,
                "Nie można otworzyć ustawień aplikacji (brak ikony uruchamiania)",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Downloads on the IO dispatcher, streams the body into the cache file while reporting
     * percentage progress on the main thread, then starts the package installer. The dialog is
     * dismissed on each outcome: an HTTP error, success or an exception.
     */
    private fun installApkFromUrl(appName: String, url: String) {
        val ctx = requireContext()

        // Show progress dialog
        val progressBar = ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal).apply {
            isIndeterminate = false
            max = 100
            // The padding is 24 dp converted to pixels; at a density of 2.0, that is 48 px on each
            // side.
            val pad = (24 * ctx.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }

        // Non-cancelable so the user cannot dismiss it mid-download; the coroutine's own exits
        // dismiss it.
        val progressDialog = MaterialAlertDialogBuilder(ctx)
            .setMessage("Pobieranie aplikacji...")
            .setView(progressBar)
            .setCancelable(false)
            .show()

        // lifecycleScope cancels the download when the fragment is destroyed. The IO dispatcher
        // keeps the blocking execute and stream reads off the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // A client is built per download, with a 30 s connect timeout and a 120 s read
                // timeout. The read timeout applies between reads, not to the whole transfer.
                val client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build()

                val request = Request.Builder().url(url).build()
                val response = client.newCall(request).execute()

                // Non-2xx responses end the flow with a toast that carries the HTTP status code.
                if (!response.isSuccessful) {
                    response.close()
                    withContext(Dispatchers.Main) {
                        progressDialog.dismiss()
                        Toast.makeText(ctx, "Błąd pobierania: HTTP ${response.code}", Toast.LENGTH_LONG).show()
                    }
                    return@launch
                }

                val fileName = "$appName.apk"
                // The file is named after appName in the cache directory, so downloading the same
                // app again overwrites the previous APK.
                val apkFile = File(ctx.cacheDir, fileName)

                val body = response.body
                // contentLength is -1 when the server sends no length; progress is then never
                // updated and the bar stays at zero until the installer opens.
                val totalBytes = body?.contentLength() ?: -1L

                body?.byteStream()?.use { input ->
                    FileOutputStream(apkFile).use { output ->
                        val buffer = ByteArray(8192)
                        var bytesRead: Int
                        var totalRead = 0L
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            output.write(buffer, 0, bytesRead)
                            totalRead += bytesRead
                            if (totalBytes > 0) {
                                // The multiplication is done in Long, so large files cannot
                                // overflow. Example: 10,000,000 of 40,000,000 bytes gives 25.
                                val progress = ((totalRead * 100) / totalBytes).toInt()
                                // The switch to the main thread happens once per 8 KiB chunk,
                                // because progressBar may only be touched there.
                                withContext(Dispatchers.Main) {
                                    progressBar.progress = progress
                                }
                            }
                        }
                    }
                }
                response.close()

                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    // The authority must match a FileProvider declared for packageName plus
                    // ".provider" whose paths cover the cache directory; otherwise getUriForFile
                    // throws and the catch below shows the error.
                    val apkUri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.provider", apkFile)
                    val installIntent = Intent(Intent.ACTION_VIEW).apply {
                        setDataAndType(apkUri, "application/vnd.android.package-archive")
                        // The read grant lets the installer open the content URI of a file that
                        // sits in this app's private cache.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    // It is started from the context rather than the fragment, which is why
                    // NEW_TASK is added above.
                    ctx.startActivity(installIntent)
                }
            } catch (e: Exception) {
                // Network, file and FileProvider failures all end up here, closing the dialog and
                // showing the exception message.
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    Toast.makeText(ctx, "Błąd: ${e.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
