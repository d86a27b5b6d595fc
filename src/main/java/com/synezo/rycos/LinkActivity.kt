/*
 * Handles a launch by link. readAppLink reads cmd, idb, vid and a Base64 JSON payload pld from the
 * link URI, or uses a built-in demo payment when there is no URI, and onCreate dispatches on cmd
 * to one handler. Handlers start another app or service, send broadcasts, post JSON to a local
 * fiscal endpoint, or build a result that makeNetworkRequest posts Base64-encoded with vid to the
 * payload's cb URL. Payment results return through the launcher into handleTransactionResponse,
 * and scan results return through onNewIntent or the scan timer. Most paths end in gotoEnd, and
 * showError schedules the same end after 10 s.
 */
package com.synezo.rycos

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.RestrictionsManager
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import io.weldaria.sdk.Environments
import io.weldaria.sdk.WeldaRia
import io.weldaria.sdk.utils.PaymentText
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.enums.UIPosition
import io.weldaria.sdk.utils.listeners.PurchaseListener
import java.io.IOException
import java.time.LocalDateTime
import java.util.Base64
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Lives for one link launch: the dispatched handler fills the shared fields, and the asynchronous
 * result paths (activity result, new intent, timer, network coroutine) read them back later.
 */
class LinkActivity : AppCompatActivity() {

    /**
     * The result objects are made by parsing a small JSON seed with Gson and are then filled field
     * by field before being Base64-encoded for the callback.
     */
    private lateinit var returnTOM: RetTom
    private lateinit var snidret: RetSNID
    private lateinit var scanret: RetScan
    /**
     * Holds the decoded payload JSON and stays uninitialized when the link's pld is not valid
     * Base64, which onCreate checks before dispatching.
     */
    private lateinit var pld: String
    /**
     * Sent unchanged as the vid field of every callback body; it comes from the link, or from a
     * string resource on the demo path.
     */
    private lateinit var vid: String
    private var cmd = ""
    private var idb = ""
    private var errorInApp = ""
    /**
     * Set from the payload's cb by the TOM, SNID and scan paths, and used as the POST target by
     * makeNetworkRequest.
     */
    private var callbackURL = ""
    /**
     * Payment id kept from the TOM payload so handleTransactionResponse can echo it back.
     */
    private var idp = ""
    /**
     * When true, the client receipt text is attached to a successful payment result.
     */
    private  var receiptBoolean : Boolean = false
    /**
     * Scan timeout in milliseconds, given to CountDownTimer; handleScanCommand resets it before
     * each start.
     */
    private  var counterT : Long = 14500
    /**
     * Kept so that onNewIntent can cancel the timeout once a scan arrives.
     */
    private var scanTimer: CountDownTimer? = null

    private var logManager: LogManager? = null

    val client = OkHttpClient()
    /**
     * Device ANDROID_ID, read in onCreate and passed to each saveInDb call.
     */
    var mId = ""
    /**
     * Creation time in epoch milliseconds as text, passed to saveInDb with every entry of this
     * launch.
     */
    var timeInApp = ""

