/*
 * Runs one payment for the amt path value and answers with its text result, letting only one
 * payment run at a time through paymentMutex.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext

internal suspend fun APIService.handlePayAmountGet(context: RoutingContext) {
    // tryLock never waits, so a second request gets 409 at once.
    if (!paymentMutex.tryLock()) {
        logManager.log("Error", "/pay: Odrzucono zapytanie - terminal jest w trakcie innej płatności.")
        context.call.respondText("Terminal is busy processing another payment", status = HttpStatusCode.Conflict)
        return
    }

    try {
        // A missing amt becomes 0; a non-numeric one makes toLong throw.
        val amtn: Long = context.call.parameters["amt"]?.toLong() ?: 0
        logManager.log("Request", "/payn/{amt} by GET request received: amt=$amtn")

        val deferredResponse = near_pay(amtn)
        val out = deferredResponse.await()

        context.call.respondText(out)
        logManager.log("Response","/payn/{amt} sent: $out")
    } finally {
        // The lock is released even if payment or responding throws.
        paymentMutex.unlock()
    }
}
