/*
 * Handles a KSeF token check request. After a license gate, it reads the request body, logs the
 * NIP with the token masked, resolves the token and asks an environment-specific KSeF service for
 * its status. The result is then copied field by field into the response. An invalid token still
 * gets 200 with valid=false, while any exception, including an empty body or an unresolved token,
 * gets 400 with valid=false and the exception message.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf

internal suspend fun APIService.handleKsefTokenCheck(context: RoutingContext) {
    val call = context.call
    // License check (RYCOS 0+)
    if (!checkLicense(call, LicenseManager.LicenseTier.RYCOS_0, "Sprawdzanie tokenu KSeF")) return

    try {
        // A null body is turned into the same exception type a malformed body raises, so both land
        // in the 400 branch below.
        val ksefRequest = call.receiveNullable<KsefTokenCheckRequest>()
            ?: throw CannotTransformContentToTypeException(typeOf<KsefTokenCheckRequest>())

        // The masked copy is used only for the log line, which reads its identifier, so the token
        // itself is never logged.
        val sanitized = ksefRequest.copy(token = "****")
        logManager.log("Request", "/ksef/token/check received for NIP: ${sanitized.identifier}, env: ${ksefRequest.environment}")

        val envKsefService = createKsefService(ksefRequest.environment)
        // A null from resolveKsefToken means no token could be found, and it becomes a 400 through
        // the catch block.
        val resolvedToken = resolveKsefToken(ksefRequest.effectiveToken)
            ?: throw IllegalArgumentException("Brak tokena KSeF — podaj token lub sparuj urządzenie z portalem")

        val result = envKsefService.checkTokenStatus(
            identifier = ksefRequest.identifier,
            token = resolvedToken
        )

        val response = KsefTokenCheckResponse(
            valid = result.valid,
            referenceNumber = result.referenceNumber,
            status = result.status,
            description = result.description,
            creationTimestamp = result.creationTimestamp,
            expirationTimestamp = result.expirationTimestamp,
            authorisedNip = result.authorisedNip,
            requestedPermissions = result.requestedPermissions,
            hasInvoiceWritePermission = result.hasInvoiceWritePermission,
            error = result.error
        )

        // Both branches send 200 with the same body and differ only in the log level and message.
        if (result.valid) {
            logManager.log("Response", "/ksef/token/check - token valid (status=${result.status})")
            call.response.status(HttpStatusCode.OK)
            call.respond(response)
        } else {
            logManager.log("Warning", "/ksef/token/check - token invalid: ${result.error}")
            call.response.status(HttpStatusCode.OK)
            call.respond(response)
        }
    } catch (e: Exception) {
        // The exception message is also returned to the client in the error field.
        logManager.log("Error", "/ksef/token/check error: ${e.message}")
        val errorResponse = KsefTokenCheckResponse(
            valid = false,
            error = "Request error: ${e.message}"
        )
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(errorResponse)
    }
}
