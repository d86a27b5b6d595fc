/*
 * Handles a POST payment: the body is read as a PayRequest and its fields are copied into a
 * TOMRequest. That request is serialized and sent with a command name and the client's idPay to
 * PayBridgeActivity through an Intent started on the main thread. As in the GET handler, it
 * suspends on the shared lastTransactionResult, parses the returned string as a TOMResponse and
 * maps it into a PayResponse, including receipt data. paymentMutex allows one payment at a time
 * and is released in finally.
 */
package com.synezo.rycos

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CompletableDeferred

suspend fun APIService.payPost(
    routingContext: RoutingContext,
) {
    // Natychmiastowe odrzucenie nowego żądania, jeśli mutex jest zablokowany
    if (!paymentMutex.tryLock()) {
        logManager.log("Error", "/pay: Odrzucono zapytanie - terminal jest w trakcie innej płatności.")
        routingContext.call.respondText("Terminal is busy processing another payment", status = HttpStatusCode.Conflict)
        return
    }

    try {
        // A body that cannot be read as a PayRequest throws here, and the finally block still
        // releases the mutex.
        val payrequest = routingContext.call.receive<PayRequest>()

        // Logowanie zawartości żądania
        logManager.log("Request", "/pay: $payrequest")

        val tomrequest = TOMRequest()
        val payResponse = PayResponse()
        val gson = Gson()

        // Przepisz dane z requesta POST (PayRequest) do tomrequest (TOMRequest)
        tomrequest.currency = payrequest.currency ?: run {
            // This return exits payPost itself after sending 400, and the finally block still
            // unlocks the mutex.
            logManager.log("Error", "/pay: Brak pola currency w zapytaniu.")
            routingContext.call.respondText("Missing currency", status = HttpStatusCode.BadRequest)
            return
        }
        tomrequest.reference = payrequest.reference
        tomrequest.requestedAmount = payrequest.amount
        tomrequest.paymentSolutionReference = payrequest.paymentSolutionReference

        // A null command falls back to PAYMENT; for example, command "ABC" gives "WPI_SVC_ABC".
        val pay_command = "WPI_SVC_${payrequest.command ?: "PAYMENT"}"

        if (payrequest.returnReceipt) {
            // Only element 0 of receiptFormat is set, and nothing is set when the list is null.
            tomrequest.receiptFormat?.set(0, "JSON")
        } else {
            tomrequest.receiptFormat?.set(0, "")
        }

        val jsonString = gson.toJson(tomrequest, TOMRequest::class.java)

        val payIntent = Intent(this, PayBridgeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("com.synezo.rycos.REQUEST_DATA", jsonString)
            // Here the session value is the client's idPay, while the GET route generates a random
            // UUID.
            putExtra("com.synezo.rycos.REQUEST_SESSION", payrequest.idPay)
            putExtra("com.synezo.rycos.REQUEST_PAY_COMMAND", pay_command)
        }

        // Inicjalizacja oczekiwanego wyniku
        lastTransactionResult = CompletableDeferred()

        // Wysłanie zamiaru
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            startActivity(payIntent)
        }

        // Czekamy na wynik transakcji
        val transactionResult = lastTransactionResult.await()

        // Przetwarzanie wyniku
        val tomresponse = gson.fromJson(transactionResult, TOMResponse::class.java)

        payResponse.idPay = payrequest.idPay
        payResponse.timestamp = convertTimestampToDate(getTimeMillis())
        payResponse.currency = tomresponse.currency
        payResponse.reference = tomresponse.reference
        payResponse.result = tomresponse.result
        payResponse.amount = tomresponse.authorizedAmount
        payResponse.applicationId = tomresponse.applicationIdentifier
        payResponse.brandName = tomresponse.brandName
        payResponse.errorCondition = tomresponse.errorCondition
        payResponse.paymentSolutionReference = tomresponse.paymentSolutionReference
        payResponse.remark = tomresponse.remark
        // receipt takes receipt.formatted.client and is null when any step of that chain is null.
        payResponse.receipt = tomresponse.receipt?.formatted?.client

        if (payrequest.returnReceipt) {
            // formattedReceipt is copied only when the client asked for a receipt, which matches
            // the JSON receipt format requested above; otherwise it keeps PayResponse's default.
            payResponse.formattedReceipt = tomresponse.formattedReceipt
        }

        routingContext.call.respond(payResponse)
        logManager.log("Response", "/pay: $payResponse")
        Log.d("PAY-callback", "payresonse: $payResponse")
    } finally {
        paymentMutex.unlock()
    }
}
