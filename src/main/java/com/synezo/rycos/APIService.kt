/*
 * onCreate builds the shared helpers once per service instance. onStartCommand starts serving on
 * the first call only; on every call it also feeds any bridge result carried by the intent into
 * the matching deferred field, where a suspended route handler is waiting for it. The route
 * handlers set up in apiModule get the service itself and reach its public fields, mutex and
 * deferreds through it. The companion keeps the running flag and start time so status code can
 * read them without a reference to the instance. onDestroy stops the server, the capture server,
 * discovery and background jobs, in reverse of startServing.
 */
package com.synezo.rycos

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.IBinder
import io.ktor.http.HttpStatusCode
import io.ktor.serialization.gson.gson
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.install
import io.ktor.server.auth.Authentication
import io.ktor.server.auth.authenticate
import io.ktor.server.auth.bearer
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.connector
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.sslConnector
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.plugins.contentnegotiation.ContentNegotiation
import io.ktor.server.response.respond
import io.ktor.server.routing.get
import io.ktor.server.routing.localPort
import io.ktor.server.routing.post
import io.ktor.server.routing.RoutingNode
import io.ktor.server.routing.routing
import java.security.KeyStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * The app's background service: a foreground service that runs the local HTTP API (Ktor, Netty) on
 * MainActivity.RYCOS_IP:RYCOS_API_PORT (and HTTPS on RYCOS_API_PORT_LAN for LAN peers when the LAN
 * certificate is available), the raw print capture server, and holds what the route handlers share.
 * Started by MainActivity, LinkActivity and the boot receiver; the bridge activities send their
 * results back to it with ACTION_HANDLE_RESULT / ACTION_HANDLE_SCAN / ACTION_HANDLE_PHOTO_RESULT.
 */
class APIService : Service() {

    /**
     * These lateinit fields are all assigned in onCreate, before any start command can bring up
     * the routes that read them; the private setters keep assignment inside this class.
     */
    lateinit var logManager: LogManager
        private set
    lateinit var securePrefs: SecureSharePreferences
        private set
    lateinit var printJobStorage: PrintJobStorage
        private set
    lateinit var printCaptureServer: PrintCaptureServer
        private set
    lateinit var bluetoothPrinterManager: BluetoothPrinterManager
        private set
    lateinit var fiscalReceiptStorage: FiscalReceiptStorage
        private set
    lateinit var licenseManager: LicenseManager
        private set
    lateinit var deviceUUID: String
        private set

    /** Aplikasa login used by the fiscal routes; they set the owner's name and password per request. */
    val cashierAPI = Cashier("Właściciel", "0000")
    val clientApi = Client()
    val deviceChecker = DeviceChecker()

    /** One payment at a time, whichever payment app it goes to. */
    val paymentMutex = Mutex()

    /** Replaced per payment; completed by ACTION_HANDLE_RESULT (PayBridgeActivity). */
    var lastTransactionResult = CompletableDeferred<String>()
    /** Replaced per scan; completed by ACTION_HANDLE_SCAN (ScanBridgeActivity). */
    var lastScanResult = CompletableDeferred<String?>()
    /** Replaced per photo request; completed by ACTION_HANDLE_PHOTO_RESULT (PhotoBridgeActivity). */
    var lastPhotoResult = CompletableDeferred<String>()
    /** Set by a fiscal route that waits for the receipt Aplikasa prints to the capture server. */
    @Volatile
    var lastCapturedPrintJob: CompletableDeferred<PrintJobInfo>? = null

    /**
     * SupervisorJob means a failed print forward or cleanup job does not cancel the scope or the
     * other jobs in it; the scope is cancelled as a whole in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Null until startServing builds it; a non-null value also marks that serving has already
     * started.
     */
    private var server: EmbeddedServer<NettyApplicationEngine, NettyApplicationEngine.Configuration>? = null

