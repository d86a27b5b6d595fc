/*
 * Starts a card payment on the terminal for the amount in the route and returns the terminal's
 * result as JSON. The service's paymentMutex allows only one payment at a time, and a concurrent
 * request gets 409 at once. After taking the lock, the handler builds a JSON request, launches
 * PayBridgeActivity on the main thread, then suspends on the service's lastTransactionResult until
 * it is completed with the terminal's JSON. That JSON is parsed into TOMResponse and copied field
 * by field into a PayResponse. The lock is released in finally, whether the call succeeds or
 * throws.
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

class PayRouteHandler(private val service: APIService) {

    suspend operator fun invoke(context: RoutingContext) {
        // tryLock refuses a second caller instead of queueing it behind a payment that may take a
        // long time.
        if (!service.paymentMutex.tryLock()) {
            service.logManager.log("Error", "/pay: Odrzucono zapytanie - terminal jest w trakcie innej płatności.")
            context.call.respondText(
                "Terminal is busy processing another payment",
                status = HttpStatusCode.Conflict
            )
            return
        }

        try {
            val payResponse = PayResponse()
            val gson = Gson()
            val amt = context.call.parameters["amt"]
            // A missing amt becomes null in the JSON, and text such as "12.50" throws from toInt,
            // though finally still unlocks; amt=1250 gives "requestedAmount":1250.
            val ramt = amt?.toInt()

            service.logManager.log("Request", "/pay/{amt} by GET request received: amt=$ramt")

            val jsonString = """{"currency":"PLN", "requestedAmount":$ramt, "reference":"api pay 5.5"}""".trimIndent()
            val payIntent = Intent(service, PayBridgeActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val myUuid = UUID.randomUUID()
                putExtra("com.synezo.rycos.REQUEST_DATA", jsonString)
                putExtra("com.synezo.rycos.REQUEST_SESSION", myUuid.toString())
                putExtra("com.synezo.rycos.REQUEST_PAY_COMMAND", "WPI_SVC_PAYMENT")
            }
            // A fresh deferred must be in place before the activity starts, so the result it
            // delivers completes this request's deferred; the mutex keeps other requests from
            // replacing it meanwhile.
            service.lastTransactionResult = CompletableDeferred()

            Handler(Looper.getMainLooper()).post {
                service.startActivity(payIntent)
            }

            // Completed with the terminal's JSON result once the payment activity finishes
            val transactionResult = service.lastTransactionResult.await()
            // The await has no timeout, so the mutex stays held until the result arrives.
            val tomresponse = gson.fromJson(transactionResult, TOMResponse::class.java)

            payResponse.idPay = "idPay not provided"
            // The timestamp is taken when the response is built, not when the terminal handled the
            // payment.
            payResponse.timestamp = convertTimestampToDate(getTimeMillis())
            payResponse.currency = tomresponse.currency
            payResponse.reference = tomresponse.reference
            payResponse.result = tomresponse.result
            // The amount reported is the terminal's authorized amount, which can differ from the
            // requested amt.
            payResponse.amount = tomresponse.authorizedAmount
            payResponse.applicationId = tomresponse.applicationIdentifier
            payResponse.brandName = tomresponse.brandName
            payResponse.errorCondition = tomresponse.errorCondition
            payResponse.paymentSolutionReference = tomresponse.paymentSolutionReference
            payResponse.remark = tomresponse.remark

            context.call.respond(payResponse)
            service.logManager.log("Response", "/pay/{amt} sent: $payResponse")
        } finally {
            service.paymentMutex.unlock()
        }
    }
}
