package io.weldaria.sdk

import android.os.Looper
import io.weldaria.sdk.utils.PaymentText
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.enums.UIPosition
import io.weldaria.sdk.utils.listeners.PurchaseListener
import io.weldaria.sdk.utils.listeners.RefundListener
import java.util.Locale
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.weldaria.WeldaRiaPluginStandIn

/** WeldaRia SDK jobs against the plugin app stand-in, built as APIService.near_pay builds it. */
@RunWith(RobolectricTestRunner::class)
class WeldaRiaTest {

    private lateinit var plugin: WeldaRiaPluginStandIn
    private lateinit var sdk: WeldaRia

    /**
     * JUnit runs this before each test, so plugin and sdk are rebuilt for every test.
     */
    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        plugin = WeldaRiaPluginStandIn.install(app)
        sdk = WeldaRia.Builder().context(app).authenticationData(AuthenticationData.UserEnter)
            .environment(Environments.SANDBOX).paymentText(PaymentText(" ", "Tap the card..."))
            .loadingUi(true).uiPosition(UIPosition.CENTER).locale(Locale.getDefault()).build()
    }

    @Test
    fun purchaseIsApprovedAfterTheSdkLogsIn() {
        val approved = purchase(1000, UUID.randomUUID()) as TransactionData
        val receipt = approved.receipts!!.single()
        assertTrue(receipt.is_approved)
        // The amount is given in minor units: 1000 comes back as an authorized amount of "10.00".
        assertEquals("10.00", receipt.amount_authorized.value)
    }

    @Test
    fun purchaseEndingIn51IsDeclined() {
        // An amount of 1051 (10.51) is answered with PurchaseDeclined instead of an approval.
        assertTrue(purchase(1051, UUID.randomUUID()) is PurchaseFailure.PurchaseDeclined)
    }

    @Test
    fun purchaseRules() {
        // A zero amount is refused with a GeneralFailure whose reason is "invalid amount".
        assertEquals(PurchaseFailure.GeneralFailure("invalid amount"), purchase(0, UUID.randomUUID()))

        // The same request id again finds the first transaction instead of charging twice.
        val requestId = UUID.randomUUID()
        val first = purchase(700, requestId) as TransactionData
        val again = purchase(700, requestId) as TransactionData
        assertEquals(first.receipts!![0].transaction_uuid, again.receipts!![0].transaction_uuid)
        // The second answer is marked as not new, so it is the earlier transaction found again.
        assertFalse(again.isNewTransaction!!)

        plugin.healthCheckErrors = intArrayOf(5)
        assertEquals(PurchaseFailure.InvalidStatus(listOf(StatusCheckError.NFC_DISABLED)), purchase(100, UUID.randomUUID()))
    }

    @Test
    fun refundOfAPurchaseIsApprovedUpToItsAmount() {
        val uuid = (purchase(1000, UUID.randomUUID()) as TransactionData).receipts!![0].transaction_uuid
        val refunded = refund(400, uuid)
        assertTrue(refunded.toString(), refunded is TransactionData)
        // 6.00 is left of the 10.00 purchase
        assertTrue(refund(700, uuid) is RefundFailure.RefundRejected)
        // This refund of 1.00 fits within the 6.00 still left, so the only cause of
        // InvalidAdminPin here is the admin pin "9".
        assertEquals(RefundFailure.InvalidAdminPin, refund(100, uuid, adminPin = "9"))
    }

    /**
     * Returns whichever TransactionData or PurchaseFailure reaches the listener. Callers cast or
     * compare it, so an answer of the wrong kind fails the test with a ClassCastException or an
     * assertion error.
     */
    private fun purchase(amount: Long, requestId: UUID): Any = await { done ->
        sdk.purchase(amount, "RYCOS API", true, false, 90L, requestId, true, object : PurchaseListener {
            override fun onPurchaseApproved(transactionData: TransactionData) = done(transactionData)
            override fun onPurchaseFailed(purchaseFailure: PurchaseFailure) = done(purchaseFailure)
        })
    }

    /**
     * Returns the refund listener's answer the same way purchase does. The admin pin stays null
     * unless a test passes one.
     */
    private fun refund(amount: Long, uuid: String, adminPin: String? = null): Any = await { done ->
        sdk.refund(amount, uuid, null, enableReversal = false, finishTimeOut = 60, adminPin = adminPin, listener = object : RefundListener {
            override fun onRefundApproved(transactionData: TransactionData) = done(transactionData)
            override fun onRefundFailed(refundFailure: RefundFailure) = done(refundFailure)
        })
    }

    /** Starts [block] and keeps the main looper going (the plugin answers on it) until it reports. */
    private fun await(block: ((Any) -> Unit) -> Unit): Any {
        // The UNSET marker is compared by identity, so no SDK answer can be mistaken for "no
        // answer yet".
        var result: Any = UNSET
        // The block only starts the job and registers the callback. The answer arrives later,
        // while the looper runs below.
        block { result = it }
        val deadline = System.currentTimeMillis() + 15_000
        while (result === UNSET && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        // If nothing arrives within 15 seconds, result is still UNSET and the test fails here.
        assertNotSame("no answer within 15 s", UNSET, result)
        return result
    }

    private companion object {
        val UNSET = Any()
    }
}
