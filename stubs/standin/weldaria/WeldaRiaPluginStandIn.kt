/*
 * Stands in for the WeldaRia payment plugin app (the separate APK "io.weldaria.weldaria.sandbox",
 * "io.weldaria.weldaria", ...) that the io.weldaria SDK drives. Test scope only.
 *
 * Under Robolectric it is reached through the SDK's own path: install() "installs" the plugin
 * package (ShadowPackageManager), binds its "pluginService" (cancel) and "dismissService" Messenger
 * services (ShadowApplication), and watches activity starts; when the SDK starts its
 * CommunicationActivity, the stand-in creates it, takes the request the activity sends to the
 * plugin (startActivityForResult) and returns the plugin's reply as the activity result.
 * Everything runs on the main looper, so callers must keep idling it.
 *
 * Replies are computed from the requests and the state kept here: login session, terminal,
 * transactions (purchase, refund, reversal), reconciliations and payment sessions. A purchase
 * whose amount ends in 51 (minor units, e.g. 10.51) is declined with action code 51.
 */
package standin.weldaria

import android.app.Activity
import android.app.Application
import android.app.Instrumentation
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
import io.weldaria.sdk.data.models.LabelField
import io.weldaria.sdk.data.models.LocalizationField
import io.weldaria.sdk.data.models.Merchant
import io.weldaria.sdk.data.models.NameField
import io.weldaria.sdk.data.models.ReconciliationDetails
import io.weldaria.sdk.data.models.ReconciliationItem
import io.weldaria.sdk.data.models.ReconciliationLabelField
import io.weldaria.sdk.data.models.ReconciliationList
import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.data.models.ReconciliationSchemes
import io.weldaria.sdk.data.models.ReconciliationSchemesDetails
import io.weldaria.sdk.data.models.Session
import io.weldaria.sdk.data.models.Transaction
import io.weldaria.sdk.data.models.TransactionBanner
import io.weldaria.sdk.data.models.TransactionBannerList
import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk_internal.data.DataEnvironments
import io.weldaria.sdk_internal.hiddenApp.CommunicationActivity
import io.weldaria.sdk_internal.hiddenApp.RequestCommands
import java.net.URLEncoder
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowInstrumentation

