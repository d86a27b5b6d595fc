/*
 * Checks through the HTTP API that a Bluetooth printer stub, registered before the service starts,
 * is listed and receives exactly the bytes sent as Base64. It also checks that the scan route
 * returns a scanned code, reports a timeout when nothing arrives, and reports a failure for a
 * non-numeric delay.
 */
package com.synezo.rycos

import android.util.Base64
import com.synezo.rycos.stubs.BluetoothPrinterStub
import com.synezo.rycos.stubs.DataWedgeStub
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Bluetooth printing and the DataWedge scan, through the running APIService and the device-side stand-ins. */
@RunWith(RobolectricTestRunner::class)
class DevicePrinterApiTest : ApiTestBase() {

    override fun beforeService() {
        BluetoothPrinterStub.clear()
        // The printer is installed in beforeService, so it is already paired when the service
        // starts.
        BluetoothPrinterStub.install(app, "PT-210", "66:22:B3:4C:1A:07")
    }

    @Test
    fun sendPrintsTheBytesOnThePairedPrinter() {
        assertTrue(call("GET", "/printer/bluetooth/list").body.contains("66:22:B3:4C:1A:07"))
        // The bytes are ESC @ followed by text; the assertArrayEquals below compares the printer's
        // last job with them byte for byte.
        val bytes = "\u001b@Paragon\n".toByteArray()
        // NO_WRAP keeps the Base64 on one line so it fits inside the JSON string.
        val data = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val sent = call("POST", "/printer/send", """{"printerMac":"66:22:B3:4C:1A:07","data":"$data"}""")
        assertEquals(sent.body, 200, sent.status)
        assertTrue(sent.body, sent.body.contains("\"success\":true"))
        assertArrayEquals(bytes, BluetoothPrinterStub.jobs().last().bytes)
        // A single character is not valid Base64, so the route must answer 400.
        assertEquals(400, call("POST", "/printer/send", """{"printerMac":"66:22:B3:4C:1A:07","data":"A"}""").status)
    }

    @Test
    fun scanReturnsTheScannedCodeOrTimeout() {
        DataWedgeStub.install(app, readMillis = 100, silent = false)
        // The code is queued before the request is sent, and the 3000 ms delay is well above the
        // stub's 100 ms read time.
        DataWedgeStub.scan("5901234123457")
        val scanned = call("GET", "/onDevice/scan?delay=3000")
        assertTrue(scanned.body, scanned.body.contains("5901234123457") && scanned.body.contains("SUCCESS"))

        // The scanner is reinstalled as silent, so no code arrives within 300 ms and the route
        // must report a timeout.
        DataWedgeStub.install(app, silent = true)
        val timeout = call("GET", "/onDevice/scan?delay=300")
        assertTrue(timeout.body, timeout.body.contains("Timeout"))
        val badDelay = call("GET", "/onDevice/scan?delay=abc")
        assertTrue(badDelay.body, badDelay.body.contains("FAILURE"))
        DataWedgeStub.stop()
    }
}