    /**
     * The service is only started, never bound, so binding returns no binder.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Construction order matters: logManager and printJobStorage must exist before
     * PrintCaptureServer, which takes both.
     */
    override fun onCreate() {
        super.onCreate()
        logManager = LogManager(this)
        securePrefs = SecureSharePreferences(this)
        deviceUUID = DeviceIdManager(this).getOrCreateDeviceId(this)
        printJobStorage = PrintJobStorage(this)
        printCaptureServer = PrintCaptureServer(printJobStorage, logManager, AppSettings.getInt("capture.port", 9100))
        fiscalReceiptStorage = FiscalReceiptStorage(this)
        licenseManager = LicenseManager.getInstance(this)
        bluetoothPrinterManager = BluetoothPrinterManager(this)
        NotificationsHelper.createNotificationChannel(this)
    }

    /**
     * startServing runs on every start command but does its work only the first time. After that,
     * the action decides which waiting deferred, if any, receives the extra.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startServing()
        when (intent?.action) {
            // complete does nothing on an already completed deferred, so a second result arriving
            // before the field is replaced is dropped. A missing extra becomes an empty string for
            // payments and photos but stays null for scans.
            ACTION_HANDLE_RESULT -> lastTransactionResult.complete(intent.getStringExtra(EXTRA_RESULT) ?: "")
            ACTION_HANDLE_SCAN -> lastScanResult.complete(intent.getStringExtra(EXTRA_RESULT))
            ACTION_HANDLE_PHOTO_RESULT -> lastPhotoResult.complete(intent.getStringExtra(EXTRA_RESULT) ?: "")
        }
        // With START_STICKY the system recreates a killed service and calls this again with a null
        // intent, which only restarts serving.
        return START_STICKY
    }

    /** Foreground notification, print capture and the HTTP server; once per service life. */
    private fun startServing() {
        if (server != null) return
        // The service moves to the foreground before the slower setup below, and the ongoing
        // notification keeps it there for as long as the HTTP server runs.
        startForeground(NOTIFICATION_ID, NotificationsHelper.buildNotification(this))

        // The handler is set before start() so that no captured job arrives without one. A job
        // whose id has options in pendingJobsOptions is removed from that map and forwarded in the
        // background, and it never reaches the fiscal waiter. Any other job completes
        // lastCapturedPrintJob when a route has set it; otherwise nothing here waits for it.
        printCaptureServer.onPrintJobCaptured = { job ->
            val options = printCaptureServer.pendingJobsOptions.remove(job.jobId)
            if (options == null) {
                lastCapturedPrintJob?.complete(job)
            } else {
                serviceScope.launch { forwardFastPrintJob(job, options) }
            }
        }
        printCaptureServer.start()
        // Cleanup of old jobs runs on the IO scope and does not hold up the server start.
        serviceScope.launch { printJobStorage.cleanupOldJobs() }

        val host = AppSettings.get("api.host", MainActivity.RYCOS_IP)
        val port = AppSettings.getInt("api.port", MainActivity.RYCOS_API_PORT)
        val lanPort = AppSettings.getInt("api.port.lan", MainActivity.RYCOS_API_PORT_LAN)
        // A missing or failing LAN certificate only drops the HTTPS connector; the plain connector
        // and every local route still start.
        val lanKeyStore: KeyStore? = try {
            LanCertManager.getInstance(this).buildInMemoryKeyStore()
        } catch (e: Exception) {
            logManager.log("Service", "LAN HTTPS on port $lanPort not started: ${e.message}")
            null
        }

        // Both connectors bind the same host; routes tell them apart by port through localPort in
        // apiModule. start(wait = false) returns at once, so this start command does not block
        // while the server runs.
        server = embeddedServer(Netty, configure = {
            connector {
                this.host = host
                this.port = port
            }
            if (lanKeyStore != null) {
                // The two lambdas supply the keystore password and the private key password.
                sslConnector(lanKeyStore, LanCertManager.KEY_ALIAS, { CharArray(0) }, { CharArray(0) }) {
                    this.host = host
                    this.port = lanPort
                }
            }
        }) { apiModule() }.start(wait = false)

        if (lanKeyStore != null) {
            // Discovery is announced only when there is both a LAN certificate and a display id
            // from a paired portal.
            PortalClient.getInstance(this).getDisplayId()?.let { displayId ->
                LanDiscoveryService.getInstance(this).start(displayId, lanPort, LanCertManager.getInstance(this).getCertSha256Hex())
            }
        }

        // These are set last, so isRunning and the uptime report only a server that has actually
        // started.
        startedAt = System.currentTimeMillis()
        running = true
        logManager.log("Service", "API service started on $host:$port" + if (lanKeyStore != null) " (LAN HTTPS $lanPort)" else "")
    }

