/*
 * Short example of the WeldaRia SDK (io.weldaria.sdk.WeldaRia): calls each public job once against
 * the payment plugin stand-in (standin.weldaria.WeldaRiaPluginStandIn) and prints one line per job
 * with what its listener received, including refused cases (a refund of an unknown transaction and
 * a declined purchase: amounts ending in 51 minor units are declined). Not part of the test run
 * (its name does not end in Test); run it alone with:
 *
 *     mvn -B test -Dtest=WeldaRiaExample
 */
package io.weldaria.example

import android.os.Looper
import io.weldaria.sdk.Environments
import io.weldaria.sdk.WeldaRia
import io.weldaria.sdk.data.models.ReconciliationList
import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.data.models.Session
import io.weldaria.sdk.data.models.SessionInfo
import io.weldaria.sdk.data.models.TransactionBannerList
import io.weldaria.sdk.utils.PaymentText
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.CancelFailure
import io.weldaria.sdk.utils.enums.CompatibilityFailure
import io.weldaria.sdk.utils.enums.DismissFailure
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.SetupFailure
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.enums.UIPosition
import io.weldaria.sdk.utils.listeners.CancelListener
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import io.weldaria.sdk.utils.listeners.CompatibilityListener
import io.weldaria.sdk.utils.listeners.DismissListener
import io.weldaria.sdk.utils.listeners.GetReconcileListener
import io.weldaria.sdk.utils.listeners.GetReconciliationPageListener
import io.weldaria.sdk.utils.listeners.GetTransactionListener
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import io.weldaria.sdk.utils.listeners.LogoutListener
import io.weldaria.sdk.utils.listeners.PurchaseListener
import io.weldaria.sdk.utils.listeners.ReconcileListener
import io.weldaria.sdk.utils.listeners.RefundListener
import io.weldaria.sdk.utils.listeners.ReversalListener
import io.weldaria.sdk.utils.listeners.SessionListener
import io.weldaria.sdk.utils.listeners.SetupListener
import io.weldaria.sdk.utils.listeners.ShareUrlServiceListener
import io.weldaria.sdk_internal.hiddenApp.CommunicationActivity
import java.time.LocalDateTime
import java.util.Collections
import java.util.Locale
import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.weldaria.WeldaRiaPluginStandIn

@RunWith(RobolectricTestRunner::class)
class WeldaRiaExample {

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val plugin = WeldaRiaPluginStandIn.install(app)
        // Built as APIServiceWeldaRia.near_pay and LinkActivity.near_pay_setup build it.
        val sdk = WeldaRia.Builder().context(app).authenticationData(AuthenticationData.UserEnter)
            .environment(Environments.SANDBOX).paymentText(PaymentText(" ", "Tap the card..."))
            .loadingUi(true).uiPosition(UIPosition.CENTER).locale(Locale.getDefault()).build()

        job("setup") { say -> sdk.setup(object : SetupListener {
            override fun onSetupCompleted() = say("onSetupCompleted()")
            override fun onSetupFailed(setupFailure: SetupFailure) = say("onSetupFailed($setupFailure)")
        }) }

        job("getUserSession") { say -> sdk.getUserSession(object : CheckSessionListener {
            override fun getSessionInfo(sessionInfo: SessionInfo) =
                say("getSessionInfo(tid=${sessionInfo.tid}, user=${sessionInfo.userName}, merchant=${sessionInfo.merchantEn})")
            override fun onSessionBusy(message: String) = say("onSessionBusy($message)")
            override fun onSessionFree() = say("onSessionFree()")
            override fun onSessionFailed(failure: SessionFailure) = say("onSessionFailed($failure)")
        }) }

        val purchase = job("purchase 10.00") { say -> sdk.purchase(1000, "ORDER-1", true, false, 90L, UUID.randomUUID(), true, purchaseListener(say)) }
        val txUuid = (purchase as TransactionData).receipts!![0].transaction_uuid

        job("purchase 10.51 (declined)") { say -> sdk.purchase(1051, "ORDER-2", true, false, 90L, UUID.randomUUID(), true, purchaseListener(say)) }

        job("refund 4.00") { say -> sdk.refund(400, txUuid, "ORDER-1", enableReversal = false, finishTimeOut = 60, listener = refundListener(say)) }

        job("refund unknown tx (refused)") { say ->
            sdk.refund(100, UUID.randomUUID().toString(), null, enableReversal = false, finishTimeOut = 60, listener = refundListener(say))
        }

