/*
 * Serves a GET scan request by starting ScanBridgeActivity on the main thread and suspending until
 * a result arrives through the service's shared lastScanResult deferred. The "delay" query
 * parameter, which defaults to "5000", is passed to the activity as a string extra.
 */
package com.synezo.rycos

import android.content.Intent
import android.os.Handler
import android.os.Looper
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CompletableDeferred

suspend fun handleScan(
    service: APIService,
    context: RoutingContext
) {
    service.logManager.log("Request", "/onDevice/scan by GET request received.")

    val queryParams = context.call.parameters
    val timeout = queryParams["delay"] ?: "5000"


    val intent = Intent(service, ScanBridgeActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        putExtra("com.synezo.rycos.REQUEST_DATA", timeout)
    }

    val scanDeferred = CompletableDeferred<String?>()
    // Completing the previous deferred with null releases any earlier request still waiting, and
    // that request then reports FAILURE. Only after that is the new deferred installed.
    service.lastScanResult.complete(null)
    service.lastScanResult = scanDeferred

    // 1. Odpal skaner w GŁÓWNYM wątku
    val handler = Handler(Looper.getMainLooper())
    handler.post {
        service.startActivity(intent)
    }

    // 2. Kontynuuj proces pobieranie wyniku skanowania
    val scanData = ScanData().apply {
        timestamp = convertTimestampToDate(getTimeMillis())
    }

    val scanResult = scanDeferred.await()
    scanData.scanresult = scanResult ?: ""
    // A null or "Timeout" result gives FAILURE, with scanresult "" or "Timeout"; any other string
    // gives SUCCESS.
    scanData.result = if (scanResult == null || scanResult == "Timeout") "FAILURE" else "SUCCESS"

    // Wyślij odpowiedź
    context.call.respond(scanData)
    service.logManager.log("Response", "/onDevice/scan sent: $scanData")
}
