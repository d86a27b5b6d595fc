/*
 * Serves the POST /fiscal/setItem route: the body is read as FRItem and logged, then
 * startAplikasa123 is called. If its output contains no "error" text, the owner credentials are
 * written to the shared cashierAPI and setItemAplikasa123's string reply is sent back unchanged.
 * Otherwise the output is reshaped into a FiscalError and returned.
 */
package com.synezo.rycos

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.ToNumberPolicy
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf

internal class FiscalSetItemHandler(private val apiService: APIService) : RouteHandler {
    override suspend fun invoke(context: RoutingContext) {
        with(context.call) {
            val item = receiveNullable<FRItem>() ?: throw CannotTransformContentToTypeException(typeOf<FRItem>())
            apiService.logManager.log("Request", "/fiscal/setItem by POST request received: $item")

            // LONG_OR_DOUBLE makes untyped JSON numbers parse as Long when integral and as Double
            // otherwise, so a value such as 5 stays 5 rather than becoming 5.0.
            val gson: Gson = GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create()

            val fiscalerror = FiscalError()

            val out = startAplikasa123(apiService.clientApi)
            // This is a plain substring test, so any occurrence of "error" anywhere in the start
            // output routes to the error branch.
            if (!out.contains("error")) {
                apiService.cashierAPI.nazwa = "Właściciel"
                apiService.cashierAPI.haslo = apiService.securePrefs.getValue("aplikasa_owner_password") ?: "0000"
                val response = setItemAplikasa123(apiService.clientApi, apiService.cashierAPI, item)

                respondText(response)

                apiService.logManager.log("Response", "/fiscal/setItem sent: $response")
                return@with
            } else {
                // Parsing to Jsonrpc123OutError and back through a JsonElement maps that shape
                // onto FiscalError by matching field names.
                val resultJsonElementError: JsonElement = gson.toJsonTree(gson.fromJson(out, Jsonrpc123OutError::class.java))
                val result = gson.fromJson(resultJsonElementError, FiscalError::class.java)
                fiscalerror.error = result.error
                respond(fiscalerror)
                apiService.logManager.log("Response", "/fiscal/setItem sent: $fiscalerror")

            }
        }
    }
}
