/*
 * Runs the fiscal routes against a register app stub on a free port, which sends its printouts to
 * the service's capture port. beforeService replaces the base class's capture port with one it
 * also hands to the stub, so both sides use the same port. The receipt has two lines totalling
 * 2500 + 2 × 2200 = 6900, which matches its single cash payment.
 */
package com.synezo.rycos

import com.synezo.rycos.stubs.Aplikasa123Stub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Fiscal routes through the Aplikasa 123 stand-in, with the print captured on the capture port. */
@RunWith(RobolectricTestRunner::class)
class FiscalApiTest : ApiTestBase() {
    private lateinit var aplikasa: Aplikasa123Stub

    override fun beforeService() {
        val capture = freePort()
        setting("capture.port", capture)
        aplikasa = Aplikasa123Stub(printPort = capture)
        // start(0) lets the stub choose its port, and the value it returns becomes the service's
        // aplikasa.port setting.
        setting("aplikasa.port", aplikasa.start(0))
    }

    private val receipt = """{"header":{"currency":"PLN","externalrefFR":"ext-1","customerNIP":""},
        "items":[{"nameItem":"Alla Pesto","typeItem":"GENERAL","units":"szt","qty":1,"priceItem":2500,"ptuCode":"b"},
                 {"nameItem":"Gnocchi","typeItem":"GENERAL","units":"szt","qty":2,"priceItem":2200,"ptuCode":"b"}],
        "payment":[{"paymentMethod":"Cash","amount":6900,"currency":"PLN"}],"output":{"print":true,"pdf":false}}"""

    @Test
    fun createIssuesTheReceiptAndItsPrintoutIsCaptured() {
        // The finally block stops the stub even when an assertion fails.
        try {
            // the daily report takes printout number 1, so the receipt's document number (2) differs from its number (1)
            assertEquals(200, call("POST", "/fiscal/report/daily", "{}").status)
            val created = call("POST", "/fiscal/create", receipt)
            assertEquals(created.body, 200, created.status)
            assertTrue(created.body, created.body.contains("\"created\":true"))
            assertTrue(created.body, created.body.contains("ErrorDetails(code=000, message=NONE)"))
            val found = call("POST", "/fiscal/find", """{"externalrefFR":"ext-1"}""").body
            assertTrue(found, found.contains(""""numberFR":"1","docnumberFR":"2""""))
            // Printing is checked by polling for up to 50 rounds, 100 ms apart, with a sleep only
            // while the job count has not yet reached 1.
            var jobs = ""
            repeat(50) {
                jobs = call("GET", "/printer/jobs").body
                if (jobs.contains("\"totalJobs\":1")) return@repeat
                Thread.sleep(100)
            }
            assertTrue(jobs, jobs.contains("\"totalJobs\":1"))
            assertTrue(call("GET", "/fiscal/items").body.contains("Alla Pesto"))
        } finally {
            aplikasa.stop()
        }
    }

    @Test
    fun licensedIssueIsRefusedAndAnUnreachableRegisterGivesTransportError() {
        val issue = call("POST", "/fiscal/issue", receipt)
        // Without the needed licence tier, the issue route must refuse with 403 and name the tier
        // it requires.
        assertEquals(403, issue.status)
        assertTrue(issue.body, issue.body.contains("\"requiredTier\""))

        // With the register stub stopped, create must report created false with code 003 instead
        // of throwing.
        aplikasa.stop()
        val created = call("POST", "/fiscal/create", receipt)
        assertTrue(created.body, created.body.contains("\"created\":false") && created.body.contains("003"))
    }
}
