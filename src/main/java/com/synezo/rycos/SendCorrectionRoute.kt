/*
 * Takes a correction invoice from the request body and submits it to KSeF. It checks the licence,
 * validates the NIP and the correction fields, and recalculates each item's amounts from grosze
 * into złoty. It then builds the XML, fetches public keys, logs in with a token, opens an online
 * session and sends the invoice. One mutable response object collects results and errors along the
 * way, and every failure responds and returns at once. The service variable sits outside the try,
 * so the finally block can end the auth session on every path after the service was created.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.request.receive
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import java.time.LocalDate

/**
 * Obsługa wysyłki faktury korygującej do KSeF (POST /ksef/invoice/send-correction).
 */
suspend fun APIService.handleSendCorrection(context: RoutingContext) {
    val call = context.call
    if (!checkLicense(call, LicenseManager.LicenseTier.RYCOS_0, "Wysyłka faktur korygujących KSeF")) {
        return
    }

    // This stays null until validation passes, so a request rejected before createKsefService
    // leaves nothing for the finally block to terminate.
    var ksefService: KsefService? = null
    var response = KsefInvoiceResponse()
    // The timestamp is set up front so early error responses carry it. It is refreshed after
    // submission.
    response.timestamp = convertTimestampToDate(getTimeMillis())

    try {
        val correctionRequest = call.receive<KsefInvoiceRequest>()
        logManager.log("Request", "/ksef/invoice/send-correction received: Correction for ${correctionRequest.invoice.correction?.correctedInvoiceNumber}")

        // A formatted NIP such as "123-456-78-90" is rejected, because it has 13 characters and
        // contains hyphens.
        if (correctionRequest.identifier.length != 10 || !correctionRequest.identifier.all { it.isDigit() }) {
            response.success = false
            response.error = "Invalid NIP format"
            response.errorDetails = "NIP must be exactly 10 digits"
            call.respond(HttpStatusCode.BadRequest, response)
            return
        }

        if (correctionRequest.invoice.correction == null) {
            response.success = false
            response.error = "Correction data required"
            response.errorDetails = "'correction' field is required for correction invoices"
            call.respond(HttpStatusCode.BadRequest, response)
            return
        }
        val correction = correctionRequest.invoice.correction
        // isBlank also rejects values that are only whitespace.
        if (correction.correctedInvoiceKsefNumber.isBlank() || correction.correctedInvoiceNumber.isBlank()) {
            response.success = false
            response.error = "Missing required correction fields"
            response.errorDetails = "Both correctedInvoiceKsefNumber and corrected InvoiceNumber are required"
            call.respond(HttpStatusCode.BadRequest, response)
            return
        }

        ksefService = createKsefService(correctionRequest.environment)
        val ksefEnv = KsefEnvironment.fromString(correctionRequest.environment)

        val correctionInvoice = correctionRequest.invoice.copy(invoiceType = "CORRECTION")

        // Przelicz kwoty pozycji
        for (item in correctionInvoice.items) {
            // A missing typeItem counts as GENERAL, and uppercasing makes the match
            // case-insensitive.
            val typeItem = item.typeItem?.uppercase() ?: "GENERAL"
            if (typeItem == "RETURNABLE_PLUS" || typeItem == "RETURNABLE_MINUS") {
                // Pozycje zwrotne bez VAT, kwota w groszach
                val grossUnit = kotlin.math.abs(item.priceItem ?: item.netPrice.toLong()) / 100.0
                item.vatRate = 0
                item.vatValue = 0.0
                item.netPrice = grossUnit
                item.netValue = kotlin.math.round(item.quantity * grossUnit * 100) / 100.0
                item.grossValue = item.netValue
            } else if (item.priceItem == null || item.ptuCode == null) {
                // Brak ceny brutto lub kodu PTU: netPrice w groszach
                item.netPrice = kotlin.math.round((item.netPrice / 100.0) * 100) / 100.0
                val netV = kotlin.math.round(item.quantity * item.netPrice * 100) / 100.0
                val vatV = kotlin.math.round(item.vatRate * netV / 100.0 * 100) / 100.0
                item.netValue = netV
                item.vatValue = vatV
                item.grossValue = kotlin.math.round((netV + vatV) * 100) / 100.0
            } else {
                val ptuRaw = item.ptuCode?.lowercase() ?: ""
                // Any other code falls through to 23, including "a", "23" or an empty string.
                val vatRate = when {
                    ptuRaw == "8" || ptuRaw == "b"       -> 8
                    ptuRaw == "5" || ptuRaw == "c"       -> 5
                    ptuRaw == "0" || ptuRaw == "d" || ptuRaw == "e" || ptuRaw == "zw" -> 0
                    else -> 23
                }
                item.vatRate = vatRate
                // Here the gross amount is the source and net is backed out from it. For example,
                // priceItem 1230, quantity 1 and rate 23 give a gross of 12.30 and a net of 10.00.
                // VAT is then 2.30, computed as a difference so that net plus VAT equals gross
                // exactly.
                val grossZl = (item.priceItem!! * item.quantity) / 100.0
                item.grossValue = kotlin.math.round(grossZl * 100) / 100.0
                item.netValue = kotlin.math.round(item.grossValue / (1.0 + vatRate / 100.0) * 100) / 100.0
                item.vatValue = kotlin.math.round((item.grossValue - item.netValue) * 100) / 100.0
                item.netPrice = kotlin.math.round(item.netValue / item.quantity * 100) / 100.0
            }
        }

        // Generuj XML
        val converter = InvoiceXmlConverter()
        // A conversion failure is answered as a 400, treating it as bad input. The XML is stored
        // on the response as soon as it exists, so later error responses still include it.
        val invoiceXml = try {
            val xml = converter.convertToXml(correctionInvoice)
            response.invoiceXml = xml
            logManager.log("Info", "Correction invoice XML generated")
            xml
        } catch (e: Exception) {
            logManager.log("Error", "Failed to convert to XML: ${e.message}")
            response.success = false
            response.error = "Invalid correction invoice data"
            response.errorDetails = e.message
            call.respond(HttpStatusCode.BadRequest, response)
            return
        }

        // Pobierz klucze i zaloguj
        try { ksefService.fetchPublicKeys() } catch (e: Exception) {
            response.success = false
            response.error = "Failed to fetch public keys"
            response.errorDetails = e.message
            call.respond(HttpStatusCode.InternalServerError, response)
            return
        }
        // A missing token throws, which the outer catch turns into a generic 500 carrying this
        // message.
        val token = resolveKsefToken(correctionRequest.effectiveToken)
            ?: throw IllegalArgumentException("Brak tokena KSeF — podaj token lub sparuj urządzenie z portalem")
        // The return inside run leaves the whole handler, and the finally block still runs. A null
        // login result gives a 401 with no errorDetails.
        ksefService.loginWithToken(correctionRequest.identifier, token)
            ?: run {
                response.success = false
                response.error = "Authentication failed"
                call.respond(HttpStatusCode.Unauthorized, response)
                return
            }
        ksefService.openOnlineSession()
            ?: run {
                response.success = false
                response.error = "Session creation failed"
                call.respond(HttpStatusCode.InternalServerError, response)
                return
            }

        // The waitForUpo flag is passed straight through. Any UPO returned is copied to upoXml
        // below.
        val sendResult = ksefService.sendInvoiceWithUpo(invoiceXml, correctionRequest.waitForUpo)
            ?: run {
                response.success = false
                response.error = "Submission failed"
                call.respond(HttpStatusCode.InternalServerError, response)
                return
            }

        // submitted and success are separate flags. A sent invoice is marked submitted even if
        // KSeF did not assign a number.
        response.submitted = true
        response.sessionReferenceNumber = sendResult.sessionReferenceNumber
        response.referenceNumber = sendResult.invoiceReferenceNumber
        response.ksefNumber = sendResult.ksefNumber
        response.upoXml = sendResult.upoXml
        response.timestamp = convertTimestampToDate(getTimeMillis())

        // Without a KSeF number the reply is still HTTP 200, with success false and the KSeF
        // status code and description in errorDetails.
        if (sendResult.ksefNumber == null) {
            response.success = false
            response.error = "Correction invoice submitted but not accepted"
            response.errorDetails = "KSeF status: ${sendResult.statusCode} - ${sendResult.statusDescription}"
        } else {
            response.success = true
            // Generuj QR verification URL
            try {
                // A missing issue date falls back to today's ISO date. Hyphens are stripped from
                // the seller NIP. A QR failure is only logged and does not change success.
                val issueDate = correctionInvoice.issueDate ?: LocalDate.now().toString()
                response.qrVerificationUrl = KsefCryptoHelper.generateQrVerificationUrl(
                    correctionInvoice.seller.nip.replace("-", ""),
                    issueDate, invoiceXml, ksefEnv.qrDomain
                )
            } catch (e: Exception) { logManager.log("Warning", "QR URL generation failed: ${e.message}") }
            // Auto-zapis do lokalnej bazy
            try {
                // A failed local save is only logged, so the client still receives success for an
                // accepted invoice.
                val localDb = KsefLocalDatabase(applicationContext)
                localDb.saveInvoiceMapping(
                    ksefNumber = sendResult.ksefNumber,
                    sessionRefNumber = sendResult.sessionReferenceNumber,
                    invoiceRefNumber = sendResult.invoiceReferenceNumber,
                    nip = correctionInvoice.seller.nip.replace("-", ""),
                    invoiceNumber = correctionInvoice.invoiceNumber,
                    invoiceXml = invoiceXml
                )
            } catch (e: Exception) {
                logManager.log("Warning", "Failed to save to local DB: ${e.message}")
            }
        }
        call.respond(HttpStatusCode.OK, response)

    } catch (e: Exception) {
        logManager.log("Error", "Correction invoice error: ${e.message}")
        e.printStackTrace()
        // This builds a fresh response, so fields set earlier, such as invoiceXml and the
        // timestamp, are not sent with this error.
        response = KsefInvoiceResponse(
            error = "Internal server error",
            errorDetails = e.message
        )
        call.respond(HttpStatusCode.InternalServerError, response)
    } finally {
        try {
            // This runs after every return and exception once the service exists. Errors from
            // terminating the session are logged, not rethrown.
            ksefService?.terminateAuthSession()
        } catch (e: Exception) {
            logManager.log("Warning", "Auth termination error: ${e.message}")
        }
    }
}
