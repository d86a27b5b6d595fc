/*
 * Drives two APIService routes over HTTP through ApiTestBase's call and send helpers. The first is
 * a card payment with WorldlineStub installed on the app. The second is the AI query, whose
 * gemini.url setting points at the GeminiStub started in beforeService. The payment test keeps one
 * payment open on the service's paymentMutex, which shows that a second payment is turned away
 * with 409.
 */
package com.synezo.rycos

import com.synezo.rycos.stubs.GeminiStub
import com.synezo.rycos.stubs.WorldlineStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Worldline card payments through PayBridgeActivity, and the AI query through the Gemini stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaymentAiApiTest : ApiTestBase() {
    private lateinit var gemini: GeminiStub

    override fun beforeService() {
        gemini = GeminiStub().start()
        setting("gemini.url", gemini.baseUrl)
    }

    @Test
    fun paymentIsApprovedAndASecondOneMeanwhileGets409() {
        WorldlineStub.install(app, tapMillis = 700)
        val first = send("GET", "/pay/550")
        // The first payment is still running, since await collects it later; spinning until it
        // holds paymentMutex makes the second request meet the lock rather than race it.
        while (!service.paymentMutex.isLocked) Thread.sleep(5)
        val second = call("POST", "/pay", """{"idPay":"p-2","amount":100,"currency":"PLN","reference":"r"}""")
        assertEquals(409, second.status)
        val approved = await(first)
        assertEquals(approved.body, 200, approved.status)
        assertTrue(approved.body, approved.body.contains("550"))
        assertTrue(WorldlineStub.responses().single().contains("550"))
        WorldlineStub.stop(app)
    }

    @Test
    fun aiQueryAnswersWithTheModelsTextAndNeedsAnApiKey() {
        try {
            val ok = call("POST", "/ai/query", """{"prompt":"Ile to 2+2?","apiKey":"k-1"}""")
            assertEquals(ok.body, 200, ok.status)
            assertTrue(ok.body, ok.body.contains("\"success\":true") && ok.body.contains("Ile to 2+2?"))
            assertEquals(400, call("POST", "/ai/query", """{"prompt":"x"}""").status)
        } finally {
            gemini.stop()
        }
    }
}
