/*
 * Handles a POST request to /fiscal/createDFR in Ktor. It reads a CallDFR body and logs a copy
 * with the password masked. Only when the createDFR flag is true does it set cashier credentials
 * on the shared service.cashierAPI and call createDFRAplikasa123. It then answers with a
 * CDRResponse whose result is false and whose error is filled when the raw reply mentions an
 * error.
 */
package com.synezo.rycos

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.ToNumberPolicy
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf
import kotlin.text.contains

class CreateDFRRoute(private val service: APIService) {

    suspend fun handle(context: RoutingContext) = with(context) {
        // A null body is turned into CannotTransformContentToTypeException here rather than
        // answered.
        val callcreateDFR = call.receiveNullable<CallDFR>() ?: throw CannotTransformContentToTypeException(
            typeOf<CallDFR>()
        )
        // mask the password before logging the request
        val requestcreateDFR = callcreateDFR.copy(
            authVCR = callcreateDFR.authVCR?.copy(password = "****")
        )
        service.logManager.log("Request", "/fiscal/createDFR by POST request received: $requestcreateDFR")
        // Any value other than true, null included, gets an empty text reply and no response log
        // entry.
        if (callcreateDFR.createDFR != true) {
            call.respondText("")
        }
        else {
            // With LONG_OR_DOUBLE, untyped numbers in the reply parse as Long when integral and as
            // Double otherwise.
            val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
            val cdresponse = CDRResponse()
            // These fields live on the shared service object, so they stay set for later users of
            // cashierAPI.
            service.cashierAPI.nazwa = "Właściciel"
            service.cashierAPI.haslo = service.securePrefs.getValue("aplikasa_owner_password") ?: "0000"
            val cdrout = createDFRAplikasa123(service.clientApi, service.cashierAPI)
            // A plain substring test on the raw reply, so "error" anywhere in the text selects
            // this branch.
            if (cdrout.contains("error")) {
                val r = gson.fromJson(cdrout, Jsonrpc123OutError::class.java)
                // The round trip through a JsonElement copies the parsed error into FiscalError by
                // matching field names.
                val jsonElementError : JsonElement = gson.toJsonTree(r)
                val result = gson.fromJson(jsonElementError, FiscalError::class.java)
                cdresponse.error = result.error
                cdresponse.result = false
            }
            else {
                cdresponse.result = true
            }
            call.respond(cdresponse)
            service.logManager.log("Response", "/fiscal/createDFR sent: $cdresponse")
        }
    }
}
