/*
 * Drives KsefService against a local stub of the e-invoicing API, whose address is passed in the
 * rycos.ksef.baseUrl property. That property is set before each test and cleared after it. The
 * full run fetches public keys, logs in with a token for the seller's NIP, opens an online
 * session, sends invoice XML, and reads back its status and UPO. The other tests cover a seller
 * mismatch, a token for another NIP, and the token status check.
 */
package com.synezo.rycos

import java.util.Base64
import kotlinx.coroutines.runBlocking
import ksef.KsefStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** KsefService (the /ksef routes' client) against the KSeF API stand-in. */
@RunWith(RobolectricTestRunner::class)
class KsefServiceTest {

    private val nip = "5261040828"
    /**
     * otherNipToken differs in its reference and its nip- part, and the tests expect it to be
     * refused for this NIP.
     */
    private val token = "20251010-EC-1A2B3C4D5E-6F7A8B9C0D-11|nip-$nip|4f1d2c3b5a6978e0"
    private val otherNipToken = "20251010-EC-1A2B3C4D5E-6F7A8B9C0D-12|nip-1111111111|4f1d2c3b5a6978e0"
    private lateinit var standIn: KsefStandIn

    @Before
    fun startStandIn() {
        standIn = KsefStandIn.start()
        // The property is set before any KsefService is built, because each test creates its
        // service afterwards.
        System.setProperty("rycos.ksef.baseUrl", standIn.baseUrl)
    }

    @After
    fun stopStandIn() {
        System.clearProperty("rycos.ksef.baseUrl")
        standIn.close()
    }

    /** The XML as KsefInvoiceSendHandler makes it. */
    private fun invoiceXml(sellerNip: String) = InvoiceXmlConverter().convertToXml(createTestInvoice(sellerNip))

    @Test
    fun invoiceIsSentAndItsStatusAndUpoCanBeRead() = runBlocking {
        val service = KsefService(KsefEnvironment.fromString("demo"))
        // Only this test fetches the public keys before logging in.
        service.fetchPublicKeys()
        val access = service.loginWithToken(nip, token)
        assertNotNull(access)
        assertNotNull(service.openOnlineSession())

        // waitForUpo = true means the result also carries the UPO, which the asserts below read.
        val sent = service.sendInvoiceWithUpo(invoiceXml(nip), waitForUpo = true)!!
        assertEquals(sent.statusDescription, 200, sent.statusCode)
        val ksefNumber = sent.ksefNumber!!
        // The KSeF number must begin with the seller's NIP followed by a dash.
        assertTrue(ksefNumber, ksefNumber.startsWith("$nip-"))
        assertTrue(sent.upoXml!!.contains("<NumerKSeFDokumentu>$ksefNumber</NumerKSeFDokumentu>"))
        assertNotNull(sent.upoReferenceNumber)

        // The status call uses the access token from the login, while getUpo below takes the NIP
        // and token instead.
        val status = service.getInvoiceStatus(sent.sessionReferenceNumber, sent.invoiceReferenceNumber, access!!)!!
        assertEquals(200, status["statusCode"])
        assertEquals(ksefNumber, status["ksefNumber"])

        val upo = service.getUpo(sent.sessionReferenceNumber, sent.invoiceReferenceNumber, nip, token)!!
        // getUpo returns Base64, so the result is decoded before searching it for the KSeF number.
        assertTrue(upo, String(Base64.getDecoder().decode(upo)).contains(ksefNumber))
    }

    @Test
    fun invoiceOfAnotherSellerIsSentButNotAccepted() = runBlocking {
        val service = KsefService(KsefEnvironment.DEMO)
        service.loginWithToken(nip, token)
        service.openOnlineSession()
        val sent = service.sendInvoiceWithUpo(invoiceXml("7740001454"), waitForUpo = true)!!
        // An invoice whose seller NIP differs from the logged-in NIP is still sent, but it comes
        // back with status 410 and no number or UPO.
        assertEquals(410, sent.statusCode)
        assertNull(sent.ksefNumber)
        assertNull(sent.upoXml)
        assertNull(sent.upoReferenceNumber)
    }

    @Test
    fun loginWithATokenOfAnotherContextIsRefused() = runBlocking {
        val service = KsefService(KsefEnvironment.DEMO)
        assertNull(service.loginWithToken(nip, otherNipToken))
        // A failed login leaves no access, so opening a session must also return null.
        assertNull("no session without a login", service.openOnlineSession())
    }

    @Test
    fun tokenStatusIsReadWithTheTokenItself() = runBlocking {
        val valid = KsefService(KsefEnvironment.DEMO).checkTokenStatus(nip, token)
        assertTrue(valid.error, valid.valid)
        // The reference number reported is the token's text before the first |.
        assertEquals(token.substringBefore('|'), valid.referenceNumber)
        assertEquals(nip, valid.authorisedNip)
        assertTrue(valid.hasInvoiceWritePermission)

        val refused = KsefService(KsefEnvironment.DEMO).checkTokenStatus(nip, otherNipToken)
        assertFalse(refused.valid)
        assertEquals("KSeF authentication failed", refused.error)
    }
}
