/*
 * Answers a VCR check request. It reads a Postcheckuser body, logs it with the PIN hidden and,
 * only when checkStatus is true, sets the shared cashierAPI credentials. Those credentials must be
 * set before getPTUAplikasa123 runs. The error text that call returns is parsed into ErrorDetails
 * and folded into a CheckUserVCRResult with the current date.
 */
package com.synezo.rycos

import com.google.gson.Gson
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import io.ktor.util.reflect.typeInfo

internal suspend fun APIService.handleCheckUserVcr(
    routingContext: RoutingContext,
) {
    // A missing body throws instead of responding, so the caller's error handling produces the
    // reply.
    val requestAuth = routingContext.call.receiveNullable<Postcheckuser>()
        ?: throw CannotTransformContentToTypeException(typeInfo<Postcheckuser>().kotlinType!!)
    // Masks the PIN for logging
    val maskedrequestAuth = requestAuth.copy(
        authVCR = requestAuth.authVCR.copy(pin = "****")
    )
    logManager.log("Request", "/fiscal/checkuserVCR by POST request received: $maskedrequestAuth")

    // A false or null checkStatus replies with empty text and skips the PTU call entirely.
    if (requestAuth.checkStatus != true) {
        routingContext.call.respondText("")
        return
    }

    // Logic for checking VCR status
    cashierAPI.nazwa = "Właściciel"
    cashierAPI.haslo = securePrefs.getValue("aplikasa_owner_password") ?: "0000"
    
    // Status is checked via the PTU command
    val errorJsonString = getPTUAplikasa123(clientApi, cashierAPI).error
    // Error text that is not valid ErrorDetails JSON becomes null here, but httpStatusOk still
    // ends false because the raw string is not blank.
    val errorDetails = try {
        errorJsonString?.let { Gson().fromJson(it, ErrorDetails::class.java) }
    } catch (e: Exception) { null }

    // Example: with no error, both flags are true, since a null code differs from "100". With code
    // "100", both flags are false.
    val checkResult = CheckUserVCRResult(
        httpStatusOk = errorDetails == null && errorJsonString.isNullOrBlank(),
        isVCRContextOpened = errorDetails?.code != "100",
        error = errorDetails,
        currentDateTime = convertTimestampToDate(getTimeMillis())
    )
    
    routingContext.call.respond(checkResult)
    logManager.log("Response", "/fiscal/checkuserVCR sent: $checkResult")
}