        val sessionId = plugin.openSession(2500, "TABLE-7")
        job("session 25.00") { say -> sdk.session(sessionId, UUID.randomUUID(), true, false, 90L, listener = object : SessionListener {
            override fun onSessionOpen(transactionData: TransactionData) = say("onSessionOpen(${describe(transactionData)})")
            override fun onSessionClosed(session: Session?) = say("onSessionClosed(${session?.status})")
            override fun onSessionFailed(failure: SessionFailure) = say("onSessionFailed($failure)")
        }) }

        // Cancel and dismiss act on a payment that waits for a card.
        plugin.autoPresentCard = false
        val waitingId = UUID.randomUUID()
        val waiting = start { say -> sdk.purchase(300, "ORDER-3", true, false, 90L, waitingId, true, purchaseListener(say)) }
        waitUntil { CommunicationActivity.requestId == waitingId.toString() }
        waitUntil { true }
        job("requestCancel", answers = 2) { say -> sdk.requestCancel(false, waitingId.toString(), object : CancelListener {
            override fun onCancel(isCancelled: Boolean) = say("onCancel($isCancelled)")
            override fun onCancelWithReverse(isCancelledWithReverse: Boolean) = say("onCancelWithReverse($isCancelledWithReverse)")
            override fun onCancelFailure(cancelFailure: CancelFailure) = say("onCancelFailure($cancelFailure)")
        }) }
        print("  cancelled purchase", waiting)

        val waitingId2 = UUID.randomUUID()
        val waiting2 = start { say -> sdk.purchase(400, "ORDER-4", true, false, 90L, waitingId2, true, purchaseListener(say)) }
        waitUntil { CommunicationActivity.requestId == waitingId2.toString() }
        waitUntil { true }
        job("dismiss") { say -> sdk.dismiss(object : DismissListener {
            override fun onDismiss(isDismissed: Boolean) = say("onDismiss($isDismissed)")
            override fun onDismissFailure(dismissFailure: DismissFailure) = say("onDismissFailure($dismissFailure)")
        }) }
        print("  dismissed purchase", waiting2)
        plugin.autoPresentCard = true

        job("reverse") { say -> sdk.reverse(txUuid, true, 60L, listener = object : ReversalListener {
            override fun onReversalFinished(transactionData: TransactionData) = say("onReversalFinished(${describe(transactionData)})")
            override fun onReversalFailed(reversalFailure: ReversalFailure) = say("onReversalFailed($reversalFailure)")
        }) }

        val reconciliation = job("reconcile") { say -> sdk.reconcile(finishTimeOut = 60L, listener = object : ReconcileListener {
            override fun onReconcileFinished(reconciliationReceipt: ReconciliationReceipt?) =
                say("onReconcileFinished(${describe(reconciliationReceipt)})", reconciliationReceipt)
            override fun onReconcileFailed(reconcileFailure: ReconcileFailure) = say("onReconcileFailed($reconcileFailure)")
        }) } as ReconciliationReceipt

        job("getReconciliationByUuid") { say -> sdk.getReconciliationByUuid(reconciliation.id, listener = object : GetReconcileListener {
            override fun onSuccess(reconciliationReceipt: ReconciliationReceipt?) = say("onSuccess(${describe(reconciliationReceipt)})")
            override fun onFailure(failure: GetDataFailure) = say("onFailure($failure)")
        }) }

        job("getTransactionByUuid") { say -> sdk.getTransactionByUuid(txUuid, listener = object : GetTransactionListener {
            override fun onSuccess(transactionData: TransactionData) = say("onSuccess(${describe(transactionData)})")
            override fun onFailure(failure: GetDataFailure) = say("onFailure($failure)")
        }) }

        job("getReconciliationListPage") { say -> sdk.getReconciliationListPage(1, 10, null, null, object : GetReconciliationPageListener {
            override fun onSuccess(reconciliationList: ReconciliationList?) =
                say("onSuccess(total=${reconciliationList?.total}, ids=${reconciliationList?.reconciliations?.map { it.id.take(8) }})")
            override fun onFailure(failure: GetDataFailure) = say("onFailure($failure)")
        }) }

        job("getTransactionListPage") { say ->
            sdk.getTransactionListPage(1, 10, LocalDateTime.now().minusDays(1), LocalDateTime.now().plusDays(1), listener = object : GetTransactionPageListener {
                override fun onSuccess(transactionBannerList: TransactionBannerList?) = say("onSuccess(total=${transactionBannerList?.total}, " +
                    transactionBannerList?.transactionBanners?.joinToString(prefix = "[", postfix = "]") {
                        "${it.transaction_type.name.english} ${it.amount_authorized.value} approved=${it.is_approved}"
                    } + ")")
                override fun onFailure(failure: GetDataFailure) = say("onFailure($failure)")
            })
        }

