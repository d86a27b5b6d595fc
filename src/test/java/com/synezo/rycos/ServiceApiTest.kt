/*
 * Calls APIService's ping, portal and log routes over HTTP through ApiTestBase's call, with pin
 * and token taken from that base class. The pairing test walks one device through an unpaired
 * state, a wrong PIN, pairing and unpairing. It checks /portal/status after each step, so those
 * steps must stay in that order.
 */
package com.synezo.rycos

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Health, portal pairing and the bearer-guarded log routes, through the running APIService. */
@RunWith(RobolectricTestRunner::class)
class ServiceApiTest : ApiTestBase() {

    @Test
    fun pingAnswersWithTheDeviceModelByGetAndPost() {
        assertTrue(APIService.isRunning())
        val get = call("GET", "/ping")
        assertEquals(200, get.status)
        // The GET and POST answers use different wording, so each prefix is checked on its own.
        assertTrue(get.body, get.body.startsWith("by GET: SyneZo API service is working on ${Build.MODEL}"))
        assertTrue(call("POST", "/ping", "").body.startsWith("by POST: RYCOS API is working on ${Build.MODEL}"))
    }

    @Test
    fun pairingWithThePortalPinMakesTheDevicePaired() {
        assertTrue(call("GET", "/portal/status").body.contains("\"paired\":false"))
        val wrong = call("POST", "/portal/pair", """{"pin":"000000"}""")
        assertEquals(400, wrong.status)
        assertTrue(wrong.body.contains("\"success\":false"))
        // While the device is unpaired, the config route answers 401, unlike the 400 given for the
        // wrong PIN.
        assertEquals(401, call("GET", "/portal/config").status)

        val right = call("POST", "/portal/pair", """{"pin":"$pin","device_name":"Kasa 1"}""")
        assertEquals(right.body, 200, right.status)
        assertTrue(call("GET", "/portal/status").body.contains("\"paired\":true"))
        assertEquals(200, call("GET", "/portal/ksef-token").status)

        assertEquals(200, call("POST", "/portal/unpair", "").status)
        assertTrue(call("GET", "/portal/status").body.contains("\"paired\":false"))
    }

    @Test
    fun logsNeedTheBearerToken() {
        assertEquals(401, call("GET", "/logs/base64").status)
        // A wrong bearer token gets the same 401 as a request with no token at all.
        assertEquals(401, call("GET", "/logs/base64", bearer = "wrong").status)
        val ok = call("GET", "/logs/base64", bearer = token)
        assertEquals(ok.body, 200, ok.status)
        assertTrue(ok.body.contains("\"filename\""))
    }
}
