/*
 * Runs the start call and then the items call, replying with either a FiscalError or the parsed
 * Items. The items call runs only if the start output has no error. Both calls depend on the
 * cashierAPI credentials set at the top.
 */
package com.synezo.rycos

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

internal suspend fun APIService.handleStartAndItems(
    routingContext: RoutingContext,
) {
    // Logs in as Właściciel
    cashierAPI.nazwa = "Właściciel"
    cashierAPI.haslo = securePrefs.getValue("aplikasa_owner_password") ?: "0000"

    val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    val respFiscalError = FiscalError()
    var out = startAplikasa123(clientApi)
    // Error detection is a plain substring test, so any output containing "error" anywhere takes
    // this path.
    if (out.contains("error")) {
        // The start error is read as Jsonrpc123OutError and re-mapped through a JSON tree into
        // FiscalError. Only its error field is copied into the reply.
        val jElement = gson.fromJson(out, Jsonrpc123OutError::class.java)
        val resultJsonElementError = gson.toJsonTree(jElement)
        val result = gson.fromJson(resultJsonElementError, FiscalError::class.java)
        respFiscalError.error = result.error
        routingContext.call.respond(respFiscalError)
        return
    }

    out = getItemsAplikasa123(clientApi, cashierAPI)
    if (out.contains("error")) {
        // Items errors are parsed directly as FiscalError, without the re-mapping used for start
        // errors.
        val result = gson.fromJson(out, FiscalError::class.java)
        routingContext.call.respond(result)
    } else {
        val result = gson.fromJson(out, Items::class.java)
        routingContext.call.respond(result)
    }
}