    /**
     * Order matters. The result launcher is registered during onCreate, as the Activity Result API
     * requires. mId and timeInApp are set before readAppLink, which logs with them. Dispatch runs
     * only when pld decoded. PAY and TOM share one handler, and any other cmd, including a missing
     * one read as the text "null", goes to handleUnknownCommand.
     */
    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_link)

        logManager = LogManager(applicationContext)
        setupWindow()
        LogManager(applicationContext)

        // A missing result Intent is replaced by an empty one, so handleTransactionResponse still
        // runs and reports a failure-shaped result to the callback.
        val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val intent = result.data ?: Intent()
            intent?.let {
                handleTransactionResponse(it)
            }
        }


        // Reading ANDROID_ID is what the HardwareIds lint suppression on onCreate covers.
        mId = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)

        val timestamp = System.currentTimeMillis()
        timeInApp = timestamp.toString()

        readAppLink(intent)
        // In this case readAppLink has already shown the decode error and scheduled the finish.
        if (!::pld.isInitialized) return
        when (cmd) {
            "RUNA123" -> handleRUNA123Command()
            "RUNAPI" -> handleRUNAPICommand()
            "UNLOCK" -> handleUnlockCommand()
            "BAR" -> handleBarCommand()
            "PAY" -> handleTomCommand(launcher)
            "TOM" -> handleTomCommand(launcher)
            "SCAN" -> handleScanCommand()
            "SNID" -> handleSnidCommand()
            "TEST" -> handleTESTCommand()
            "VFCR" -> handleVFCRCommand()
            "SETUPNEARPAY" -> handleSNPCommand()
            else -> handleUnknownCommand()
        }
        if (errorInApp.length > 0) showError()
    }

    /**
     * Action and extra strings for the scanner soft-trigger broadcast and for the stand unlock
     * broadcast.
     */
    companion object {
        const val DATAWEDGE_ACTION = "com.symbol.datawedge.api.ACTION"
        const val DATAWEDGE_START_SOFT_SCAN = "START_SCANNING"
        const val DATAWEDGE_SOFT_SCAN = "com.symbol.datawedge.api.SOFT_SCAN_TRIGGER"
        const val TEST_TOM =
        """{
                |"idp":"idp-demo-tom",
                |"reference":"reference-2024-07-01 12:12",
                |"amt":1309,
                |"cb":"https://callback.example/listen_pay.php",
                |"receiptBoolean": true
                }"""
        const val ZEBRA_STAND_UNLOCK_ACTION = "com.zebra.intent.posstand.unlock"
    }

    /**
     * Starts another app by its explicit package and activity name in a new task. If it cannot be
     * started, a short toast is shown; this task is closed either way.
     */
    private fun handleRUNA123Command() {
        val intent = Intent().apply {
            setClassName("pl.kasa123.aplikasa", "pl.kasa123.apl.aplikacja.AktywnoscGlowna")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Nie można otworzyć aplikacji", Toast.LENGTH_SHORT).show()
        }
        gotoEnd()
    }

    private fun handleRUNAPICommand() {
        // start api service
        SecureSharePreferences(this).saveBooleanValue(RESTART_SERVICE, true)

        // If the service is already running, only a toast is shown; otherwise it is started as a
        // foreground service. finish() closes just this activity, not the task's activities as
        // gotoEnd does.
        if (APIService.isRunning()) {
            Toast.makeText(this, R.string.running_service, Toast.LENGTH_SHORT).show()
        } else {
            val serviceIntent = Intent(this, APIService::class.java)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                }
                    startForegroundService(serviceIntent)
            Toast.makeText(this, R.string.starting_service, Toast.LENGTH_SHORT).show()
        }
        finish()
        }

    /**
     * Runs a sandbox card purchase of 100 through near_pay_setup on lifecycleScope, toasts the
     * outcome text, waits 6 s, then closes. Leaving the activity earlier cancels this coroutine.
     */
    private fun handleSNPCommand() {
        lifecycleScope.launch {
            val deferred = near_pay_setup(100)
            val result = deferred.await()
            Toast.makeText(this@LinkActivity,  "Result of setup WeldaRia " + result, Toast.LENGTH_SHORT).show()
            delay(6000)
            gotoEnd()
        }
    }

    /**
     * Link check: shows a toast, holds the calling thread for 5.5 s with delayMs, then closes.
     */
    private fun handleTESTCommand() {
        Toast.makeText(
            applicationContext,  "APPLINK is working " , Toast.LENGTH_LONG
        ).show()
        delayMs(5500)
        gotoEnd()
    }

    /**
     * Scanner results come back as a new intent to this running activity. The timer is cancelled
     * first so that its timeout does not post a second result. An intent without the data extra is
     * reported as a scanner failure.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        scanTimer?.cancel()
        val decodedData =
            intent.getStringExtra(resources.getString(R.string.datawedge_intent_key_data))
        if (decodedData != null) {
            sendScanResult("success", decodedData.toString(), "")
        } else {
            sendScanResult("failure", "", "Scanner internal error ")
        }
    }

    /**
     * Draws edge to edge and hides the status and navigation bars; a swipe shows them for a short
     * time.
     */
    fun setupWindow() {
        // Ustaw pełnoekranowy tryb
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController =
            WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    // read app links
    fun readAppLink(intent: Intent) {
        // A missing query parameter becomes the text "null" through toString(). pld is standard
        // Base64 of JSON, e.g. eyJhIjoxfQ== decodes to {"a":1}. A decode error
        // (IllegalArgumentException, a RuntimeException) shows an error and returns with pld
        // unset.
        val appLinkData: Uri? = intent.data
        if (appLinkData != null) {
            cmd = appLinkData.getQueryParameter("cmd").toString()
            idb = appLinkData.getQueryParameter("idb").toString()
            vid = appLinkData.getQueryParameter("vid").toString()
            val pld64 = appLinkData.getQueryParameter("pld").toString()
            try {
                pld = String(Base64.getDecoder().decode(pld64))
            } catch (e: java.lang.RuntimeException) {
                showError("Incorrect payload encoded data")
                return
            }
            saveInDb(mId, cmd + "-" + pld, "in", timeInApp)
        } else {
            // Without link data the activity runs a demo payment: cmd TOM with a built-in payload
            // whose callback URL comes from AppSettings with a default. trimMargin strips the
            // leading whitespace and the '|' from each line.
            cmd = "TOM"
            vid = getString(R.string.vid_jwt_kp)
            pld = """{
                |"idp":"idp-demo-tom",
                |"reference":"reference-2024-07-01 12:12",
                |"amt":1309,
                |"cb":"${AppSettings.get("link.demo.callback.url", "https://callback.example/listen_pay.php")}",
                |"receiptBoolean": true
                }""".trimMargin()
            saveInDb(mId, cmd + "->" + pld, "in", timeInApp)
        }
    }
    private fun handleTomCommand(launcher: ActivityResultLauncher<Intent>) {
        if (isTomInstalled()) {
            val gson = Gson()
            try {
                val incPaymentTom = gson.fromJson(pld, PayloadTom::class.java)
                callbackURL = incPaymentTom.cb.toString()
                idp = incPaymentTom.idp.toString()
                receiptBoolean = incPaymentTom.receiptB
                var paycurrency = "PLN"
                if (incPaymentTom.cb!!.contains("thecloud") ) paycurrency = "EUR"
                // Store received data in TOMRequest
                val tomRequest = TOMRequest().apply {
                    reference = incPaymentTom.reference
                    requestedAmount = incPaymentTom.amt!!
                    currency = paycurrency
                }

                // Convert TOMRequest to JSON string
                val trjson = gson.toJson(tomRequest).toString()
                val session = UUID.randomUUID().toString()

                // Create Intent for payment processing
                val wpiIntent = Intent("com.worldline.payment.action.PROCESS_TRANSACTION").apply {
                    flags += Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    putExtra("WPI_SERVICE_TYPE", "WPI_SVC_PAYMENT")
                    putExtra("WPI_REQUEST", trjson)
                    putExtra("WPI_SESSION_ID", session)
                    putExtra("WPI_VERSION", "2.2")
                }

                // Launch the payment intent
                launcher.launch(wpiIntent)

            } catch (e: JsonSyntaxException) {
                showError("Error - wrong payload")
            } catch (e: NullPointerException) {
                showError("Error - wrong payload")
            }

        } else {
            showError("ToM app isn't installed")
        }
    }
    /**
     * Creates the scanner profile, waits 500 ms, and then starts the timeout timer, which also
     * fires the soft scan. The result arrives through onNewIntent or through the timer's onFinish.
     */
    private fun handleScanCommand() {
        if (isDataWedgeInstalled()) {
            DWLinkUtils.CreateDWProfile(this)
            delayMs(500)
            counterT=14500
            startScanTimer()
        } else {
            showError("ZEBRA scanner isn't installed")
        }
    }

    /**
     * Takes the serial from the managed restriction "serialno", or else from a string resource. It
     * builds a RetSNID by parsing {"serialNo":"<sn>"}, e.g. sn ABC1 gives {"serialNo":"ABC1"}. It
     * then adds the device id, the payload idp, Success and the current local time, and posts the
     * result Base64-encoded to the payload's cb.
     */
    private fun handleSnidCommand() {
        val myRestrictionsMgr = getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
        val appRestrictions = myRestrictionsMgr.applicationRestrictions
        var sn: String
        if (appRestrictions.containsKey("serialno")) {
            sn = appRestrictions.getString("serialno").toString()
        } else {
            sn = resources.getString(R.string.serial_empty)
        }
        val gson = Gson()
        val payloadS = gson.fromJson(pld, PayloadSnid::class.java)
        val current = LocalDateTime.now()
        val snimJson =  """{"serialNo":"""+"\""+sn+"\""+"}"
        snidret = gson.fromJson(snimJson, RetSNID::class.java)
        snidret.androidID = mId
        snidret.idp = payloadS.idp
        snidret.result = "Success"
        snidret.timestamp = current.toString()
        val encodedJsonString = Base64.getEncoder().encodeToString(gson.toJson(snidret).toByteArray())
        callbackURL = payloadS.cb.toString()
        makeNetworkRequest(callbackURL, vid, encodedJsonString)
    }

    /**
     * Broadcasts the stand unlock action with this package as token owner and a 20 second timeout,
     * then closes without waiting for any reply.
     */
    private fun handleUnlockCommand() {
        val timeoutSec = 20
        val unlockIntent = Intent()
        unlockIntent.action = ZEBRA_STAND_UNLOCK_ACTION
        unlockIntent.putExtra("TokenOwnerPackageName", packageName)
        unlockIntent.putExtra("timeoutSec", timeoutSec)
        sendBroadcast(unlockIntent)
        gotoEnd()
    }
    /**
     * Sends the decoded payload unchanged as the body of a POST to the local fiscal/create
     * endpoint, on the port from AppSettings with the MainActivity default. The call runs on the
     * IO dispatcher because execute() blocks, and every outcome ends in gotoEnd.
     */
    private fun handleVFCRCommand() {
        val jsonin = pld
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val requestBody = jsonin.toRequestBody(
                    "application/json; charset=utf-8".toMediaType()
                )
                val request = Request.Builder()
                    .url("http://127.0.0.1:${AppSettings.getInt("api.port", MainActivity.RYCOS_API_PORT)}/fiscal/create")
                    .post(requestBody)
                    .build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        showError("Network request failed")
                        gotoEnd()
                    } else {
                        gotoEnd()
                    }
                }
            } catch (e: IOException) {
                showError("Network request failed: ${e.message}")
                gotoEnd()
            }
        }
    }
    // Sends a sample receipt to the local fiscal printer service
    private fun handleBarCommand() {
        // idb is inserted through Gson.toJson, so it arrives as a quoted, escaped JSON string,
        // e.g. abc becomes "abc". The three item prices add up to the cash amount: 2200 + 2500 +
        // 2800 = 7500.
        var jsonin: String
        jsonin = """{"header":{"currency":"PLN","externalrefFR":"""+Gson().toJson(idb)+""","customerNIP":""},
            "items":[
            {"nameItem":"Gnocchi Ziemniaczane z Pomidorem","typeItem":"GENERAL","units":"szt","qty":1,"priceItem":2200,"ptuCode":"b"},
            {"nameItem":"Alla Pesto","typeItem":"GENERAL","units":"szt","qty":1,"priceItem":2500,"ptuCode":"b"},
            {"nameItem":"Krewetki (Gamberi)","typeItem":"GENERAL","units":"szt","qty":1,"priceItem":2800,"ptuCode":"b"}
            ],
            "payment":[{"paymentMethod":"Cash","amount":7500,"currency":"PLN"}],"output":{"print":true,"pdf":false,"email":null}}"""
        // Same local POST and the same ending as handleVFCRCommand, with this fixed receipt as the
        // body.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val requestBody = jsonin.toRequestBody(
                    "application/json; charset=utf-8".toMediaType()
                )
                val request = Request.Builder()
                    .url("http://127.0.0.1:${AppSettings.getInt("api.port", MainActivity.RYCOS_API_PORT)}/fiscal/create")
                    .post(requestBody)
                    .build()
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        showError("Network request failed")
                        gotoEnd()
                    } else {
                        gotoEnd()
                    }
                }
                } catch (e: IOException) {
                showError("Network request failed: ${e.message}")
                gotoEnd()
            }
        }
    }
    private fun handleUnknownCommand() {
        showError("Error - command doesn't recognised")
        gotoEnd()
    }

    // Generic function to show an error message and finish the activity
    fun showError(message: String = errorInApp) {
        runOnUiThread {
            Toast.makeText(
                applicationContext,  message , Toast.LENGTH_LONG
            ).show()
        }
        saveInDb(mId, message, "err", timeInApp)
        lifecycleScope.launch {
            delay(10000)
            gotoEnd()
        }
    }

    /**
     * True only when the package exists and is enabled; an installed but disabled package counts
     * as absent.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    private fun isDataWedgeInstalled(): Boolean {
        return isPackageInstalled("com.symbol.datawedge")
    }
    private fun isTomInstalled(): Boolean {
        return isPackageInstalled("eu.softpos.softposwrapper.wl")
    }

    /**
     * Builds the callback body from the payment app's WPI_RESPONSE JSON. Success means the raw
     * text contains WPI_RESULT_SUCCESS. Such a response is parsed as TomTransactionResult, and if
     * receiptBoolean is set the client receipt is taken from receipt.formatted.client, or else
     * from formattedReceipt.client. Any other response, including a missing extra parsed as {},
     * goes through TomTransactionResultNOK and leaves the receipt unset. Both branches post to
     * callbackURL.
     */
    private fun handleTransactionResponse(intent: Intent) {
        // get the response
        returnTOM = Gson().fromJson("{\"result\":\"\"}", RetTom::class.java)
        val rawJsonStr = intent.getStringExtra("WPI_RESPONSE")
        val isPaymentSuccessful = rawJsonStr?.contains("WPI_RESULT_SUCCESS") == true
        val gson = Gson()
        if (isPaymentSuccessful) {
            val incPaymentTOM = gson.fromJson(rawJsonStr, TomTransactionResult::class.java)
            returnTOM.idp = idp
            returnTOM.reference = incPaymentTOM.reference
            returnTOM.amt = incPaymentTOM.authorizedAmount
            returnTOM.result = incPaymentTOM.result
            returnTOM.errorCondition = incPaymentTOM.errorCondition
            returnTOM.remark = incPaymentTOM.remark
            returnTOM.timestamp = incPaymentTOM.timestamp
            returnTOM.brandName = incPaymentTOM.brandName
            returnTOM.applicationId = incPaymentTOM.applicationIdentifier
            returnTOM.paymentSolutionReference = incPaymentTOM.paymentSolutionReference
            if (receiptBoolean)  returnTOM.receipt = incPaymentTOM.receipt?.formatted?.client?:incPaymentTOM.formattedReceipt?.client
        } else {
            val incPaymentTOM = gson.fromJson(rawJsonStr ?: "{}", TomTransactionResultNOK::class.java)
            returnTOM.idp = idp
            returnTOM.reference = incPaymentTOM.reference
            returnTOM.amt = incPaymentTOM.authorizedAmount
            returnTOM.result = incPaymentTOM.result
            returnTOM.errorCondition = incPaymentTOM.errorCondition
            returnTOM.remark = incPaymentTOM.remark
            returnTOM.timestamp = incPaymentTOM.timestamp
            returnTOM.brandName = incPaymentTOM.brandName
            returnTOM.applicationId = incPaymentTOM.applicationIdentifier
            returnTOM.paymentSolutionReference = incPaymentTOM.paymentSolutionReference
        }
        val encodedJsonString = Base64.getEncoder().encodeToString(gson.toJson(returnTOM).toByteArray())
        makeNetworkRequest(callbackURL, vid, encodedJsonString)
    }

    /**
     * CountDownTimer over counterT ms with 500 ms ticks. startScan is sent on the second tick
     * only, and if no scan has cancelled the timer, onFinish reports a timeout failure.
     */
    private fun startScanTimer() {
        var tickCount = 0
        scanTimer = object : CountDownTimer(counterT, 500) {
            override fun onTick(millisUntilFinished: Long) {
                tickCount++
                if (tickCount == 2) {
                    startScan()
                }
            }

            override fun onFinish() {
                sendScanResult("failure", "", "Scanner timeout")
            }
        }.start()
    }

    // return scan result to callback url
    fun sendScanResult(result: String, scanData: String, errorCondition: String) {
        // Parses pld again as PayloadScan to get idp and cb, and seeds RetScan from
        // {"result":"<result>"}. It adds the scan data, idp and error text, then posts the result
        // Base64-encoded. The callers here pass only the literals success or failure as result.
        val gson = Gson()
        val payloadS = gson.fromJson(pld, PayloadScan::class.java)
        var scanJson = """{"result":"$result"}"""
        scanret = gson.fromJson(scanJson, RetScan::class.java)
        scanret.scanresult = scanData
        scanret.idp = payloadS.idp
        scanret.errorCondition = errorCondition
        val encodedJsonString = Base64.getEncoder().encodeToString(gson.toJson(scanret).toByteArray())
        scanJson = encodedJsonString
        callbackURL = payloadS.cb.toString()
        //call backend
        makeNetworkRequest(callbackURL, vid, scanJson)
    }

    //send data to the http server
    private fun makeNetworkRequest(url: String, vid: String, rets: String) {
        // Posts {"vid":...,"rets":...} to url; rets is Base64 text, so it needs no JSON escaping.
        // The Base64 is decoded back only to log the readable result before sending. Runs on the
        // IO dispatcher: a failure status or an IOException shows an error, and every path ends in
        // gotoEnd.
        val json = """{"vid":"$vid","rets":"$rets"}"""
        val decodedrets =  String(Base64.getDecoder().decode(rets))
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val requestBody = json.toRequestBody(
                    "application/json; charset=utf-8".toMediaType()
                )
                val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build()
                saveInDb(mId, decodedrets, "out", timeInApp)
                client.newCall(request).execute().use { response ->
                    if (!response.isSuccessful) {
                        showError("Network request failed")
                        gotoEnd()
                       } else {
                        gotoEnd()
                    }
                }
            } catch (e: IOException) {
                showError("Network request failed: ${e.message}")
                gotoEnd()
            }
        }
    }

    /**
     * Blocks the calling thread for ms milliseconds through runBlocking.
     */
    private fun  delayMs(ms: Long){
        runBlocking {
            delay(ms)}
    }
    /**
     * Short pause, then finishAffinity closes this activity and those below it in the task that
     * share its affinity.
     */
    fun gotoEnd() {
        delayMs(200)
        finishAffinity()
    }
    /**
     * Soft trigger that asks the scanner service to start a scan; the decoded data comes back
     * through onNewIntent.
     */
    fun startScan() {
        val dwlIntent = Intent()
        dwlIntent.action = DATAWEDGE_ACTION
        dwlIntent.putExtra(DATAWEDGE_SOFT_SCAN, DATAWEDGE_START_SOFT_SCAN)
        sendBroadcast(dwlIntent)
    }

    /**
     * Writes only a log line with data; id, type and time are not used here.
     */
    fun saveInDb(id: String, data: String, type: String, time: String) {
        Log.i("RYCOSX", "SAVE Data " + data)
    }

    /**
     * Builds a payment SDK client for the sandbox environment, with a centered loading UI and the
     * default locale, and starts a purchase of amount. It returns a deferred that the listener
     * completes with the approval data's toString() or with a fixed label for the failure type.
     * handleSNPCommand suspends on await until the listener fires.
     */
    fun near_pay_setup(amount: Long): CompletableDeferred<String> {

        val weldaria = WeldaRia.Builder()
            .context(this)
            .authenticationData(AuthenticationData.UserEnter)
            .environment(Environments.SANDBOX)
            .paymentText(PaymentText(" ", "Tap the card..."))
            .loadingUi(true)
            .uiPosition(UIPosition.CENTER)
            .locale(Locale.getDefault())
            .build()

        val result = CompletableDeferred<String>()

        weldaria.purchase(
            amount,
            "RYCOM API TEST3",
            true,
            false,
            90L,
            UUID.randomUUID(),
            true,
            object : PurchaseListener {
                override fun onPurchaseApproved(transactionData: TransactionData) {
                    result.complete(transactionData.toString())
                }

                override fun onPurchaseFailed(purchaseFailure: PurchaseFailure) {
                    // Maps each listed failure type to a short label, which handleSNPCommand shows
                    // in its toast.
                    val failureMessage = when (purchaseFailure) {
                        is PurchaseFailure.PurchaseDeclined -> "Payment Declined"
                        is PurchaseFailure.PurchaseRejected -> "Payment Rejected"
                        is PurchaseFailure.AuthenticationFailed -> "Authentication Failed"
                        is PurchaseFailure.InvalidStatus -> "Invalid Status"
                        is PurchaseFailure.GeneralFailure -> "General Failure"
                        is PurchaseFailure.UserCancelled -> "User Cancelled"
                    }
                    result.complete(failureMessage)
                }
            }
        )

        return result
    }

}
