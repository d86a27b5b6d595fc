/*
 * Charges the path amount in PLN through the Calderex launch and replies with the mapped result,
 * holding the shared payment mutex for the whole exchange so only one payment runs at a time.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

suspend fun APIService.payCalderexAmount(context: RoutingContext) {
    if (!paymentMutex.tryLock()) {
        context.call.respondText("Terminal is busy processing another payment", status = HttpStatusCode.Conflict); return
    }
    try {
        // A missing amt parameter becomes 0.
        val ramt = context.call.parameters["amt"]?.toInt() ?: 0
        logManager.log("Request", "/pay/calderex/{amt}: amt=$ramt")
        val result = launchCalderexAndAwait(ramt, "PLN", "api calderex pay", null)
        val response = mapCalderexToPayResponse(null, result, false)
        context.call.respond(response)
        logManager.log("Response", "/pay/calderex/{amt}: $response")
    } finally {
        paymentMutex.unlock()
    }
}
