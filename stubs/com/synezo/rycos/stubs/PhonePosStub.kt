/*
 * Stands in for: the Calderex PhonePos app (package com.calderex.sdkphonepos unless set otherwise),
 * as the com.calderex.phoneposapi SDK reaches it: its bound Messenger service
 * com.calderex.sdkphonepos.TerminalHelperService (Message.what = the action code of the SDK's
 * Constants.TerminalServiceCommunication.Actions, data = the ExtraNames keys, answered with a Message
 * of the same what to msg.replyTo), its launcher activity (the SDK's transaction screen and
 * showStatusAndSettings open it), and the OPI-DE terminal the app runs on the device, which is the
 * loopback OpiTerminalStandIn (PhonePos default port 20002).
 *
 * install() puts the package into Robolectric's package manager and registers the service binder
 * through ShadowApplication (bindService to the SDK's intent connects to it). The service keeps a
 * small state computed from the requests: personalised or not (START_PERSO personalises, RESET_PERSO
 * undoes it; it starts personalised), options, theme, session token, attestation preflight count.
 * Answers: GET_STATUS / TERMINAL_RECOVERY -> status 0 (operational) or 1 (personalisation not done);
 * GET_SDK_INFO -> terminal id, version, port configuration of the OPI stand-in, language;
 * CHECK_IF_USER_EXISTS -> personalised; UPDATE_OPTIONS / UPDATE_THEME -> stored, true;
 * SUBMIT_TERMINAL_LOGS -> true, or the rate limit when asked again within a minute;
 * SET_SESSION_TOKEN -> a session valid one hour, error 2327 for a blank token;
 * TRANSACTION_HISTORY -> the OPI stand-in's transaction log (list types) or the day's totals (report).
 */
package com.synezo.rycos.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.synezo.rycos.stubs.opi.OpiTerminalStandIn
import java.math.BigDecimal
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Shadows.shadowOf

