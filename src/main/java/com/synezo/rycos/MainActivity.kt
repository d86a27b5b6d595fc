/*
 * Hosts the navigation graph and bottom bar, and lays extra panels over the whole window on the
 * activity's own back stack. On creation it reads the serial and IMEI from managed app
 * restrictions and chains permission requests: notifications, then location, plus drawing over
 * other apps. It restarts APIService when a saved flag says it was running and the device passes
 * the root and developer-mode checks. startapiservice and stopapiservice keep that flag,
 * isServiceRunning and serviceStartTime in step. Camera requests from CameraBridge pass through
 * currentCameraRequest and imageUri to the camera launcher and then to AIService, and each
 * request's deferred is completed with a result or an Error string.
 */
package com.synezo.rycos

import android.app.AppOpsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.RestrictionsManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.StrictMode
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Set in onCreate from the serialno restriction, or a fixed test value when that key is absent.
 */
var serial_device: String? = null
/**
 * Set in onCreate from the IMEI restriction, or a fixed test value when that key is absent.
 */
var imei_device: String? = null
/**
 * Key of the boolean in SecureSharePreferences: startapiservice saves true, stopapiservice saves
 * false, and onCreate reads it to decide whether to restart the service.
 */
const val RESTART_SERVICE = "restart_service"