    /**
     * Each route builds a new handler object per call, with the service passed in. ktorApp is
     * handed to the handlers that need the Application itself.
     */
    private fun Application.apiModule() {
        val service = this@APIService
        val ktorApp = this
        val devModeCheck = AuthenticatedWithDevModeCheckHandler(service)

        // HTML escaping is off, so characters such as < and = in receipts and messages are written
        // as they are rather than as unicode escapes.
        install(ContentNegotiation) { gson { disableHtmlEscaping() } }
        // Every bearer token goes through validateBearerToken; only the routes inside the
        // authenticate block below require one.
        install(Authentication) {
            bearer { authenticate { validateBearerToken(it) } }
        }

        routing {
            // Open routes on the plain connector only; LAN peers reach /lan/command below
            localPort(AppSettings.getInt("api.port", MainActivity.RYCOS_API_PORT)) {
                // Health
                get("/ping") { PingHandler(service).handle(this) }
                post("/ping") { handlePingPost(service) }

                // Device
                get("/onDevice/deviceInfo") { handleDeviceInfoGet(this) }
                get("/onDevice/status") { DeviceStatusHandler(service).handle(this) }
                get("/onDevice/power") { handlePower(service, this) }
                get("/onDevice/scan") { handleScan(service, this) }
                post("/onDevice/install") { InstallProdHandler(service).handle(this) }
                post("/onDevice/installdemo") { InstallDemoHandler(service).handle(this) }
                post("/onDevice/selfUpdate") { handleSelfUpdate(service, ktorApp, this) }

                // Portal
                get("/portal/status") { portalStatusRoute(service) }
                post("/portal/status") { portalStatusPost(this) }
                get("/portal/config") { portalConfig(service) }
                get("/portal/ksef-token") { portalKsefTokenGet(this) }
                post("/portal/pair") { portalPair(service) }
                post("/portal/unpair") { portalUnpair(service) }

                // Printer (Bluetooth ESC/POS) and captured print jobs
                get("/printer/status") { handleGetPrinterStatus(service) }
                get("/printer/bluetooth/list") { BluetoothListHandler(service).handle(this) }
                post("/printer/bluetooth/discover") { BluetoothDiscoverHandler(service).handle(this) }
                post("/printer/bluetooth/bond") { bondBluetoothPrinter(service) }
                post("/printer/bluetooth/default") { handleSetDefaultPrinter(service) }
                post("/printer/send") { printerSendRoute(service) }
                get("/printer/jobs") { printerJobsGet(this) }
                get("/printer/jobs/download/{jobId}") { JobDownloadHandler(service).handle(this) }
                post("/printer/jobs/delete/{jobId}") { JobDeleteHandler(service).handle(this) }
                get("/printer/jobs/{jobId}/preview") { printPreview(this) }

                // AI
                post("/ai/query") { AiQueryRoute(service).handle(this) }

                // Chat (switched off)
                get("/chatSB") { respondChatUnavailableGet() }
                post("/chatSB") { respondChatUnavailable() }
                post("/chatSB/clear") { respondChatUnavailableAgain() }

                // Fiscal (Aplikasa 123)
                get("/fiscal/version") { fiscalVersion(this) }
                get("/fiscal/start") { FiscalStartHandler(service).handle(this) }
                get("/fiscal/items") { handleStartAndItems(this) }
                post("/fiscal/setItem") { FiscalSetItemHandler(service).invoke(this) }
                post("/fiscal/getInfo") { FiscalGetInfoHandler(service).invoke(this) }
                post("/fiscal/checkuserVCR") { handleCheckUserVcr(this) }
                post("/fiscal/create") { handleFiscalCreate(service) }
                post("/fiscal/createWithQR") { handleFiscalCreateWithQr(this) }
                // /fiscal/issue gets both the v3 and the v2 pipeline, while /fiscal/fastissue3
                // gets only v3; both are built fresh for each call.
                post("/fiscal/issue") { IssueRouteHandler(service, issueViaAplikasaV3Pipeline(ktorApp), issueViaAplikasaV2Pipeline())(this) }
                post("/fiscal/fastissue3") { FastIssue3RouteHandler(service, issueViaAplikasaV3Pipeline(ktorApp))(this) }
                post("/fiscal/fastissue") { FastIssueHandler(service, ktorApp)(this) }
                post("/fiscal/find") { FindFRRoute(service).handle(this) }
                post("/fiscal/document") { handleFiscalDocument(this) }
                post("/fiscal/createDFR") { CreateDFRRoute(service).handle(this) }
                post("/fiscal/report/period") { handlePeriodReport(this) }
                post("/fiscal/report/daily") { handleDailyReport(this) }
                post("/wkf") { handleWkfPost(this) }
                get("/wkf/ping") { handleWkfPing(this) }

                // Payments (Worldline Tap-on-Mobile)
                post("/pay") { payPost(this) }
                post("/payx") { handlePayx(this) }
                get("/pay/{amt}") { PayRouteHandler(service)(this) }
                get("/pay/eur/{amt}") { payEurGet(this) }

                // Payments (WeldaRia SoftPOS)
                get("/payn/{amt}") { handlePayAmountGet(this) }

                // Payments (PhonePos, Calderex SDK)
                post("/pay/calderex") { handleCalderex(this) }
                post("/payx/calderex") { payxCalderex(this) }
                get("/pay/calderex/{amt}") { payCalderexAmount(this) }
                get("/pay/calderex/eur/{amt}") { payCalderexEurAmount(this) }

                // AI
                post("/ai/image") { handleAiImage(this) }
                post("/ai/photo") { handleAiPhoto(this) }

                // KSeF
                post("/ksef/invoice/send") { handleKsefInvoiceSend(this) }
                post("/ksef/invoice/send-correction") { handleSendCorrection(this) }
                post("/ksef/invoice/status") { handleInvoiceStatus(service) }
                post("/ksef/invoice/upo") { handleUpoRoute(this) }
                post("/ksef/token/check") { handleKsefTokenCheck(this) }
            }

            // Bearer token, then the developer-mode gate
            authenticate {
                // on this route group's pipeline (a plain `intercept` here would bind to the whole Application)
                (this as RoutingNode).intercept(ApplicationCallPipeline.Call) { devModeCheck.invoke(this, it) }

                get("/logs") { SendLogsHandler(service).handle(this) }
                get("/logs/base64") { LogsRouteHandler(service)(this) }
                // This route and the log routes sit outside any localPort, so with a valid token
                // and developer mode they answer on both connectors.
                post("/printer/jobs/print/{jobId}") { forwardPrint(this) }
                // LAN peers, on the TLS connector only
                localPort(AppSettings.getInt("api.port.lan", MainActivity.RYCOS_API_PORT_LAN)) {
                    post("/lan/command") { LanCommandHandler(service).handle(this) }
                }
            }
        }
    }

