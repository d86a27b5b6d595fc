package com.synezo.rycos

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import io.ktor.util.reflect.TypeInfo
import kotlinx.coroutines.CompletableDeferred
import kotlin.reflect.typeOf

/**
 * Handles /payx requests using the standard (non-Calderex) payment flow.
 * Runs PayBridgeActivity and processes the TOM response.
 */
suspend fun APIService.handlePayx(context: RoutingContext) {
    // tryLock rejects instead of waiting, so only one payment runs at a time and a second caller
    // gets 409 at once. The lock is taken before the try, so the finally unlocks only a lock this
    // call holds.
    if (!paymentMutex.tryLock()) {
        logManager.log("Error", "/payx: Odrzucono zapytanie - terminal jest w trakcie innej płatności.")
        context.call.respondText("Terminal is busy processing another payment", status = HttpStatusCode.Conflict)
        return
    }

    try {

        // A null body is treated like an unparsable one. The finally still releases the lock.
        val payrequest = context.call.receiveNullable<PayRequest>() ?: throw CannotTransformContentToTypeException(typeOf<PayRequest>())
        logManager.log("Request", "/payx: $payrequest")
        val tomrequest: TOMRequest = TOMRequest()
        val payResponse: PayResponse = PayResponse()

        val gson = Gson()
        // Currency is required on this route. A missing value is refused here, before any activity
        // starts.
        tomrequest.currency = payrequest.currency ?: run {
            logManager.log("Error", "/payx: Brak pola currency w zapytaniu.")
            context.call.respondText("Missing currency", status = HttpStatusCode.BadRequest)
            return
        }
        tomrequest.reference = payrequest.reference
        tomrequest.requestedAmount = payrequest.amount
        tomrequest.paymentSolutionReference = payrequest.paymentSolutionReference

        // Determine the command
        val command = payrequest.command
        // A null command becomes "WPI_SVC_PAYMENT"; a command "X" becomes "WPI_SVC_X".
        val payCommand = "WPI_SVC_${command ?: "PAYMENT"}"

        // Set receipt format to JSON if returnReceipt is requested
        if (payrequest.returnReceipt) {
            // If receiptFormat is null, nothing is set. Otherwise it must already hold at least
            // one entry.
            tomrequest.receiptFormat?.set(0, "JSON") // Update the first receipt format entry
        } else {
            tomrequest.receiptFormat?.set(0, "") // Update the first receipt format entry
        }

        // Serialize the TOMRequest object
        val jsonString = gson.toJson(tomrequest, TOMRequest::class.java)

        // Create the intent to start the PayBridgeActivity
        val payIntent = Intent(this, PayBridgeActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) // Required when starting an activity from a non-activity context
            putExtra("com.synezo.rycos.REQUEST_DATA", jsonString)
            putExtra("com.synezo.rycos.REQUEST_SESSION", payrequest.idPay)
            putExtra("com.synezo.rycos.REQUEST_PAY_COMMAND", payCommand)
        }

        // Reset deferred and wait
        lastTransactionResult = CompletableDeferred()

        // Start the activity on the main thread.
        Handler(Looper.getMainLooper()).post {
            startActivity(payIntent)
        }
        // There is no timeout. The mutex stays held until a result arrives, and every other
        // payment request gets 409 meanwhile.
        val transactionResult = lastTransactionResult.await()

        val tomresponse = gson.fromJson(transactionResult, TOMResponse::class.java)

        payResponse.idPay = payrequest.idPay
        payResponse.timestamp = convertTimestampToDate(getTimeMillis())
        payResponse.currency = tomresponse.currency
        payResponse.reference = tomresponse.reference
        payResponse.result = tomresponse.result
        // The authorized amount is reported, not the requested one.
        payResponse.amount = tomresponse.authorizedAmount
        payResponse.applicationId = tomresponse.applicationIdentifier
        payResponse.brandName = tomresponse.brandName
        payResponse.errorCondition = tomresponse.errorCondition
        payResponse.paymentSolutionReference = tomresponse.paymentSolutionReference
        payResponse.remark = tomresponse.remark
        // This is null if receipt or formatted is missing.
        payResponse.receipt = tomresponse.receipt?.formatted?.client
        // Set formattedReceipt if returnReceipt is true
        if (payrequest.returnReceipt) {
            payResponse.formattedReceipt = tomresponse.formattedReceipt
        }

        context.call.respond(payResponse, TypeInfo(PayResponse::class, typeOf<PayResponse>()))
        logManager.log("Response", "/payx: $payResponse")
        Log.d("PAY-callback", "payresonse: $payResponse")
    } finally {
        paymentMutex.unlock()
    }
}