class MainActivity : AppCompatActivity(), DiagnosticFragment.DiagnosticFragmentListener,
    PortalPairingFragment.PairingListener, ServiceEnabledFragment.ServiceEnabledListener,
    ServiceErrorFragment.ServiceErrorListener, ServiceCloseFragment.ServiceCloseListener,
    ChatFragment.ChatFragmentListener {

    private lateinit var deviceChecker: DeviceChecker
    private var isServiceRunningSecureSharePreferences = false
    var isServiceRunning = false
    /**
     * Wall-clock milliseconds when the service was started, or 0 after a stop.
     * ServiceEnabledFragment receives this value when it attaches.
     */
    private var serviceStartTime = 0L

    private val handler = Handler(Looper.getMainLooper())

    /**
     * The settings screen returns nothing useful, so the callback checks canDrawOverlays again and
     * warns if the permission is still missing.
     */
    private val drawOverlayPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(
                    this,
                    "Aplikacja wymaga uprawnienia do rysowania nad innymi aplikacjami, aby działać poprawnie.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

    /**
     * The photo counts only if both a URI and a pending request exist. Otherwise any pending
     * request gets an error, is cleared, and the temporary image is deleted.
     */
    private val takePictureLauncher =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
                if (success && imageUri != null && currentCameraRequest != null) {
                    handleCameraResult(imageUri!!)
                } else {
                    currentCameraRequest?.resultDeferred?.complete("Error: Camera cancelled or failed")
                    currentCameraRequest = null
                    imageUri?.let { contentResolver.delete(it, null, null) }
                }
        }

    /**
     * The request waiting between the camera launch and its result. Every path that completes it
     * also clears it, so each request is answered once.
     */
    var currentCameraRequest: CameraRequest? = null

    private var imageUri: Uri? = null
    private var lastClickTime: Long = 0
    private var versionClickCount: Int = 0
    private val requiredClicks: Int = 5

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, so panels restored after a recreation get their listener too.
        supportFragmentManager.addFragmentOnAttachListener { _, fragment -> attachPanelListener(fragment) }
        super.onCreate(savedInstanceState)

        var deviceNotSafe = false

        deviceChecker = DeviceChecker()

        // Either a rooted device or developer mode marks the device as unfit. Below, that leads to
        // stopping the service instead of restarting it.
        if (deviceChecker.isDeviceRooted() || deviceChecker.isDeveloperModeEnabled(this.contentResolver)) {
            deviceNotSafe = true
        }

        // for Debugging...
        if (BuildConfig.DEBUG) {
            deviceNotSafe = false
        }

        // Permit all operations on the main thread
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)

        val myRestrictionsMgr = getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
        val appRestrictions: Bundle = myRestrictionsMgr.applicationRestrictions
        // getString returns String?, and toString on it turns that into a non-null String.
        serial_device = if(appRestrictions.containsKey("serialno")) appRestrictions.getString("serialno").toString() else "TEST_SERIALNO"
        imei_device = if(appRestrictions.containsKey("IMEI")) appRestrictions.getString("IMEI").toString() else "TEST_IMEI"

        DWUtilities.CreateDWProfile(this)

        checkAndRequestNotificationPermission()
        // While the notification request is pending, its result callback asks for location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.POST_NOTIFICATIONS
            ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        ) {
            checkAndRequestLocationPermissions()
        }
        setupCameraBridge()

        // Must come before findFragmentById, because the NavHostFragment comes from this layout.
        setContentView(R.layout.activity_main)

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHostFragment.navController
        
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        bottomNav.setupWithNavController(navController)

        // The shell is hidden while a panel (showPanel) covers it, so it takes no touches.
        supportFragmentManager.addOnBackStackChangedListener {
            // In this activity only showPanel adds entries to this back stack. Navigation inside
            // the NavHostFragment uses its own fragment manager and does not change this count.
            findViewById<View>(R.id.main_container).visibility =
                if (supportFragmentManager.backStackEntryCount > 0) View.INVISIBLE else View.VISIBLE
        }


        val portalClient = PortalClient.getInstance(this)
        // If not paired, the graph opens at the gateway screen instead of its start destination.
        if (!portalClient.isPaired()) {
            // Redirect to Gateway/Activation screen
            navController.navigate(R.id.navigation_gateway)
        }

        // Register installation on portal
        lifecycleScope.launch {
            try {
                portalClient.registerInstallationIfNeeded()
            } catch (e: Exception) {
                // Registration errors are ignored
            }
        }

        // The listener is also called at once for the current destination, so the gateway redirect
        // above already hides the header and bottom bar.
        navController.addOnDestinationChangedListener { _, destination, _ ->
            val appHeader = findViewById<View>(R.id.appHeader)
            if (destination.id == R.id.navigation_onboarding || destination.id == R.id.navigation_gateway) {
                appHeader?.visibility = View.GONE
                bottomNav.visibility = View.GONE
            } else {
                appHeader?.visibility = View.VISIBLE
                bottomNav.visibility = View.VISIBLE
            }
        }

        val secureSharePreferences = SecureSharePreferences(this)
        isServiceRunningSecureSharePreferences = secureSharePreferences.getBooleanValue(RESTART_SERVICE, false)

        if (deviceNotSafe) {
            // Also saves the flag as false, so later launches do not restart the service until it
            // is started again.
            stopapiservice()
            Toast.makeText(
                this,
                "Urządzenie nie spełnia wymogów bezpieczeństwa.",
                Toast.LENGTH_LONG
            ).show()
        }
        else {
            if (isServiceRunningSecureSharePreferences) {
                // Posted, so the start runs after onCreate has returned.
                handler.post {
                    if (!APIService.isRunning()) {
                        try {
                            startapiservice()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

                // After 3000 ms, the running flag and start time are updated only if APIService
                // reports that it is running.
                handler.postDelayed({
                    if (APIService.isRunning()) {
                        serviceStartTime = System.currentTimeMillis()
                        isServiceRunning = true
                    }
                }, 3000)
            }
            
            // Initialize DeviceIdManager to generate display ID
            val deviceIdManager = DeviceIdManager(this)
            deviceIdManager.getOrCreateDisplayId(this)
        }
    }

    /**
     * From API 33 the notification permission must be requested at runtime. Below that it is
     * granted at install, so only the overlay check runs.
     */
    private fun checkAndRequestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) != android.content.pm.PackageManager.PERMISSION_GRANTED
            ) {
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }
        // If API < 33, no need to request permission

        // Also check/request Draw Over Apps permission
        checkAndRequestDrawOverlayPermission()
    }

    /**
     * Registered as a property, so registration happens while the activity is being constructed,
     * before it is started, as registerForActivityResult requires. Location is requested next
     * whether or not notifications were granted.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            // Result is ignored
            checkAndRequestLocationPermissions()
        }

    // ==================== LOCATION PERMISSIONS ====================

    private fun checkAndRequestLocationPermissions() {
        val fineLocation = ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED
        val coarseLocation = ContextCompat.checkSelfPermission(
            this, android.Manifest.permission.ACCESS_COARSE_LOCATION
        ) == android.content.pm.PackageManager.PERMISSION_GRANTED

        // Either location grant is enough, so the dialog appears only when neither is held.
        if (!fineLocation && !coarseLocation) {
            locationPermissionLauncher.launch(
                arrayOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }
    }

    /**
     * The outcome is only logged, and nothing else depends on it.
     */
    private val locationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val fineGranted = permissions[android.Manifest.permission.ACCESS_FINE_LOCATION] ?: false
            val coarseGranted = permissions[android.Manifest.permission.ACCESS_COARSE_LOCATION] ?: false
            if (!fineGranted && !coarseGranted) {
                Log.w("MainActivity", "Location permission denied")
            } else {
                Log.i("MainActivity", "Location permission granted")
            }
        }

    // ==================== CHAT NOTIFICATION RECEIVER ====================

    /**
     * Receiver for chat notification broadcasts.
     * Navigates to the Help fragment when a chat message arrives.
     */
    private val chatReceiver = object : BroadcastReceiver() {
        // Broadcasts without a from_device extra are ignored. A missing message_text becomes an
        // empty string.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "com.synezo.rycos.OPEN_CHAT") {
                val fromDevice = intent.getStringExtra("from_device") ?: return
                val messageText = intent.getStringExtra("message_text") ?: ""
                Log.i("MainActivity", "ChatReceiver: nowa wiadomość od $fromDevice")
                openChatFromNotification(fromDevice, messageText)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter("com.synezo.rycos.OPEN_CHAT")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED (API 33 and up) keeps broadcasts from other apps from reaching
            // this receiver.
            registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(chatReceiver, filter)
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // unregisterReceiver throws if the receiver is not registered, for example when
            // onStart never completed, so the exception is ignored.
            unregisterReceiver(chatReceiver)
        } catch (_: Exception) {}
    }

    /**
     * Navigate to Help fragment when a chat notification arrives.
     */
    fun openChatFromNotification(from: String, text: String) {
        // Posted to the main looper, so a call from any thread is safe for navigation. The check
        // drops the call if the activity is closing by the time it runs.
        handler.post {
            if (isFinishing || isDestroyed) return@post
            
            val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
            navHostFragment?.let {
                val navController = it.navController
                navController.navigate(R.id.navigation_help)
            }
        }
    }

    private fun checkAndRequestDrawOverlayPermission(): Boolean {
        if (Settings.canDrawOverlays(this)) {
            return true
        } else {
            // When the system blocks restricted settings, the overlay settings screen cannot grant
            // the permission, so the user is sent to the app details page instead.
            if (!isRestrictedSettingsAllowed()) {
                showRestrictedSettingsDialog()
                return false
            }

            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName")
            )
            drawOverlayPermissionLauncher.launch(intent)
            return false
        }
    }

    private fun isRestrictedSettingsAllowed(): Boolean {
        // Restricted settings exist only from API 33, so older versions always continue to the
        // overlay settings screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        try {
            val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            val mode = appOps.unsafeCheckOpNoThrow(
                "android:access_restricted_settings",
                packageManager.getApplicationInfo(packageName, 0).uid,
                packageName
            )
            return mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            // If the app op cannot be queried, the overlay settings screen is tried anyway.
            return true
        }
    }

    private fun showRestrictedSettingsDialog() {
        AlertDialog.Builder(this)
            .setTitle("Ograniczone ustawienia")
            .setMessage("System Android zablokował możliwość włączenia tej funkcji dla aplikacji zainstalowanej z pliku APK.\n\nAby to naprawić:\n1. Kliknij 'Otwórz ustawienia' poniżej.\n2. W szczegółach aplikacji kliknij ikonę trzech kropek w prawym górnym rogu.\n3. Wybierz 'Zezwól na ograniczone ustawienia'.\n4. Wróć do aplikacji i spróbuj ponownie.")
            .setPositiveButton("Otwórz ustawienia") { _, _ ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", packageName, null)
                startActivity(intent)
            }
            .setNegativeButton("Anuluj", null)
            .show()
    }

    /**
     * Asks for the screen lock (PIN, pattern or password only, no biometrics) and runs onSuccess
     * on the main thread only after it succeeds. Cancel and errors show a toast and skip
     * onSuccess.
     */
    fun requestKeyguardAuthentication(onSuccess: () -> Unit) {
        val executor = ContextCompat.getMainExecutor(this)
        val biometricPrompt = BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    Toast.makeText(applicationContext, "Autoryzacja anulowana: $errString", Toast.LENGTH_SHORT).show()
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    onSuccess()
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()
                    Toast.makeText(applicationContext, "Autoryzacja nieudana", Toast.LENGTH_SHORT).show()
                }
            })

        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("Wymagana autoryzacja")
            .setSubtitle("Potwierdź swoją blokadę ekranu, aby kontynuować")
            .setAllowedAuthenticators(
                androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
            .build()

        biometricPrompt.authenticate(promptInfo)
    }

    // ==================== PANELS OUTSIDE THE NAV GRAPH ====================

    /**
     * Taps on the version line (HomeFragment): [requiredClicks] taps, each within a second of the
     * previous one, open the diagnostic screen.
     */
    fun onVersionClicked() {
        val now = System.currentTimeMillis()
        // Example: taps at 0, 400, 900, 1300 and 1700 ms count 1 to 5 and open the panel. A gap of
        // 1000 ms or more restarts the count at 1, and opening resets it to 0.
        versionClickCount = if (now - lastClickTime < 1000) versionClickCount + 1 else 1
        lastClickTime = now
        if (versionClickCount >= requiredClicks) {
            versionClickCount = 0
            showPanel(DiagnosticFragment())
        }
    }

    /**
     * Shows a fragment over the whole shell, on the activity's back stack: back, or the panel's
     * own close, returns to the shell. As primary navigation fragment it takes back presses from
     * the NavHostFragment while shown.
     */
    fun showPanel(fragment: Fragment) {
        // Added over android.R.id.content, which covers the whole window, so the panel sits above
        // main_container. The back-stack listener in onCreate hides main_container while the panel
        // is shown.
        supportFragmentManager.beginTransaction()
            .add(android.R.id.content, fragment)
            .setPrimaryNavigationFragment(fragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Listeners are not saved with fragment state, so they are set on every attach, including
     * fragments restored after recreation. ServiceEnabledFragment gets the start time as it stands
     * when the fragment attaches.
     */
    private fun attachPanelListener(fragment: Fragment) {
        when (fragment) {
            is DiagnosticFragment -> fragment.setListener(this)
            is PortalPairingFragment -> fragment.pairingListener = this
            is ServiceEnabledFragment -> {
                fragment.setListener(this)
                fragment.setServiceStartTime(serviceStartTime)
            }
            is ServiceErrorFragment -> fragment.setListener(this)
            is ServiceCloseFragment -> fragment.setListener(this)
            is ChatFragment -> fragment.listener = this
        }
    }

    private fun closePanel() {
        // Pops the top panel. The pop is asynchronous, and the back-stack listener shows the shell
        // again once no entries remain.
        supportFragmentManager.popBackStack()
    }

    override fun onHideAppFromDiagnostic() = onHideApp()

    override fun onOpenPortalPairing() = showPanel(PortalPairingFragment.newInstance())

    override fun onPairingSuccess(companyId: String, appType: String) = closePanel()

    override fun onPairingCancelled() = closePanel()

    /** Like HomeFragment's hide: only this activity finishes; the service keeps running. */
    override fun onHideApp() {
        Toast.makeText(this, "Aplikacja została ukryta i działa w tle", Toast.LENGTH_SHORT).show()
        finish()
    }

    override fun onStopServiceClicked() {
        // Clears the saved flag as well, so the service is not restarted on the next launch.
        stopapiservice()
        closePanel()
    }

    override fun onLicenseScreenClicked() {
        // Closes the diagnostic panel first, so the license screen inside the nav host is visible
        // instead of covered.
        closePanel()
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment)
            ?.navController?.navigate(R.id.navigation_license)
    }

    override fun onChatClicked() = showPanel(ChatFragment())

    override fun onChatBackClicked() = closePanel()

    override fun onRetryClicked() {
        closePanel()
        startapiservice()
    }

    fun startapiservice() {
        val secureSharePreferences = SecureSharePreferences(this)
        // The flag is saved before the service starts, so a later onCreate restarts it even if
        // this process ends.
        secureSharePreferences.saveBooleanValue(RESTART_SERVICE, true)

        val serviceIntent = Intent(this, APIService::class.java)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        }
        startForegroundService(serviceIntent)

        // Set right away, without waiting for APIService to report that it is running.
        isServiceRunning = true
        serviceStartTime = System.currentTimeMillis()
    }

    fun stopapiservice() {
        val secureSharePreferences = SecureSharePreferences(this)
        secureSharePreferences.saveBooleanValue(RESTART_SERVICE, false)

        val intent = Intent(this, APIService::class.java)
        stopService(intent)

        isServiceRunning = false
        serviceStartTime = 0
    }

    private fun setupCameraBridge() {
        // The collector lives as long as lifecycleScope and stops when the activity is destroyed.
        lifecycleScope.launch {
            val logger = LogManager(this@MainActivity)
            logger.log("Debug", "MainActivity observing CameraBridge requests")
            // Each new request replaces currentCameraRequest and launches the camera.
            CameraBridge.requests.collect { request ->
                LogManager(this@MainActivity).log("Debug", "Received Camera Request: ${request.prompt}")
                currentCameraRequest = request
                createImageFileAndLaunchCamera()
            }
        }
    }

    internal fun createImageFileAndLaunchCamera() {
        try {
            // createTempFile picks a unique IMG_…jpg name in cacheDir, so photos never overwrite
            // each other.
            val photoFile = File.createTempFile(
                "IMG_",
                ".jpg",
                cacheDir
            )
            // The authority must match a FileProvider declared for this package. If it does not,
            // getUriForFile throws, and the catch below answers the request with an error.
            imageUri = FileProvider.getUriForFile(
                this,
                "${packageName}.provider",
                photoFile
            )
            imageUri?.let { takePictureLauncher.launch(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            // The caller waiting on the deferred gets an Error string instead of hanging, and the
            // request is cleared.
            currentCameraRequest?.resultDeferred?.complete("Error launching camera: ${e.message}")
            currentCameraRequest = null
        }
    }

    private fun handleCameraResult(uri: Uri) {
        Toast.makeText(this, "Zdjęcie zrobione. Analizowanie...", Toast.LENGTH_SHORT).show()
        
        // Opening the stream and the analysis block, so they run on IO. Every path completes the
        // deferred with a string, errors prefixed "Error". The request is taken and cleared on the
        // main thread first, and the finally block deletes the photo.
        val request = currentCameraRequest
        currentCameraRequest = null
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val inputStream = contentResolver.openInputStream(uri)
                if (inputStream != null) {
                    val prompt = request?.prompt
                    val aiService = AIService()
                    val result = aiService.analyzeImage(inputStream, prompt)
                    request?.resultDeferred?.complete(result)
                } else {
                    request?.resultDeferred?.complete("Error: Failed to open photo stream")
                }
            } catch (e: Exception) {
                request?.resultDeferred?.complete("Error during AI analysis: ${e.message}")
            } finally {
                // Runs after the stream has been read or has failed, so the temporary photo is
                // removed on every path.
                contentResolver.delete(uri, null, null)
            }
        }
    }

    companion object {
        const val IP_APLIKASA123_TCP = "0.0.0.0"
        const val PORT_APLIKASA123_TCP = 8888
        const val PACKAGE_APLIKASA123_V2 = "pl.kasa123.aplikasa"
        const val PACKAGE_APLIKASA123_V3 = "pl.kasa123.aplikasa3"
        const val RYCOS_IP = "0.0.0.0"
        const val RYCOS_API_PORT_LAN = 5898
        const val RYCOS_API_PORT = 5897
    }
}
