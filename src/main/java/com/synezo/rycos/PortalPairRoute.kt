/*
 * Handles the pairing endpoint: it reads a PIN and an optional device name from the body, then
 * asks the shared portal client to pair. It answers with the company id and app type on success.
 * Any failure, whether a bad body or a refused pairing, gets a 400 with success set to false.
 */
package com.synezo.rycos

import android.os.Build
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo

/**
 * Pairs the device with the portal.
 * Body (JSON): { "pin": "...", "device_name": "..." }
 * When no device name is given, the manufacturer and model are used.
 */
suspend fun RoutingContext.portalPair(service: APIService) {
    data class PairRequest(val pin: String, val device_name: String? = null)

    try {
        /**
         * A null body is turned into an exception so that the catch below sends it the same 400
         * reply as a malformed body.
         */
        val req  = call.receiveNullable<PairRequest>()
            ?: throw CannotTransformContentToTypeException(typeInfo<PairRequest>().kotlinType!!)
        val portal = PortalClient.getInstance(service.applicationContext)

        /**
         * When device_name is null, the name is built from Build.MANUFACTURER and Build.MODEL,
         * e.g. "Acme X1".
         */
        when (val result = portal.pair(req.pin, req.device_name ?: "${Build.MANUFACTURER} ${Build.MODEL}")) {
            is PairingResult.Success -> {
                service.logManager.log("Portal", "Paired OK — company=${result.companyId}, appType=${result.appType}")
                call.respond(mapOf(
                    "success"    to true,
                    "company_id" to result.companyId,
                    "app_type"   to result.appType,
                ))
            }
            is PairingResult.Error -> {
                service.logManager.log("Portal", "Pair failed: ${result.message}")
                call.response.status(HttpStatusCode.BadRequest)
                call.respond(mapOf("success" to false, "error" to result.message))
            }
        }
    } catch (e: Exception) {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(mapOf("success" to false, "error" to "Nieprawidłowe żądanie: ${e.message}"))
    }
}
