/*
 * Answers a POST request for an invoice's processing status in KSeF. The NIP identifier is checked
 * first, then public keys are fetched, a token is resolved and exchanged for an access token. The
 * status lookup runs with that access token, and the auth session is ended before the result is
 * used. A found result is copied field by field into the response. The other paths answer 400,
 * 401, 404 or 500, each with success set to false.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.handleInvoiceStatus(service: APIService) {
    service.logManager.log("Request", "POST /ksef/invoice/status")
    try {
        val request = call.receive<KsefInvoiceStatusRequest>()

        // Needs exactly ten digits, so "12345678901" (11 characters) or "12345A7890" (a letter)
        // gets a 400 before any KSeF call is made.
        if (request.identifier.length != 10 || !request.identifier.all { it.isDigit() }) {
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(KsefInvoiceStatusResponse(
                success = false,
                errorMessage = "Invalid NIP format. NIP must be exactly 10 digits."
            ))
            return
        }

        val ksefService = KsefService()

        ksefService.fetchPublicKeys()

        // A null token makes this throw land in the outer catch, so the client gets a 500 with the
        // message in details, not a 400.
        val effectiveToken = service.resolveKsefToken(request.effectiveToken)
            ?: throw IllegalArgumentException("Brak tokena KSeF — podaj token lub sparuj urządzenie z portalem")
        val accessToken = ksefService.loginWithToken(
            request.identifier,
            effectiveToken
        )

        if (accessToken == null) {
            call.response.status(HttpStatusCode.Unauthorized)
            call.respond(KsefInvoiceStatusResponse(
                success = false,
                errorMessage = "KSeF authentication failed"
            ))
            return
        }

        val statusResult = try {
            ksefService.getInvoiceStatus(
                request.sessionReferenceNumber,
                request.invoiceReferenceNumber,
                accessToken
            )
        } finally {
            // Runs before the result is checked, so the session is closed whether or not a status was
            // found, and also when the lookup throws.
            ksefService.terminateAuthSession()
        }

        if (statusResult != null) {
            // The safe casts turn a missing key or a value of another type into null instead of
            // failing. A statusCode stored as a Long, for example, comes back as null.
            val response = KsefInvoiceStatusResponse(
                success = true,
                statusCode = statusResult["statusCode"] as? Int,
                statusDescription = statusResult["statusDescription"] as? String,
                ksefNumber = statusResult["ksefNumber"] as? String,
                invoiceNumber = statusResult["invoiceNumber"] as? String,
                acquisitionDate = statusResult["acquisitionDate"] as? String,
                upoDownloadUrl = statusResult["upoDownloadUrl"] as? String,
                referenceNumber = statusResult["referenceNumber"] as? String,
                sessionReferenceNumber = statusResult["sessionReferenceNumber"] as? String
            )

            service.logManager.log(
                "Response",
                "/ksef/invoice/status: ${response.statusCode} - ${response.statusDescription}"
            )
            call.response.status(HttpStatusCode.OK) 
            call.respond(response)
        } else {
            call.response.status(HttpStatusCode.NotFound) 
            call.respond(KsefInvoiceStatusResponse(
                success = false,
                errorMessage = "Could not retrieve invoice status"
            ))
        }

    } catch (e: Exception) {
        // Also catches a body that cannot be read into the request type, and errors from the
        // lookup that the finally block passes on.
        service.logManager.log("Error", "/ksef/invoice/status error: ${e.message}")
        e.printStackTrace()
        call.response.status(HttpStatusCode.InternalServerError) 
        call.respond(KsefInvoiceStatusResponse(
            success = false,
            errorMessage = "Internal server error",
            details = e.message
        ))
    }
}
