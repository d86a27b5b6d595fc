/*
 * Handles a GET payment in EUR: the amt path parameter goes into a JSON payload, and an Intent
 * started on the main thread hands that payload to PayBridgeActivity. The handler then suspends on
 * the shared lastTransactionResult until a result string arrives. It parses that string as a
 * TOMResponse and maps it into the PayResponse sent to the client. paymentMutex, shared with the
 * other payment handler, lets only one payment run at a time and is released in finally.
 */
package com.synezo.rycos

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred

suspend fun APIService.payEurGet(
    routingContext: RoutingContext
) {

    val call = routingContext.call
    // Natychmiastowe odrzucenie nowego żądania, jeśli mutex jest zablokowany
    if (!paymentMutex.tryLock()) {
        // tryLock does not suspend, so a request that arrives during a payment gets 409 at once
        // instead of waiting in a queue.
        logManager.log("Error", "/pay: Odrzucono zapytanie - terminal jest w trakcie innej płatności.")
        call.respondText("Terminal is busy processing another payment", status = HttpStatusCode.Conflict)
        return
    }

    try {
        val payResponse = PayResponse()
        val gson = Gson()

        // Dostęp do parametrów ścieżki
        val ramt = call.parameters["amt"]?.toInt()

        // Logowanie zawartości żądania
        logManager.log("Request", "/pay/eur/{amt} by GET request received: amt=$ramt")


        // Tworzenie JSON do transferu do aplikacji docelowej
        val jsonString = """{"currency":"EUR", "requestedAmount":${ramt}, "reference":"api pay by EUR"}""".trimIndent()

        // For amt=1500 the payload carries "requestedAmount":1500; a non-numeric amt makes toInt
        // throw, and the finally block still unlocks the mutex.
        val transparentIntent = Intent(this, PayBridgeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("com.synezo.rycos.REQUEST_DATA", jsonString)
            val myUuidAsString = UUID.randomUUID().toString()
            putExtra("com.synezo.rycos.REQUEST_SESSION", myUuidAsString)
            putExtra("com.synezo.rycos.REQUEST_PAY_COMMAND", "WPI_SVC_PAYMENT")
        }

        // Inicjalizacja oczekiwanego wyniku, jest "completable", umożliwia nam ręczne aktywowanie go z innej coroutine
        lastTransactionResult = CompletableDeferred()

        // Wysłanie zamiaru na głównym wątku
        val handler = Handler(Looper.getMainLooper())
        // The deferred is replaced before the activity is posted, so a completion that comes after
        // launch reaches this request's deferred rather than an earlier one.
        handler.post {
            startActivity(transparentIntent)
        }
        val transactionResult = lastTransactionResult.await() // czekamy na transactionResult wynikający z TOMResponse

        val tomresponse = gson.fromJson(transactionResult, TOMResponse::class.java) // zamieniamy na TOMResponse

        // amount is the terminal's authorizedAmount, not amt, and the timestamp is the local time
        // when the reply is built.
        payResponse.idPay = "idPay not provided"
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

        call.respond(payResponse)
        logManager.log("Response", "/pay/eur/{amt} sent: $payResponse")
    } finally {
        paymentMutex.unlock()
    }
}