        job("deviceCompatibility") { say -> sdk.deviceCompatibility(object : CompatibilityListener {
            override fun onDeviceCompatible() = say("onDeviceCompatible()")
            override fun onDeviceIncompatible(compatibilityFailure: CompatibilityFailure) = say("onDeviceIncompatible($compatibilityFailure)")
        }) }

        job("startShareUrlService") { say -> sdk.startShareUrlService("https://example.com/receipt/1", 60_000, object : ShareUrlServiceListener {
            override fun onServiceStarted() = say("onServiceStarted()")
            override fun onServiceStopped() = say("onServiceStopped()")
            override fun onServiceFailed(message: String) = say("onServiceFailed($message)")
        }) }
        sdk.stopShareUrlService()
        println("%-30s %s".format("stopShareUrlService", "returned (no listener)"))

        sdk.setProxyMetaData("example-proxy")
        println("%-30s %s".format("setProxyMetaData", "returned (no listener)"))

        job("logout") { say -> sdk.logout(object : LogoutListener {
            override fun onLogoutCompleted() = say("onLogoutCompleted()")
            override fun onLogoutFailed(failure: LogoutFailure) = say("onLogoutFailed($failure)")
        }) }

        sdk.updateAuthentication(AuthenticationData.Jwt("example.jwt.token"))
        println("%-30s %s".format("updateAuthentication", "returned (no listener)"))
        job("purchase 1.00 after new auth") { say -> sdk.purchase(100, "ORDER-5", true, false, 90L, UUID.randomUUID(), true, purchaseListener(say)) }

        sdk.close()
        println("%-30s %s".format("close", "returned (no listener)"))
    }

    /** A listener's report: the printed text and the value it received. */
    private class Answer(val text: String, val value: Any?)

    private fun interface Say {
        operator fun invoke(text: String, value: Any?)
        operator fun invoke(text: String) = invoke(text, null)
    }

    /** Starts a call; its listener's answers collect in the returned list (they may come from any thread). */
    private fun start(call: (Say) -> Unit): MutableList<Answer> {
        val answers = Collections.synchronizedList(mutableListOf<Answer>())
        call(Say { text, value -> answers += Answer(text, value) })
        return answers
    }

    /** Runs one job, waits for [answers] listener calls, prints them; returns the first value. */
    private fun job(name: String, answers: Int = 1, call: (Say) -> Unit): Any? {
        val got = start(call)
        waitUntil { got.size >= answers }
        print(name, got)
        return got.firstOrNull()?.value
    }

    private fun print(name: String, answers: List<Answer>) =
        println("%-30s %s".format(name, if (answers.isEmpty()) "(no answer)" else answers.joinToString("; ") { it.text }))

    /** Keeps the main looper going (the stand-in answers on it) at least once, until [done] or 15 s. */
    private fun waitUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    private fun purchaseListener(say: Say) = object : PurchaseListener {
        override fun onPurchaseApproved(transactionData: TransactionData) =
            say("onPurchaseApproved(${describe(transactionData)})", transactionData)
        override fun onPurchaseFailed(purchaseFailure: PurchaseFailure) = say("onPurchaseFailed(${
            if (purchaseFailure is PurchaseFailure.PurchaseDeclined) "PurchaseDeclined(${describe(purchaseFailure.transactionData)})"
            else purchaseFailure.toString()
        })")
    }

    private fun refundListener(say: Say) = object : RefundListener {
        override fun onRefundApproved(transactionData: TransactionData) = say("onRefundApproved(${describe(transactionData)})")
        override fun onRefundFailed(refundFailure: RefundFailure) = say("onRefundFailed($refundFailure)")
    }

    private fun describe(data: TransactionData) = data.receipts.orEmpty().joinToString { r ->
        "${r.transaction_type.name.english} ${r.amount_authorized.value} ${r.currency.english} " +
            "approved=${r.is_approved} action=${r.action_code} uuid=${r.transaction_uuid.take(8)}" +
            (if (r.is_refunded) " refunded" else "") + (if (r.is_reversed) " reversed" else "")
    }

    private fun describe(receipt: ReconciliationReceipt?) =
        receipt?.let { "id=${it.id.take(8)} tid=${it.tid} balanced=${it.is_balanced.value}" } ?: "null"
}
