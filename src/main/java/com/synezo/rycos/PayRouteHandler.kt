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
        // tryLock rejects a second payment with 409 instead of queueing it, because every payment
        // shares one lastTransactionResult.
        if (!service.paymentMutex.tryLock()) {
            service.logManager.log("Error", "/pay: Odrzucono zapytanie - terminal jest w trakcie innej płatności.")
            context.call.respondText(
                "Terminal is busy processing another payment",
                status = HttpStatusCode.Conflict
            )
            // Returning before the try keeps the finally block from unlocking a mutex this call
            // does not hold.
            return
        }

        try {
            val payresonse = PayResponse()
            val gson = Gson()
            val amt = context.call.parameters["amt"]
            // A missing amt leaves null, which is written as null in the JSON; a non-numeric amt
            // throws, and finally still releases the lock.
            val ramt = amt?.toInt()

            service.logManager.log("Request", "/pay/{amt} by GET request received: amt=$ramt")

            val sdata = """{"currency":"PLN", "requestedAmount":$ramt, "reference":"api pay 5.5"}""".trimIndent()
            val p = Intent(service, PayBridgeActivity::class.java).apply {
                // Android requires this flag when an activity is started from a non-activity
                // context such as a service.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val myUuid = UUID.randomUUID()
                putExtra("com.synezo.rycos.REQUEST_DATA", sdata)
                putExtra("com.synezo.rycos.REQUEST_SESSION", myUuid.toString())
                putExtra("com.synezo.rycos.REQUEST_PAY_COMMAND", "WPI_SVC_PAYMENT")
            }
            // This is replaced before the activity starts, so a result cannot complete a previous
            // request's deferred.
            service.lastTransactionResult = CompletableDeferred()

            Handler(Looper.getMainLooper()).post {
                service.startActivity(p)
            }

            // Completed with the terminal's JSON result once the payment activity finishes
            val transactionResult = service.lastTransactionResult.await()
            val tomresponse = gson.fromJson(transactionResult, TOMResponse::class.java)

            payresonse.idPay = "idPay not provided"
            payresonse.timestamp = convertTimestampToDate(getTimeMillis())
            payresonse.currency = tomresponse.currency
            payresonse.reference = tomresponse.reference
            payresonse.result = tomresponse.result
            payresonse.amount = tomresponse.authorizedAmount
            payresonse.applicationId = tomresponse.applicationIdentifier
            payresonse.brandName = tomresponse.brandName
            payresonse.errorCondition = tomresponse.errorCondition
            payresonse.paymentSolutionReference = tomresponse.paymentSolutionReference
            payresonse.remark = tomresponse.remark

            context.call.respond(payresonse)
            service.logManager.log("Response", "/pay/{amt} sent: $payresonse")
        } finally {
            service.paymentMutex.unlock()
        }
    }
}
