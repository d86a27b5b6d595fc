/*
 * Runs one Calderex payment at a time behind the shared payment mutex: it reads the PayRequest
 * body, passes its fields to the Calderex flow, maps the returned JSON into a PayResponse and
 * responds with it.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.typeOf

/**
 * Handles /pay/calderex requests using the Calderex payment flow
 * and maps its result to a PayResponse.
 */
suspend fun APIService.handleCalderex(context: RoutingContext) {
    // tryLock fails at once, so a second request gets 409 Conflict rather than waiting for the
    // running payment.
    if (!paymentMutex.tryLock()) {
        logManager.log("Error", "/pay/calderex: terminal zajęty inną płatnością.")
        context.call.respondText("Terminal is busy processing another payment", status = HttpStatusCode.Conflict)
        return
    }

    try {
        // An empty or null body becomes an exception, and the finally block still releases the
        // lock.
        val payrequest = context.call.receiveNullable<PayRequest>() ?: throw CannotTransformContentToTypeException(typeOf<PayRequest>())
        logManager.log("Request", "/pay/calderex: $payrequest")

        val amount = payrequest.amount
        // A request without currency is charged in PLN.
        val currency = payrequest.currency ?: "PLN"
        val reference = payrequest.reference
        val idPay = payrequest.idPay

        // This suspends while holding the mutex until the Calderex flow returns its result.
        val resultJson = launchCalderexAndAwait(
            amount,
            currency,
            reference,
            idPay
        )

        val payResponse = mapCalderexToPayResponse(payrequest.idPay, resultJson, payrequest.returnReceipt)

        context.call.respond(payResponse, TypeInfo(PayResponse::class, typeOf<PayResponse>()))
        logManager.log("Response", "/pay/calderex: $payResponse")
    } finally {
        // Runs on every path once the lock was taken, including failures while reading or paying.
        paymentMutex.unlock()
    }
}