    /**
     * True when the licence holds [required]. Otherwise answers the call itself (403 with the
     * licence message and the feature's label) and returns false.
     */
    suspend fun checkLicense(call: ApplicationCall, required: LicenseManager.LicenseTier, feature: String): Boolean {
        // A failed refresh is ignored, and the tier check runs against whatever state the manager
        // already holds.
        runCatching { licenseManager.refresh() }
        try {
            licenseManager.requireTier(required)
            return true
        } catch (e: LicenseManager.LicenseException) {
            logManager.log("License", "$feature refused: ${e.message}")
            call.respond(
                HttpStatusCode.Forbidden,
                mapOf(
                    "success" to false,
                    "feature" to feature,
                    "requiredTier" to required.value,
                    "currentTier" to licenseManager.currentTier.value,
                    "error" to e.message,
                )
            )
            // The 403 has already been sent at this point, so a caller that gets false must return
            // without responding again.
            return false
        }
    }

    /**
     * Creates a new service on every call; nothing is cached between requests.
     */
    fun createKsefService(environment: String?): KsefService = KsefService(KsefEnvironment.fromString(environment))

    /** The token given with the request, else the portal's KSeF token for this device (fresh, or the cached one). */
    suspend fun resolveKsefToken(explicit: String?): String? {
        // A non-blank explicit token wins. An unpaired device gets null even if a cached token
        // exists. A failed fetch, or a Success with null data, falls back to the cache, and a
        // blank cache also gives null.
        explicit?.takeIf { it.isNotBlank() }?.let { return it }
        val portal = PortalClient.getInstance(this)
        if (!portal.isPaired) return null
        return (portal.fetchKsefToken() as? PortalResult.Success)?.data
            ?: securePrefs.getValue("portal_ksef_cache")?.takeIf { it.isNotBlank() }
    }

