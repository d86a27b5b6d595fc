/*
 * Stands in for: the Worldline Tap-on-Mobile payment app (package eu.softpos.softposwrapper.wl),
 * which takes card payments for other apps through the intent
 * com.worldline.payment.action.PROCESS_TRANSACTION (WPI 2.2: extras WPI_SERVICE_TYPE, WPI_REQUEST,
 * WPI_SESSION_ID, WPI_VERSION) started for a result.
 *
 * install() puts the app into Robolectric's package manager (so the intent resolves) and
 * registers it with ActivityManagerStub. When started, it waits tapMillis (the customer tapping
 * the card; meanwhile the app's payment stays busy) and answers the caller with RESULT_OK and a
 * WPI_RESPONSE computed from WPI_REQUEST: the requested amount authorised in the requested
 * currency, the caller's reference, a new transaction id (paymentSolutionReference), approved;
 * with a formatted receipt when receiptFormat asks for "JSON".
 */
package com.synezo.rycos.stubs

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import org.robolectric.Shadows.shadowOf

object WorldlineStub {

    const val PACKAGE = "eu.softpos.softposwrapper.wl"
    const val ACTION = "com.worldline.payment.action.PROCESS_TRANSACTION"
    private val ACTIVITY = ComponentName(PACKAGE, "$PACKAGE.TransactionActivity")
    private const val TAG = "WorldlineStub"

    /** How long the "customer" takes to tap the card. */
    @Volatile var tapMillis: Long = 2000

    private val counter = AtomicInteger()
    private val responses = CopyOnWriteArrayList<String>()

    /** Installs the app; payments are answered [tapMillis] after they start. */
    fun install(app: Application, tapMillis: Long = this.tapMillis): WorldlineStub {
        this.tapMillis = tapMillis
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = PACKAGE
            versionName = "2.2.0"
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE; name = "Tap on Mobile" }
        })
        pm.addActivityIfNotPresent(ACTIVITY)
        pm.addIntentFilterForActivity(ACTIVITY, IntentFilter(ACTION).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        ActivityManagerStub.register(ACTION) { intent, caller -> start(intent, caller) }
        return this
    }

    /** Uninstalls the app from the device; started payments are no longer answered. */
    fun stop(app: Application) {
        ActivityManagerStub.unregister(ACTION)
        shadowOf(app.packageManager).deletePackage(PACKAGE)
    }

    /** WPI_RESPONSE JSON of every answered transaction, oldest first. */
    fun responses(): List<String> = responses.toList()

    private fun start(request: Intent, caller: Activity?) {
        if (caller == null) {
            Log.w(TAG, "started without a caller to answer: $request")
            return
        }
        Handler(Looper.getMainLooper()).postDelayed({
            if (caller.isDestroyed) return@postDelayed
            val response = respond(request)
            responses += response
            val result = Intent().apply {
                putExtra("WPI_SERVICE_TYPE", request.getStringExtra("WPI_SERVICE_TYPE"))
                putExtra("WPI_RESPONSE", response)
                putExtra("WPI_SESSION_ID", request.getStringExtra("WPI_SESSION_ID"))
                putExtra("WPI_VERSION", request.getStringExtra("WPI_VERSION"))
            }
            shadowOf(caller).receiveResult(request, Activity.RESULT_OK, result)
        }, tapMillis)
    }

    /** The WPI_RESPONSE for one WPI_REQUEST. */
    fun respond(request: Intent): String {
        val wpi = request.getStringExtra("WPI_REQUEST")?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        val amount = wpi.get("requestedAmount")?.takeUnless { it.isJsonNull }?.asInt ?: 0
        val currency = wpi.get("currency")?.takeUnless { it.isJsonNull }?.asString ?: "PLN"
        val reference = wpi.get("reference")?.takeUnless { it.isJsonNull }?.asString
        val now = OffsetDateTime.now()
        val transactionId = "WL" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) +
            "%04d".format(counter.incrementAndGet())

        val response = JsonObject().apply {
            addProperty("result", "WPI_RESULT_SUCCESS")
            addProperty("errorCondition", "WPI_ERR_COND_NONE")
            addProperty("remark", "Approved")
            addProperty("timestamp", now.toString())
            addProperty("currency", currency)
            addProperty("authorizedAmount", amount)
            addProperty("brandName", "VISA")
            addProperty("customerLanguage", "pl")
            addProperty("applicationIdentifier", "A0000000031010")
            addProperty("applicationLabel", "VISA DEBIT")
            addProperty("paymentSolutionReference", transactionId)
            addProperty("reference", reference)
        }
        val formats = wpi.getAsJsonArray("receiptFormat")?.map { it.asString }.orEmpty()
        if ("JSON" in formats) {
            val lines = listOf(
                "SALE " + request.getStringExtra("WPI_SERVICE_TYPE").orEmpty(),
                "VISA DEBIT **** **** **** 0119",
                "AMOUNT %s %s".format(Locale.ROOT, "%.2f".format(Locale.ROOT, amount / 100.0), currency),
                "REF ${reference.orEmpty()}",
                "TRANSACTION $transactionId",
                "APPROVED"
            )
            response.add("receipt", JsonObject().apply {
                add("formatted", JsonObject().apply {
                    addProperty("merchant", (listOf("MERCHANT COPY") + lines).joinToString("\n"))
                    addProperty("client", (listOf("CUSTOMER COPY") + lines).joinToString("\n"))
                })
            })
        }
        return response.toString()
    }
}