class PhonePosStub(
    private val terminal: OpiTerminalStandIn,
    val packageName: String = DEFAULT_PACKAGE,
    @Volatile var language: String = "de"
) {
    companion object {
        const val DEFAULT_PACKAGE = "com.calderex.sdkphonepos"
        const val SERVICE_CLASS = "com.calderex.sdkphonepos.TerminalHelperService"
        private const val TAG = "PhonePosStub"
        private const val LOG_RATE_LIMIT_MS = 60_000L

        // Constants.TerminalServiceCommunication.Actions
        private const val REGISTER_CLIENT = 0
        private const val UNREGISTER_CLIENT = 1
        private const val CHECK_IF_USER_EXISTS = 2
        private const val GET_STATUS = 3
        private const val RESET_PERSO = 4
        private const val START_PERSO = 5
        private const val CANCEL_PERSO = 9
        private const val GET_SDK_INFO = 10
        private const val UPDATE_THEME = 12
        private const val GET_STATUS_IGNORE_BATTERY_CHECK = 14
        private const val ATTESTATION_PREFLIGHT = 15
        private const val TERMINAL_RECOVERY = 19
        private const val UPDATE_OPTIONS = 20
        private const val TRANSACTION_HISTORY = 21
        private const val SUBMIT_TERMINAL_LOGS = 22
        private const val SET_SESSION_TOKEN = 23
    }

    @Volatile var personalised = true
    @Volatile var attestationPreflights = 0
        private set
    @Volatile var options: String? = null
        private set
    @Volatile var theme: String? = null
        private set
    @Volatile var sessionToken: String? = null
        private set
    private var lastLogSubmission = 0L
    private val clients = CopyOnWriteArrayList<Messenger>()
    private val messenger = Messenger(object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) = handle(msg)
    })

    /** Installs the app and its service in Robolectric; the SDK's bindService then connects here. */
    fun install(app: Application): PhonePosStub {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = this@PhonePosStub.packageName
            versionName = "2.20.2"
            applicationInfo = ApplicationInfo().apply { packageName = this@PhonePosStub.packageName; name = "PhonePos" }
        })
        val launcher = ComponentName(packageName, "$packageName.MainActivity")
        pm.addActivityIfNotPresent(launcher)
        pm.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        val service = ComponentName(packageName, SERVICE_CLASS)
        // the intent exactly as TerminalHelperServiceConnector builds it
        val bindIntent = Intent().setComponent(service).putExtra("phonepos_api_version", "2.20.2")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, service, messenger.binder)
        shadowOf(app).setComponentNameAndServiceForBindService(service, messenger.binder)
        return this
    }

    private fun handle(msg: Message) {
        val data = msg.data ?: Bundle()
        Log.i(TAG, "action ${msg.what}")
        val reply = Bundle()
        when (msg.what) {
            REGISTER_CLIENT -> { msg.replyTo?.let { clients.addIfAbsent(it) }; return }
            UNREGISTER_CLIENT -> { clients.remove(msg.replyTo); return }
            ATTESTATION_PREFLIGHT -> { attestationPreflights++; return }
            CHECK_IF_USER_EXISTS -> reply.putBoolean("client_exists", personalised)
            GET_STATUS, GET_STATUS_IGNORE_BATTERY_CHECK, TERMINAL_RECOVERY -> putStatus(reply)
            RESET_PERSO -> { personalised = false; putStatus(reply) }
            START_PERSO -> {
                personalised = data.getString("personalisation_extra_data") != null
                putStatus(reply)
                if (!personalised) reply.putString("personalisation_status_code", "0000")
            }
            CANCEL_PERSO -> putStatus(reply)
            GET_SDK_INFO -> reply.putString("sdk_info", sdkInfo().toString())
            UPDATE_OPTIONS -> { options = data.getString("options"); reply.putBoolean("options_update_status", true) }
            UPDATE_THEME -> { theme = data.getString("theme"); reply.putBoolean("options_update_status", true) }
            SUBMIT_TERMINAL_LOGS -> {
                val now = System.currentTimeMillis()
                if (now - lastLogSubmission < LOG_RATE_LIMIT_MS) {
                    reply.putBoolean("submit_terminal_logs", false)
                    reply.putLong("submit_terminal_logs_rate_limit_ms", LOG_RATE_LIMIT_MS - (now - lastLogSubmission))
                } else {
                    lastLogSubmission = now
                    reply.putBoolean("submit_terminal_logs", true)
                }
            }
            SET_SESSION_TOKEN -> {
                val token = data.getString("set_session_token")
                if (token.isNullOrBlank()) {
                    reply.putInt("set_session_token_error", 2327)
                } else {
                    sessionToken = token
                    reply.putString("set_session_token", JsonObject().apply {
                        addProperty("sessionId", UUID.nameUUIDFromBytes(token.toByteArray()).toString())
                        addProperty("expiresAt", System.currentTimeMillis() + 3_600_000L)
                    }.toString())
                }
            }
            TRANSACTION_HISTORY -> history(data.getInt("transaction_history_request_type", 0), reply)
            else -> { Log.w(TAG, "unhandled action ${msg.what}"); return }
        }
        val answer = Message.obtain(null, msg.what)
        answer.data = reply
        try {
            msg.replyTo?.send(answer)
        } catch (e: Exception) {
            Log.w(TAG, "reply failed: $e")
        }
    }

    private fun putStatus(reply: Bundle) {
        reply.putInt("status", if (personalised) 0 else 1)
        reply.putInt("terminal_status_error_message", -1)
        reply.putBoolean("update_reminder", false)
    }

    private fun sdkInfo(): JsonObject = JsonObject().apply {
        addProperty("terminalId", terminal.terminalId())
        add("sdkGeneralInfo", JsonObject().apply { addProperty("version", "2.20.2") })
        add("sdkOptions", JsonObject().apply { addProperty("language", language) })
        add("portConfiguration", JsonObject().apply {
            addProperty("terminalPort", terminal.port())
            addProperty("compatibilityPort", terminal.port())
        })
        addProperty("terminalWasConnectedSuccessfully", true)
    }

    /** 0/1: the terminal's transactions as a list; 2: today's totals per currency. */
    private fun history(requestType: Int, reply: Bundle) {
        if (!personalised) {
            reply.putString("transaction_history_error_code", "2311")
            return
        }
        val transactions = terminal.transactions()
        if (requestType == 2) {
            val charges = JsonObject()
            val refunds = JsonObject()
            val net = JsonObject()
            transactions.filter { !it.reversed && it.amount != null }.groupBy { it.currency }.forEach { (currency, list) ->
                val charged = list.filter { it.requestType != "PaymentRefund" }.fold(BigDecimal.ZERO) { a, t -> a + t.amount }
                val refunded = list.filter { it.requestType == "PaymentRefund" }.fold(BigDecimal.ZERO) { a, t -> a + t.amount }
                charges.addProperty(currency, charged.toPlainString())
                refunds.addProperty(currency, refunded.toPlainString())
                net.addProperty(currency, (charged - refunded).toPlainString())
            }
            reply.putString("transaction_history_payload", JsonObject().apply {
                addProperty("date", LocalDate.now(ZoneOffset.UTC).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli())
                addProperty("status", "OK")
                add("charges", charges)
                add("refunds", refunds)
                add("netTotal", net)
            }.toString())
            return
        }
        val list = JsonArray()
        transactions.forEach { t ->
            list.add(JsonObject().apply {
                addProperty("transactionId", t.requestId)
                addProperty("amount", t.amount?.toPlainString())
                addProperty("minorUnits", 2)
                addProperty("currencyCode", t.currency)
                addProperty("localTransactionTime", t.timestamp)
                addProperty("terminalId", terminal.terminalId())
                addProperty("transactionType", if (t.reversed) "${t.requestType} (reversed)" else t.requestType)
                addProperty("answerCode", "00")
                addProperty("receiptNumber", t.receiptNumber)
                addProperty("traceNumber", t.stan)
                addProperty("authorizationCode", t.approvalCode)
                addProperty("maskedPan", t.maskedPan)
                addProperty("cardScheme", t.cardCircuit)
            })
        }
        reply.putString("transaction_history_payload", JsonObject().apply {
            add("data", list)
            addProperty("pageNumber", 0)
            addProperty("numberOfPages", 1)
        }.toString())
    }
}