    /**
     * True only when the package exists and is enabled; a disabled install counts as not
     * installed.
     */
    fun isPackageInstalled(packageName: String, pm: PackageManager): Boolean = try {
        pm.getApplicationInfo(packageName, 0).enabled
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun getAppVersion(packageName: String, pm: PackageManager): String = try {
        // Gives a dash both when the package is missing and when it has no versionName.
        pm.getPackageInfo(packageName, 0).versionName ?: "—"
    } catch (e: PackageManager.NameNotFoundException) {
        "—"
    }

    override fun onDestroy() {
        // running is cleared first, so status checks stop reporting uptime while shutdown is in
        // progress.
        running = false
        // Ktor's stop(gracePeriodMillis, timeoutMillis) gives calls in flight 500 ms, then forces
        // the server down after at most 2 s.
        server?.stop(500, 2000)
        server = null
        // The isInitialized guards cover the case where onCreate threw before these fields were
        // set.
        if (::printCaptureServer.isInitialized) printCaptureServer.stop()
        LanDiscoveryService.getInstance(this).stop()
        // Cancels print forwards and cleanup still running; the SupervisorJob does not protect
        // children from this.
        serviceScope.cancel()
        stopForeground(STOP_FOREGROUND_REMOVE)
        if (::logManager.isInitialized) logManager.log("Service", "API service stopped")
        super.onDestroy()
    }

    companion object {
        /**
         * Actions the bridge activities use to hand their results back through onStartCommand;
         * EXTRA_RESULT carries the value.
         */
        const val ACTION_HANDLE_RESULT = "com.synezo.rycos.ACTION_HANDLE_RESULT"
        const val ACTION_HANDLE_SCAN = "com.synezo.rycos.ACTION_HANDLE_SCAN"
        const val ACTION_HANDLE_PHOTO_RESULT = "com.synezo.rycos.ACTION_HANDLE_PHOTO_RESULT"
        const val EXTRA_RESULT = "com.synezo.rycos.EXTRA_RESULT"
        private const val NOTIFICATION_ID = 5897

        /**
         * Kept in the companion so isRunning and the uptime work without a reference to the
         * service; volatile because they are written on the service's thread and read from others.
         */
        @Volatile
        private var running = false

        @Volatile
        private var startedAt = 0L

        fun isRunning(): Boolean = running

        /** Time since the API server started, "1d 02:03:04" / "02:03:04"; "00:00:00" when stopped. */
        fun getFormattedUptime(context: Context): String {
            // Worked example: 93784 s gives days = 1, hours = 26 % 24 = 2, minutes = 1563 % 60 = 3
            // and seconds = 4, so the result is "1d 02:03:04". When stopped, the seconds are 0.
            val seconds = if (running) (System.currentTimeMillis() - startedAt) / 1000 else 0L
            val days = seconds / 86_400
            val hms = "%02d:%02d:%02d".format((seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60)
            return if (days > 0) "${days}d $hms" else hms
        }
    }
}
