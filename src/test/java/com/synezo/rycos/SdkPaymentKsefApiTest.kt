package com.synezo.rycos

import com.synezo.rycos.stubs.PhonePosStub
import com.synezo.rycos.stubs.opi.OpiTerminalStandIn
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import ksef.KsefStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.weldaria.WeldaRiaPluginStandIn

/** PhonePos and WeldaRia payments and the KSeF routes, through the running APIService. */
@RunWith(RobolectricTestRunner::class)
class SdkPaymentKsefApiTest : ApiTestBase() {
    private lateinit var terminal: OpiTerminalStandIn
    private lateinit var ksef: KsefStandIn

    override fun beforeService() {
        terminal = OpiTerminalStandIn(0).start()
        PhonePosStub(terminal).install(app)
        WeldaRiaPluginStandIn.install(app)
        ksef = KsefStandIn.start()
        setting("ksef.baseUrl", ksef.baseUrl)
    }

    @Test
    fun phonePosPaymentIsApprovedAndOneOverTheTerminalLimitIsNot() {
        val approved = call("GET", "/pay/calderex/1250")
        assertTrue(approved.body, approved.body.contains("\"result\":\"SUCCESS\"") && approved.body.contains("\"amount\":1250"))
        val declined = call("GET", "/pay/calderex/75000")
        assertTrue(declined.body, !declined.body.contains("\"result\":\"SUCCESS\""))
        // Yen have no minor unit, so 300 is charged as 300 JPY.
        val yen = call("POST", "/payx/calderex", """{"idPay":"p-jpy","amount":300,"currency":"JPY"}""")
        assertTrue(yen.body, yen.body.contains("\"amount\":300"))
        // compareTo is used rather than equals, because BigDecimal equals also compares scale and
        // the terminal may record 300 as 300.00.
        assertEquals(0, BigDecimal(300).compareTo(terminal.transactions().last().amount))
        terminal.close()
    }

    @Test
    fun weldaRiaPaymentIsApprovedOrDeclined() {
        assertTrue(call("GET", "/payn/1000").body.startsWith("TransactionData("))
        assertEquals("Payment Declined", call("GET", "/payn/1051").body)
    }

    @Test
    fun ksefStatusIsReadFromKsefAndLicensedSendingIsRefused() {
        val nip = "5261040828"
        val token = "20251010-EC-1A2B3C4D5E-6F7A8B9C0D-11|nip-$nip|4f1d2c3b5a6978e0"
        // The invoice goes to KsefStandIn through KsefService itself. waitForUpo is false, so the
        // call returns without waiting for the UPO, and its reference numbers feed the status
        // request below.
        val sent = runBlocking {
            KsefService().run {
                loginWithToken(nip, token)
                openOnlineSession()
                sendInvoiceWithUpo(InvoiceXmlConverter().convertToXml(createTestInvoice(nip)), waitForUpo = false)!!
            }
        }
        val status = call("POST", "/ksef/invoice/status", """{"identifier":"$nip","token":"$token",
            "sessionReferenceNumber":"${sent.sessionReferenceNumber}","invoiceReferenceNumber":"${sent.invoiceReferenceNumber}"}""")
        assertEquals(status.body, 200, status.status)
        assertTrue(status.body, status.body.contains(sent.ksefNumber!!))

        // The same identifier and token that can read a status are refused with 403 when they try
        // to send.
        val send = call("POST", "/ksef/invoice/send", """{"identifier":"$nip","token":"$token"}""")
        assertEquals(403, send.status)
        ksef.close()
    }
}
