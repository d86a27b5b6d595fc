/*
 * Serves the request for an invoice's official receipt (UPO) and returns it as JSON. The handler
 * checks the license, reads the body, and looks up the stored session and invoice reference
 * numbers by KSeF number. It then resolves a token and asks the KSeF service for the receipt. When
 * the invoice XML is stored, it also tries to build a QR verification URL.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf

/**
 * POST /ksef/invoice/upo
 * Pobiera UPO (Urzędowe Poświadczenie Odbioru) dla faktury
 *
 * Request:
 * {
 *   "ksefNumber": "<NIP>-<YYYYMMDD>-...",
 *   "environment": "DEMO",
 *   "token": "...",
 *   "identifier": "..."
 * }
 *
 * Response:
 * {
 *   "success": true,
 *   "upo": "...",
 *   "qrUrl": "https://qr-demo.ksef.mf.gov.pl/extended/NIP/date/hash"
 * }
 */
suspend fun APIService.handleUpoRoute(context: RoutingContext) {
    val call = context.call
    // When the check returns false the handler stops here and sends no response of its own.
    if (!checkLicense(call, com.synezo.rycos.LicenseManager.LicenseTier.RYCOS_0, "Pobieranie UPO KSeF")) return
    try {
        // A missing body is turned into an exception so the outer catch answers 400 like any other
        // malformed request.
        val request = call.receiveNullable<KsefUpoRequest>()
            ?: throw CannotTransformContentToTypeException(typeOf<KsefUpoRequest>())

        // Token is masked before the request is logged
        val maskedRequest = request.copy(token = "****")
        logManager.log("Request", "/ksef/invoice/upo received for KSeF Number: ${maskedRequest.ksefNumber}, env: ${request.environment}")

        // 1. Pobierz mapping sesja/faktura z bazy lokalnej
        val localDb = KsefLocalDatabase(applicationContext)
        // The mapping is required because the receipt is fetched by session and invoice reference,
        // not by KSeF number.
        val mapping = localDb.getInvoiceMapping(request.ksefNumber)
        if (mapping == null) {
            val errorResponse = KsefUpoResponse(
                success = false,
                error = "Invoice mapping not found for KSeF number: ${request.ksefNumber}"
            )
            call.response.status(HttpStatusCode.NotFound)
            call.respond(errorResponse)
            logManager.log("Error", "/ksef/invoice/upo - mapping not found")
            return
        }
        logManager.log("Info", "Found mapping: Session=${mapping.sessionReferenceNumber}, Invoice=${mapping.invoiceReferenceNumber}")

        // Any exception from here on, including a missing token, lands in the outer catch and
        // becomes a 400.
        val ksefService = createKsefService(request.environment)
        val token = resolveKsefToken(request.effectiveToken)
            ?: throw IllegalArgumentException("Brak tokena KSeF — podaj token lub sparuj urządzenie z portalem")

        // 2. Pobierz UPO z KSeF
        val upoBase64 = ksefService.getUpo(mapping.sessionReferenceNumber, mapping.invoiceReferenceNumber, request.identifier, token)

        // A service failure, signalled by null or a text starting with "Error:", is reported with
        // status 200 and success=false rather than an HTTP error code.
        if (upoBase64 == null || upoBase64.startsWith("Error:")) {
            // The prefix "Error: " with its space is stripped; a text without that exact prefix is
            // passed through unchanged.
            val errorMsg = upoBase64?.removePrefix("Error: ") ?: "UPO not available"
            val errorResponse = KsefUpoResponse(
                success = false,
                error = errorMsg
            )
            call.response.status(HttpStatusCode.OK)
            call.respond(errorResponse)
            logManager.log("Error", "/ksef/invoice/upo failed: $errorMsg")
            return
        }

        // 3. Wygeneruj QR URL z XML faktury (jeśli dostępny)
        var qrUrl: String? = null
        if (mapping.invoiceXml != null) {
            try {
                // Wyciągnij datę z KSeF number (format: NIP-YYYYMMDD-...)
                val datePart = request.ksefNumber.split("-").getOrNull(1)
                val invoiceDate = if (datePart != null && datePart.length == 8) {
                    "${datePart.substring(0, 4)}-${datePart.substring(4, 6)}-${datePart.substring(6, 8)}"
                } else {
                    null
                }

                if (invoiceDate != null) {
                    val environment = KsefEnvironment.fromString(request.environment)
                    qrUrl = KsefCryptoHelper.generateQrVerificationUrl(
                        mapping.nip,
                        invoiceDate,
                        mapping.invoiceXml,
                        environment.qrDomain
                    )
                }
            } catch (e: Exception) {
                // QR failures are only logged, so the receipt is still returned with success=true
                // and qrUrl null.
                logManager.log("Warning", "Failed to generate QR URL: ${e.message}")
            }
        }

        val response = KsefUpoResponse(
            success = true,
            upo = upoBase64,
            qrUrl = qrUrl
        )

        call.response.status(HttpStatusCode.OK)
        call.respond(response)
        logManager.log("Response", "/ksef/invoice/upo sent UPO (${upoBase64.length} bytes)")

    } catch (e: Exception) {
        logManager.log("Error", "UPO request error: ${e.message}")
        val errorResponse = KsefUpoResponse(
            success = false,
            error = "Invalid request format: ${e.message}"
        )
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(errorResponse)
    }
}
