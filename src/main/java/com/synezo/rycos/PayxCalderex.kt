/*
 * Runs a payment described by a PayRequest body: its amount, currency, reference and idPay go to
 * the Calderex launch, and the result is mapped back with the request's idPay and receipt flag.
 * The shared payment mutex is held throughout and released in finally.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

suspend fun APIService.payxCalderex(context: RoutingContext) {
    if (!paymentMutex.tryLock()) {
        logManager.log("Error", "/payx/calderex: terminal zajęty inną płatnością.")
        context.call.respondText("Terminal is busy processing another payment", status = HttpStatusCode.Conflict); return
    }
    try {
        val request = context.call.receive<PayRequest>()
        logManager.log("Request", "/payx/calderex: $request")
        // Currency falls back to PLN when the body leaves it null.
        val currency = request.currency ?: "PLN"
        val result = launchCalderexAndAwait(request.amount, currency, request.reference, request.idPay)
        val response = mapCalderexToPayResponse(request.idPay, result, request.returnReceipt)
        context.call.respond(response)
        logManager.log("Response", "/payx/calderex: $response")
    } finally {
        paymentMutex.unlock()
    }
}
