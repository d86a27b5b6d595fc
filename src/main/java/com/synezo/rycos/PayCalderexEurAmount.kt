/*
 * Charges the amount path parameter in EUR through the Calderex launch and returns the mapped
 * result, under the shared payment mutex.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

suspend fun APIService.payCalderexEurAmount(context: RoutingContext) {
    // tryLock does not wait, so a payment requested while another holds the mutex gets 409
    // Conflict.
    if (!paymentMutex.tryLock()) {
        context.call.respondText("Terminal is busy processing another payment", status = HttpStatusCode.Conflict); return
    }
    try {
        val ramt = context.call.parameters["amt"]?.toInt() ?: 0
        logManager.log("Request", "/pay/calderex/eur/{amt}: amt=$ramt")
        val result = launchCalderexAndAwait(ramt, "EUR", "api calderex pay eur", null)
        val response = mapCalderexToPayResponse(null, result, false)
        context.call.respond(response)
        logManager.log("Response", "/pay/calderex/eur/{amt}: $response")
    } finally {
        // Unlocking in finally frees the terminal even when the launch or the reply throws.
        paymentMutex.unlock()
    }
}