class WeldaRiaPluginStandIn private constructor(
    private val application: Application,
    /** The plugin package this stand-in answers for. */
    val packageName: String,
) {
    /** ISO code of the terminal's currency; SAR is printed with its Arabic name. */
    var currency: String = "SAR"

    /** The merchant admin PIN that refunds and reconciliations are checked against. */
    var adminPin: String = "0000"

    /**
     * True: a card is presented as soon as a payment is asked for. False: payments wait for
     * [presentCard], a cancel or a dismiss, like the plugin's "tap the card" screen.
     */
    var autoPresentCard: Boolean = true

    /** When set, every request but login, session check and logout fails with these codes. */
    var healthCheckErrors: IntArray? = null

    private val merchant = Merchant(
        id = "800100100000123",
        name = LocalizationField("متجر الاختبار", "Test Merchant"),
        address = LocalizationField("الرياض", "Riyadh"),
        category_code = "5411"
    )
    private var loginSession: String? = null
    private var terminalId = "80010001"
    private var userName: String? = null
    private var email: String? = null
    private var phone: String? = null
    private var traceNumber = 0
    private val transactions = mutableListOf<Tx>()
    private val reconciliations = mutableListOf<Reconciliation>()
    private val sessions = linkedMapOf<String, PaymentSession>()
    private var pending: PendingPayment? = null

    private class Tx(
        val uuid: String,
        val localId: String?,
        val type: String,
        val amount: Long,
        val customerReferenceNumber: String?,
        val approved: Boolean,
        val actionCode: String,
        val at: LocalDateTime,
        val stan: Int,
        var refunded: Long = 0,
        var reversed: Boolean = false,
        var reconciled: Boolean = false,
    )

    private class Reconciliation(val receipt: ReconciliationReceipt, val at: LocalDateTime, val total: Long)

    private class PaymentSession(
        val id: String,
        val amount: Long,
        val referenceId: String?,
        val createdAt: LocalDateTime,
        var tx: Tx? = null,
    )

    private class PendingPayment(val exchange: Exchange, val complete: () -> Bundle)

    /** One request from a CommunicationActivity and the way back to it. */
    private class Exchange(
        private val controller: ActivityController<CommunicationActivity>,
        private val pluginIntent: Intent,
    ) {
        val request: Bundle = pluginIntent.extras ?: Bundle()

        fun reply(reply: Bundle?) {
            val activity = controller.get()
            shadowOf(activity).receiveResult(
                pluginIntent,
                if (reply == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
                reply?.let { Intent().putExtras(it) }
            )
            runCatching { controller.pause().stop().destroy() }
        }
    }

    /** Opens a payment session of [amount] minor units for the SDK's session(); returns its id. */
    fun openSession(amount: Long, referenceId: String? = null): String {
        val id = UUID.randomUUID().toString()
        sessions[id] = PaymentSession(id, amount, referenceId, LocalDateTime.now())
        return id
    }

    /** Presents the card to a waiting payment; false when none waits. */
    fun presentCard(): Boolean {
        val waiting = pending ?: return false
        pending = null
        waiting.exchange.reply(waiting.complete())
        return true
    }

    private fun register() {
        val packageManager = shadowOf(application.packageManager)
        packageManager.installPackage(PackageInfo().apply {
            packageName = this@WeldaRiaPluginStandIn.packageName
            versionName = "2.1.89"
            applicationInfo = ApplicationInfo().apply { packageName = this@WeldaRiaPluginStandIn.packageName }
        })
        val requestActivity = ComponentName(packageName, "$packageName.RequestActivity")
        packageManager.addActivityIfNotPresent(requestActivity)
        packageManager.addIntentFilterForActivity(
            requestActivity,
            IntentFilter(CommunicationActivity.ACTION_REQUEST).apply { addCategory(Intent.CATEGORY_DEFAULT) }
        )
        val shadowApplication = shadowOf(application)
        // Binding to either plugin service returns a Messenger in the test's own process, and its
        // handler runs on the main looper. A real separate plugin app would handle these cancel
        // and dismiss messages in its own process, outside the test's looper.
        shadowApplication.setComponentNameAndServiceForBindServiceForIntent(
            Intent("pluginService").setPackage(packageName),
            ComponentName(packageName, "$packageName.PluginService"),
            Messenger(Handler(Looper.getMainLooper()) { onCancel(it); true }).binder
        )
        shadowApplication.setComponentNameAndServiceForBindServiceForIntent(
            Intent("dismissService").setPackage(packageName),
            ComponentName(packageName, "$packageName.DismissService"),
            Messenger(Handler(Looper.getMainLooper()) { onDismiss(it); true }).binder
        )
    }

    private fun onCancel(message: Message) {
        val withReverse = message.data.getBoolean("cancelTransactionWithReverse")
        val requestId = message.data.getString("requestId")?.lowercase()
        val waiting = pending?.takeIf {
            it.exchange.request.getString("localTransactionId")?.lowercase() == requestId
        }
        if (waiting != null) {
            pending = null
            waiting.exchange.reply(Bundle().apply {
                if (withReverse) putBoolean("isCancelledWithReverse", true)
                else putString("serverMessage", "Transaction cancelled")
            })
        }
        message.replyTo?.send(Message.obtain(null, 0).apply {
            data = Bundle().apply {
                putBoolean("cancelStatus", waiting != null && !withReverse)
                putBoolean("cancelWithReverseStatus", waiting != null && withReverse)
            }
        })
    }

    private fun onDismiss(message: Message) {
        val waiting = pending
        if (waiting != null) {
            pending = null
            waiting.exchange.reply(Bundle().apply {
                if (waiting.exchange.request.getInt("requestCommand") == RequestCommands.SESSION.id) {
                    putString("status", "dismiss")
                } else {
                    putString("serverMessage", "Payment screen dismissed")
                }
            })
        }
        message.replyTo?.send(Message.obtain(null, 0).apply {
            data = Bundle().apply { putBoolean("dismissStatus", waiting != null) }
        })
    }

    private fun handle(exchange: Exchange) {
        val request = exchange.request
        val command = RequestCommands.entries.firstOrNull { it.id == request.getInt("requestCommand", -1) }
        val reply = Bundle()
        val health = healthCheckErrors
        when {
            command == null -> reply.putString("serverMessage", "Unknown request")
            command == RequestCommands.LOGIN -> login(request, reply)
            command == RequestCommands.CHECK_SESSION -> checkSession(reply)
            loginSession == null || request.getString("loginSessionUuid") != loginSession ->
                reply.putBoolean(if (command == RequestCommands.LOGOUT) "notLoggedIn" else "notAuth", true)
            command == RequestCommands.LOGOUT -> {
                loginSession = null
                reply.putBoolean("isLoggedOutSucceed", true)
            }
            health != null -> reply.putIntArray("healthCheckErrors", health)
            command == RequestCommands.PAYMENT -> if (payment(exchange, reply)) return
            command == RequestCommands.SESSION -> if (session(exchange, reply)) return
            command == RequestCommands.REVERSE -> reverse(request, reply)
            command == RequestCommands.RECONCILE -> reconcile(request, reply)
            command == RequestCommands.GET_TRANSACTION_BY_UUID -> {
                val tx = transactions.firstOrNull { it.uuid == request.getString("transactionUuid") }
                if (tx == null) reply.putString("serverMessage", "Transaction not found")
                else succeed(reply, "receiptJson", json.encodeToString(listOf(receiptOf(tx))))
            }
            command == RequestCommands.GET_RECONCILIATION_BY_UUID -> {
                val found = reconciliations.firstOrNull { it.receipt.id == request.getString("reconciliationUuid") }
                if (found == null) reply.putString("serverMessage", "Reconciliation not found")
                else succeed(reply, "receiptJson", json.encodeToString(found.receipt))
            }
            command == RequestCommands.GET_RECONCILIATION_PAGE -> {
                val matching = reconciliations.filter { inRange(it.at, request) }.asReversed()
                val page = page(matching, request).map {
                    ReconciliationItem(
                        it.receipt.id, it.receipt.date, it.receipt.time, it.receipt.is_balanced,
                        amountText(it.total), currencyField()
                    )
                }
                succeed(reply, "reconciliationPageResultJson", json.encodeToString(ReconciliationList(matching.size, page)))
            }
            command == RequestCommands.GET_TRANSACTIONS_LIST -> {
                val reference = request.getString("customerReferenceNumber")
                val reconciled = request.getString("isReconciled")?.toBooleanStrictOrNull()
                val matching = transactions.filter {
                    inRange(it.at, request) &&
                        (reference == null || it.customerReferenceNumber == reference) &&
                        (reconciled == null || it.reconciled == reconciled)
                }.asReversed()
                val page = page(matching, request).map(::bannerOf)
                succeed(reply, "transactionPageResultJson", json.encodeToString(TransactionBannerList(matching.size, page)))
            }
        }
        exchange.reply(reply)
    }

    private fun login(request: Bundle, reply: Bundle) {
        val jwt = request.getString("jwt")
        val mail = request.getString("email")
        val mobile = request.getString("mobile")
        val valid = when {
            jwt != null -> jwt.isNotBlank()
            mail != null -> mail.contains('@')
            mobile != null -> mobile.isNotBlank() && mobile.all { it.isDigit() || it == '+' }
            else -> request.getString("userEnter") == "true" || request.getString("DeviceConnect") == "true"
        }
        if (!valid) {
            reply.putBoolean("isLoginSucceed", false)
            reply.putString("loginSessionUuid", "")
            reply.putString("serverMessage", "Invalid credentials")
            return
        }
        request.getString("tid")?.takeIf { it.isNotBlank() }?.let { terminalId = it }
        email = mail
        phone = mobile
        userName = mail?.substringBefore('@') ?: mobile ?: "merchant"
        loginSession = UUID.randomUUID().toString()
        reply.putBoolean("isLoginSucceed", true)
        reply.putString("loginSessionUuid", loginSession)
        reply.putString("terminalId", terminalId)
    }

    private fun checkSession(reply: Bundle) {
        if (loginSession == null) return
        reply.putString("tid", terminalId)
        reply.putString("userName", userName)
        reply.putString("phone", phone)
        reply.putString("email", email)
        reply.putString("merchantEn", merchant.name.english)
        reply.putString("merchantAr", merchant.name.arabic)
    }

    /** Returns true when the payment now waits for a card. */
    private fun payment(exchange: Exchange, reply: Bundle): Boolean {
        val request = exchange.request
        val amount = request.getLong("amount")
        val localId = request.getString("localTransactionId")?.lowercase()
        val refund = request.getString("paymentType") == "refund"
        // The same request id again gets the transaction already made for it.
        transactions.firstOrNull { localId != null && it.localId == localId }?.let {
            transactionReply(reply, it, isNew = false)
            return false
        }
        if (amount <= 0) {
            reply.putBoolean("invalidArgs", true)
            return false
        }
        if (refund) {
            val pin = request.getString("adminPin")
            if (pin != null && pin != adminPin) {
                reply.putBoolean("invalidAdminPin", true)
                return false
            }
            val original = transactions.firstOrNull { it.uuid == request.getString("transactionUuid") }
            val refusal = when {
                original == null || original.type != "purchase" || !original.approved -> "Original transaction not found"
                original.reversed -> "Original transaction was reversed"
                amount > original.amount - original.refunded -> "Refund amount exceeds the refundable amount"
                else -> null
            }
            if (refusal != null) {
                reply.putString("serverMessage", refusal)
                return false
            }
            return awaitCard(exchange, reply) {
                val tx = record("refund", amount, localId, request.getString("customerReferenceNumber"), true)
                original!!.refunded += amount
                transactionReply(Bundle(), tx, isNew = true)
            }
        }
        return awaitCard(exchange, reply) {
            val tx = record("purchase", amount, localId, request.getString("customerReferenceNumber"), amount % 100 != 51L)
            transactionReply(Bundle(), tx, isNew = true)
        }
    }

    /** Returns true when the session payment now waits for a card. */
    private fun session(exchange: Exchange, reply: Bundle): Boolean {
        val session = sessions[exchange.request.getString("sessionId")] ?: return false
        val paid = session.tx
        if (paid != null) {
            reply.putString("status", "closed")
            reply.putString("receiptJson", encode(json.encodeToString(sessionOf(session, paid))))
            return false
        }
        return awaitCard(exchange, reply) {
            val tx = record("purchase", session.amount, exchange.request.getString("localTransactionId")?.lowercase(),
                session.referenceId, session.amount % 100 != 51L)
            if (tx.approved) session.tx = tx
            Bundle().apply {
                putBoolean("isTransactionObject", true)
                putString("receiptJson", encode(json.encodeToString(listOf(receiptOf(tx)))))
            }
        }
    }

    private fun awaitCard(exchange: Exchange, reply: Bundle, complete: () -> Bundle): Boolean {
        if (autoPresentCard) {
            reply.putAll(complete())
            return false
        }
        pending?.exchange?.reply(Bundle().apply { putString("serverMessage", "Replaced by a new payment") })
        pending = PendingPayment(exchange, complete)
        return true
    }

    private fun reverse(request: Bundle, reply: Bundle) {
        val tx = transactions.firstOrNull { it.uuid == request.getString("transactionUuid") }
        when {
            tx == null || !tx.approved -> reply.putString("serverMessage", "Transaction not found")
            tx.reversed -> reply.putString("serverMessage", "Transaction already reversed")
            tx.reconciled -> reply.putString("serverMessage", "Transaction already reconciled")
            else -> {
                tx.reversed = true
                succeed(reply, "receiptJson", json.encodeToString(listOf(receiptOf(tx))))
            }
        }
    }

    private fun reconcile(request: Bundle, reply: Bundle) {
        val pin = request.getString("adminPin")
        if (pin != null && pin != adminPin) {
            reply.putBoolean("invalidAdminPin", true)
            return
        }
        val open = transactions.filter { it.approved && !it.reconciled }
        fun field(ar: String, en: String, txs: List<Tx>) =
            ReconciliationLabelField(LocalizationField(ar, en), amountText(txs.sumOf { it.amount }), txs.size)
        val purchases = open.filter { it.type == "purchase" && !it.reversed }
        val refunds = open.filter { it.type == "refund" && !it.reversed }
        val net = purchases.sumOf { it.amount } - refunds.sumOf { it.amount }
        val totalField = ReconciliationLabelField(LocalizationField("الإجمالي", "Total"), amountText(net), open.size)
        val schemeTotals = ReconciliationSchemesDetails(
            debit = ReconciliationLabelField(LocalizationField("مدين", "Debit"), amountText(net), open.size),
            credit = ReconciliationLabelField(LocalizationField("دائن", "Credit"), amountText(0), 0),
            total = totalField
        )
        val now = LocalDateTime.now()
        val receipt = ReconciliationReceipt(
            id = request.getString("reconcileUuid") ?: UUID.randomUUID().toString(),
            date = now.format(DATE),
            time = now.format(TIME),
            merchant = merchant,
            tid = terminalId,
            system_trace_audit_number = nextTrace().toString().padStart(6, '0'),
            pos_software_version_number = "2.1.89",
            is_balanced = LabelField(LocalizationField("متوازنة", "Balanced"), true),
            currency = currencyField(),
            details = ReconciliationDetails(
                purchase = field("شراء", "Purchase", purchases),
                refund = field("استرداد", "Refund", refunds),
                purchase_reversal = field("عكس شراء", "Purchase reversal", open.filter { it.type == "purchase" && it.reversed }),
                refund_reversal = field("عكس استرداد", "Refund reversal", open.filter { it.type == "refund" && it.reversed }),
                total = totalField
            ),
            schemes = listOf(
                ReconciliationSchemes(
                    name = LabelField(LocalizationField("مدى", "mada"), "mada"),
                    pos = schemeTotals,
                    host = schemeTotals
                )
            )
        )
        open.forEach { it.reconciled = true }
        reconciliations += Reconciliation(receipt, now, net)
        succeed(reply, "receiptJson", json.encodeToString(receipt))
    }

    private fun record(type: String, amount: Long, localId: String?, reference: String?, approved: Boolean): Tx {
        val tx = Tx(
            uuid = UUID.randomUUID().toString(),
            localId = localId,
            type = type,
            amount = amount,
            customerReferenceNumber = reference,
            approved = approved,
            actionCode = if (approved) "000" else "051",
            at = LocalDateTime.now(),
            stan = nextTrace()
        )
        transactions += tx
        return tx
    }

    private fun transactionReply(reply: Bundle, tx: Tx, isNew: Boolean): Bundle {
        reply.putBoolean("isSucceed", tx.approved)
        reply.putBoolean("isNewTransaction", isNew)
        reply.putString("networkType", "WIFI")
        reply.putString("receiptJson", encode(json.encodeToString(listOf(receiptOf(tx)))))
        return reply
    }

    private fun receiptOf(tx: Tx): TransactionReceipt {
        val status = when {
            !tx.approved -> LocalizationField("مرفوضة", "DECLINED")
            tx.reversed -> LocalizationField("ملغاة", "REVERSED")
            else -> LocalizationField("مقبولة", "APPROVED")
        }
        val refund = tx.type == "refund"
        // Every receipt carries the same fixed card data (masked PAN, expiry, scheme, sponsoring
        // bank and cardholder verification result), and no card is ever read; a real payment
        // terminal app prints these values from the card that was actually presented.
        return TransactionReceipt(
            receipt_id = "R-${tx.uuid}",
            transaction_uuid = tx.uuid,
            merchant = merchant,
            start_date = tx.at.format(DATE),
            start_time = tx.at.format(TIME),
            card_scheme_sponsor = "TEST BANK",
            tid = terminalId,
            system_trace_audit_number = tx.stan.toString().padStart(6, '0'),
            pos_software_version_number = "2.1.89",
            retrieval_reference_number = tx.at.format(RRN) + tx.stan.toString().padStart(4, '0').takeLast(4),
            card_scheme = NameField(LocalizationField("مدى", "mada"), "P1"),
            transaction_type = if (refund) NameField(LocalizationField("استرداد", "REFUND"), "20")
            else NameField(LocalizationField("شراء", "PURCHASE"), "00"),
            pan = "446404******1234",
            card_expiration = "12/30",
            amount_authorized = LabelField(LocalizationField(if (refund) "مبلغ الاسترداد" else "مبلغ الشراء",
                if (refund) "REFUND AMOUNT" else "PURCHASE AMOUNT"), amountText(tx.amount)),
            amount_other = LabelField(LocalizationField("مبلغ آخر", "OTHER AMOUNT"), amountText(0)),
            currency = currencyField(),
            status_message = status,
            is_approved = tx.approved,
            is_refunded = tx.refunded > 0,
            is_reversed = tx.reversed,
            approval_code = if (tx.approved) LabelField(LocalizationField("رمز الموافقة", "APPROVAL CODE"),
                (100000 + tx.stan).toString().takeLast(6)) else null,
            verification_method = LocalizationField("لا يلزم التحقق", "NO VERIFICATION REQUIRED"),
            end_date = tx.at.format(DATE),
            end_time = tx.at.format(TIME),
            receipt_line_one = LocalizationField("", ""),
            receipt_line_two = LocalizationField("", ""),
            thanks_message = LocalizationField("شكراً لاستخدامكم مدى", "THANK YOU FOR USING mada"),
            save_receipt_message = LocalizationField("يرجى الاحتفاظ بالإيصال", "PLEASE RETAIN YOUR RECEIPT"),
            entry_mode = "CONTACTLESS",
            action_code = tx.actionCode,
            application_identifier = "A0000002281010",
            terminal_verification_result = "0000000000",
            transaction_state_information = "0000",
            cardholader_verfication_result = "1F0302",
            cryptogram_information_data = if (tx.approved) "40" else "00",
            application_cryptogram = tx.uuid.replace("-", "").take(16).uppercase(),
            kernel_id = "02",
            payment_account_reference = null,
            pan_suffix = "1234",
            created_at = tx.at.toString(),
            updated_at = tx.at.toString(),
            qr_code = "weldaria://receipt/${tx.uuid}"
        )
    }

    private fun bannerOf(tx: Tx) = receiptOf(tx).let {
        TransactionBanner(
            transaction_uuid = tx.uuid,
            start_date = it.start_date,
            start_time = it.start_time,
            transaction_type = it.transaction_type,
            amount_authorized = it.amount_authorized,
            currency = it.currency,
            status_message = it.status_message,
            is_approved = tx.approved,
            is_reconciled = tx.reconciled,
            customer_reference_number = tx.customerReferenceNumber
        )
    }

    private fun sessionOf(session: PaymentSession, tx: Tx) = Session(
        id = session.id,
        status = "closed",
        type = "purchase",
        client_id = merchant.id,
        amount = amountText(session.amount),
        expired_at = session.createdAt.plusHours(1).toString(),
        reference_id = session.referenceId,
        created_at = session.createdAt.toString(),
        updated_at = tx.at.toString(),
        transaction = Transaction(tx.uuid, if (tx.approved) "approved" else "declined", amountText(tx.amount), listOf(receiptOf(tx)))
    )

    private fun currencyField() =
        if (currency == "SAR") LocalizationField("ريال", "SAR") else LocalizationField(currency, currency)

    private fun nextTrace() = ++traceNumber

    private fun <T> page(items: List<T>, request: Bundle): List<T> {
        val size = request.getInt("pageSize").coerceAtLeast(1)
        val from = (request.getInt("page").coerceAtLeast(1) - 1) * size
        return items.drop(from).take(size)
    }

    /** The request's dates are epoch milliseconds in the device zone, or the text "null". */
    private fun inRange(at: LocalDateTime, request: Bundle): Boolean {
        val millis = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val start = request.getString("startDate")?.toLongOrNull()
        val end = request.getString("endDate")?.toLongOrNull()
        return (start == null || millis >= start) && (end == null || millis <= end)
    }

    private fun succeed(reply: Bundle, key: String, jsonText: String) {
        reply.putBoolean("isSucceed", true)
        reply.putString(key, encode(jsonText))
    }

    companion object {
        private val json = Json
        private val DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy")
        private val TIME = DateTimeFormatter.ofPattern("HH:mm:ss")
        private val RRN = DateTimeFormatter.ofPattern("yyMMdd")
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
        private val installed = mutableMapOf<String, WeldaRiaPluginStandIn>()
        private var monitor: Instrumentation.ActivityMonitor? = null
        private var currentApplication: Application? = null

        /** Minor units as the receipt prints them: 1050 -> "10.50". */
        private fun amountText(minor: Long) = "%d.%02d".format(minor / 100, Math.floorMod(minor, 100L))

        /** The SDK URL-decodes every JSON payload before parsing it. */
        private fun encode(jsonText: String): String = URLEncoder.encode(jsonText, Charsets.UTF_8.name())

        /** Installs the plugin of [environment] (SANDBOX by default, as LinkActivity uses). */
        @JvmStatic
        fun install(application: Application, environment: DataEnvironments): WeldaRiaPluginStandIn =
            install(application, environment.pluginPackageName)

        @JvmStatic
        @JvmOverloads
        fun install(
            application: Application,
            packageName: String = DataEnvironments.SANDBOX.pluginPackageName
        ): WeldaRiaPluginStandIn {
            // Each Robolectric test has its own application: start over for a new one.
            if (currentApplication !== application) reset()
            currentApplication = application
            installed[packageName]?.let { return it }
            val standIn = WeldaRiaPluginStandIn(application, packageName)
            standIn.register()
            installed[packageName] = standIn
            if (monitor == null) {
                val watcher = object : Instrumentation.ActivityMonitor() {
                    override fun onStartActivity(intent: Intent): Instrumentation.ActivityResult? {
                        if (intent.component?.className == CommunicationActivity::class.java.name) {
                            val copy = Intent(intent)
                            mainHandler.post { communicate(copy) }
                        }
                        return null
                    }
                }
                ShadowInstrumentation.getInstrumentation().addMonitor(watcher)
                monitor = watcher
            }
            return standIn
        }

        /** Forgets every installed stand-in (for a fresh Robolectric application). */
        @JvmStatic
        fun reset() {
            monitor?.let { runCatching { ShadowInstrumentation.getInstrumentation().removeMonitor(it) } }
            monitor = null
            currentApplication = null
            installed.clear()
        }

        /** Creates the started CommunicationActivity and answers the request it sends. */
        private fun communicate(intent: Intent) {
            val controller = Robolectric.buildActivity(CommunicationActivity::class.java, intent).setup()
            val started = shadowOf(controller.get()).nextStartedActivityForResult
            if (started == null) {
                runCatching { controller.pause().stop().destroy() }
                return
            }
            val exchange = Exchange(controller, started.intent)
            val standIn = installed[started.intent.`package`]
            if (standIn == null) exchange.reply(null) else standIn.handle(exchange)
        }
    }
}
