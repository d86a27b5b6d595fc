/*
 * Handles one HTTP request that submits a single invoice to KSeF and answers with a
 * KsefInvoiceResponse built up step by step. The request's item amounts arrive in grosze and are
 * rewritten in place into PLN values before the invoice is turned into XML. After that, the order
 * is fixed: fetch public keys, log in with a token, open an online session, then send the XML.
 * Each failure on the way sets an error, responds and returns early, while the KSeF service held
 * in envKsefService lets the finally block end the auth session on every path once a service
 * exists.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis
import java.time.LocalDate
import kotlin.math.abs
import kotlin.reflect.typeOf

// =====================================================================================================================
// KSEF ENDPOINT - INVOICE SEND
// =====================================================================================================================

/**
 * Handler for the KSeF invoice send endpoint (/ksef/invoice/send).
 *
 * Flow:
 * 1. Check the license and receive the invoice request
 * 2. Validate the NIP and recalculate item amounts
 * 3. Convert the invoice to XML
 * 4. Fetch public keys, authenticate with KSeF and open an online session
 * 5. Send the invoice (optionally waiting for UPO) and respond with the result
 *
 * The KSeF auth session is always terminated at the end.
 */
internal suspend fun APIService.handleKsefInvoiceSend(context: RoutingContext) {
    // One response object is shared by every early-exit branch, so the timestamp set here appears
    // in all of them except the outer catch, which builds a new object.
    var response = KsefInvoiceResponse()
    response.timestamp = convertTimestampToDate(getTimeMillis())
    // Declared outside the try so the finally block can reach it; it stays null if parsing the
    // body or createKsefService fails, and then no termination call is made.
    var envKsefService: KsefService? = null

    val call = context.call
    // The license check runs before the try, so a refusal returns without reaching the finally
    // block.
    if (!checkLicense(call, LicenseManager.LicenseTier.RYCOS_0, "Wysyłka faktur KSeF")) return
    try {
        val request = call.receiveNullable<KsefInvoiceRequest>()
            ?: throw CannotTransformContentToTypeException(typeOf<KsefInvoiceRequest>())

        // Mask sensitive data for logging
        val maskedRequest = request.copy(
            identifier = "****",
            tokenParts = listOf("**", "**", "**")
        )
        // Masking replaces only identifier and tokenParts, so the invoice number is logged as
        // received.
        logManager.log("Request", "/ksef/invoice/send received: Invoice ${maskedRequest.invoice.invoiceNumber}, env: ${request.environment}")

        // Create KsefService for the selected environment
        val service = createKsefService(request.environment)
        // Assigned right after creation, so even a NIP rejection below still leads to
        // terminateAuthSession in finally.
        envKsefService = service

        // Parse environment
        val ksefEnv = KsefEnvironment.fromString(request.environment)

        // Validate NIP format
        if (request.identifier.length != 10 || !request.identifier.all { it.isDigit() }) {
            // Reached unless the identifier is exactly 10 characters and every one is a digit; for
            // example "123-456-78-90" fails on both length and dashes and gets a 400.
            response.success = false
            response.error = "Invalid NIP format"
            response.errorDetails = "NIP must be exactly 10 digits"
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(response)
            return
        }

        // Recalculate item amounts (input prices in grosze) before XML conversion
        for (item in request.invoice.items) {
            // A missing typeItem counts as GENERAL, and uppercasing makes the type match
            // case-insensitive.
            val typeItem = item.typeItem?.uppercase() ?: "GENERAL"

            // Pozycje zwrotne: bez VAT, kwota z priceItem (fallback netPrice) w groszach
            if (typeItem == "RETURNABLE_PLUS" || typeItem == "RETURNABLE_MINUS") {
                // Returnable items take priceItem, or else netPrice cut to a whole number of
                // grosze, and abs makes negative amounts positive: priceItem -250 with quantity 2
                // gives netPrice 2.50 and netValue 5.00.
                val brutto = item.priceItem ?: item.netPrice.toLong()
                val brutto_pln = abs(brutto).toDouble() / 100.0
                item.vatRate = 0
                item.vatValue = 0.0
                item.netPrice = brutto_pln
                item.netValue = brutto_pln * item.quantity

                // Matematyczny rounding do 2 miejsc po przecinku (eliminuje floating-point error)
                item.netValue = Math.rint(item.netValue * 100) / 100.0
                // With VAT forced to zero, gross equals net for returnable items.
                item.grossValue = item.netValue
                continue
            }

            // Branch without PTU code (net price given)
            if (item.priceItem == null || item.ptuCode == null) {
                // 1. Convert NetPrice from gr to PLN
                item.netPrice = Math.rint((item.netPrice / 100.0) * 100) / 100.0

                // 2. NetValue = quantity * netPrice
                item.netValue = Math.rint((item.quantity * item.netPrice) * 100) / 100.0

                // 3. VatValue = VatRate * NetValue / 100
                item.vatValue = Math.rint(((item.vatRate * item.netValue) / 100.0) * 100) / 100.0

                // 4. GrossValue = NetValue + VatValue
                item.grossValue = Math.rint((item.netValue + item.vatValue) * 100) / 100.0
                // This branch runs when either priceItem or ptuCode is missing, so a priceItem
                // without a ptuCode is ignored here. For example, netPrice 1234 gr, quantity 3 and
                // vatRate 23 give 12.34, netValue 37.02, vatValue 8.51 (8.5146 rounded) and
                // grossValue 45.53.
                continue
            }

            // Branch with PTU code (gross price given)
            // 0. Overwrite VatRate on the basis of PtuCode
            val ptu = item.ptuCode.lowercase()
            // Digits and letters map to rates; "e", "f", "g" and "zw" also give 0, and any other
            // code, such as "a" or "23", gives 23. For example, priceItem 1230 with quantity 1 and
            // code "a" gives gross 12.30, net 10.00, VAT 2.30 and netPrice 10.00.
            item.vatRate = when (ptu) {
                "0", "d" -> 0
                "5", "c" -> 5
                "8", "b" -> 8
                "e", "f", "g", "zw" -> 0
                else -> 23
            }

            // 1. GrossValue = PriceItem * quantity (where PriceItem / 100 = PLN)
            item.grossValue = Math.rint(((item.priceItem.toDouble() * item.quantity) / 100.0) * 100) / 100.0

            // 2. NetValue = GrossValue / (VatRate/100 + 1)
            item.netValue = Math.rint((item.grossValue / ((item.vatRate.toDouble() / 100.0) + 1.0)) * 100) / 100.0

            // 3. VatValue = GrossValue - NetValue
            item.vatValue = Math.rint((item.grossValue - item.netValue) * 100) / 100.0

            // 4. NetPrice = NetValue / quantity
            item.netPrice = Math.rint((item.netValue / item.quantity) * 100) / 100.0
        }

        // Convert invoice to XML
        val xmlConverter = InvoiceXmlConverter()
        // Declared outside the inner try so it can be used after it; the catch always returns, so
        // later uses see a value.
        val invoiceXml: String
        try {
            invoiceXml = xmlConverter.convertToXml(request.invoice)
            response.invoiceXml = invoiceXml
            logManager.log("Info", "Invoice XML generated successfully for ${maskedRequest.invoice.invoiceNumber}")
        } catch (e: Exception) {
            logManager.log("Error", "Failed to convert invoice to XML: ${e.message}")
            response.success = false
            response.error = "Invalid invoice data"
            response.errorDetails = e.message
            call.response.status(HttpStatusCode.BadRequest)
            call.respond(response)
            return
        }

        // Fetch public keys
        try {
            logManager.log("Info", "Fetching KSeF public keys...")
            // Keys must be loaded before loginWithToken below; a failure here answers 500.
            service.fetchPublicKeys()
        } catch (e: Exception) {
            logManager.log("Error", "Failed to fetch public keys: ${e.message}")
            response.success = false
            response.error = "Failed to fetch public keys"
            response.errorDetails = e.message
            call.response.status(HttpStatusCode.InternalServerError)
            call.respond(response)
            return
        }

        // ---- Authenticate with KSeF ----
        logManager.log("Info", "Authenticating with KSeF...")
        // A null from resolveKsefToken throws; the outer catch turns that into a 500 whose
        // errorDetails carry this message.
        val token = resolveKsefToken(request.effectiveToken)
            ?: throw IllegalArgumentException("Brak tokena KSeF — podaj token lub sparuj urządzenie z portalem")
        // A null session token counts as failed authentication and is answered with 401; the
        // identifier is logged only in masked form.
        val sessionToken = service.loginWithToken(request.identifier, token)

        if (sessionToken == null) {
            logManager.log("Error", "KSeF authentication failed for identifier: ${maskedRequest.identifier}")
            response.success = false
            response.error = "Authentication failed"
            response.errorDetails = "Failed to authenticate with KSeF using provided token"
            call.response.status(HttpStatusCode.Unauthorized)
            call.respond(response)
            return
        }

        logManager.log("Info", "KSeF authentication successful.")

        // ---- Open online session ----
        logManager.log("Info", "Opening KSeF online session...")
        // Requires the successful login above; a null reference is answered with 500.
        val sessionRef = service.openOnlineSession()
        if (sessionRef == null) {
            logManager.log("Error", "Failed to open KSeF online session")
            response.success = false
            response.error = "Session creation failed"
            response.errorDetails = "Failed to open online session in KSeF"
            call.response.status(HttpStatusCode.InternalServerError)
            call.respond(response)
            return
        }

        logManager.log("Info", "KSeF online session opened: $sessionRef")

        // ---- Send invoice (optionally waiting for UPO) ----
        val waitForUpo = request.waitForUpo
        logManager.log("Info", "Sending invoice to KSeF (waitForUpo=${request.waitForUpo})...")
        // With waitForUpo set, the result may also carry the UPO XML and its reference; a null
        // result is answered with 500.
        val sendResult = service.sendInvoiceWithUpo(
            invoiceXml,
            waitForUpo
        )

        if (sendResult == null) {
            logManager.log("Error", "Failed to send invoice to KSeF")
            response.success = false
            response.error = "Invoice submission failed"
            response.errorDetails = "KSeF did not return a reference number"
            call.response.status(HttpStatusCode.InternalServerError)
            call.respond(response)
            return
        }

        logManager.log("Info", "Invoice sent successfully. Session Ref: ${sendResult.sessionReferenceNumber}, Invoice Ref: ${sendResult.invoiceReferenceNumber}, KSeF Num: ${sendResult.ksefNumber}")

        // Map result to response
        response.submitted = true
        // These fields are copied whether or not KSeF accepted the invoice, and submitted is
        // already true; the timestamp is refreshed to the moment of sending.
        response.sessionReferenceNumber = sendResult.sessionReferenceNumber
        response.referenceNumber = sendResult.invoiceReferenceNumber
        response.ksefNumber = sendResult.ksefNumber
        response.upoXml = sendResult.upoXml
        response.upoReferenceNumber = sendResult.upoReferenceNumber
        response.timestamp = convertTimestampToDate(getTimeMillis())

        // A missing KSeF number marks the invoice as not accepted, yet the answer is still 200.
        // The details read, for example, "KSeF status: unknown" when no status code came back.
        if (sendResult.ksefNumber == null) {
            // Invoice submitted but no KSeF number returned
            response.success = false
            response.error = "Invoice submitted but not accepted"
            val statusInfo = buildString {
                append("KSeF status: ${sendResult.statusCode ?: "unknown"}")
                if (sendResult.statusDescription != null) {
                    append(" - ${sendResult.statusDescription}")
                }
                if (!sendResult.statusDetails.isNullOrEmpty()) {
                    append(". Details: ${sendResult.statusDetails.joinToString("; ")}")
                }
            }
            response.errorDetails = statusInfo
            logManager.log("Warning", "Invoice submitted but ksefNumber is null. $statusInfo")
        } else {
            // Successfully received KSeF number (accepted)
            response.success = true

            // Generate QR verification URL
            try {
                // A missing issue date falls back to today's date from the server clock, and
                // dashes are stripped from the seller NIP. A failure here is only logged, so
                // success stays true without a QR URL.
                val issueDate = request.invoice.issueDate ?: LocalDate.now().toString()
                val sellerNip = request.invoice.seller.nip.replace("-", "")
                response.qrVerificationUrl = KsefCryptoHelper.generateQrVerificationUrl(
                    nip = sellerNip,
                    issueDate = issueDate,
                    invoiceXml = invoiceXml,
                    qrDomain = ksefEnv.qrDomain
                )
                logManager.log("Info", "QR verification URL generated: ${response.qrVerificationUrl?.take(80)}...")
            } catch (e: Exception) {
                logManager.log("Warning", "Failed to generate QR URL: ${e.message}")
            }

            // Save tracking to local database
            try {
                // The invoice is tracked under the same dashless seller NIP; whether saving
                // returns false or throws, the response is not changed.
                val saved = KsefLocalDatabase(applicationContext).saveInvoiceMapping(
                    ksefNumber = sendResult.ksefNumber,
                    sessionRefNumber = sendResult.sessionReferenceNumber,
                    invoiceRefNumber = sendResult.invoiceReferenceNumber,
                    nip = request.invoice.seller.nip.replace("-", ""),
                    invoiceNumber = request.invoice.invoiceNumber,
                    invoiceXml = invoiceXml
                )
                if (saved) {
                    logManager.log("Info", "Invoice mapping saved to local database")
                } else {
                    logManager.log("Warning", "Failed to save invoice mapping to local database")
                }
            } catch (e: Exception) {
                logManager.log("Warning", "Error saving to local database: ${e.message}")
                // Continue even if local save fails
            }
        }

        // Only logged; the UPO XML itself was already copied into the response above.
        if (sendResult.upoXml != null) {
            logManager.log("Info", "UPO retrieved successfully (${sendResult.upoXml.length} bytes)")
        } else if (request.waitForUpo) {
            logManager.log("Warning", "UPO requested but not available yet")
        }

        // Reached for both accepted and not-accepted submissions; the success flag is what tells
        // them apart.
        call.response.status(HttpStatusCode.OK)
        call.respond(response)

    } catch (e: Exception) {
        logManager.log("Error", "KSeF invoice endpoint error: ${e.message}")
        e.printStackTrace()

        // A fresh response replaces the shared one, so the timestamp and invoiceXml set earlier
        // are not sent.
        response = KsefInvoiceResponse(
            submitted = false,
            error = "Internal server error",
            errorDetails = e.message
        )
        call.response.status(HttpStatusCode.InternalServerError)
        call.respond(response)
    } finally {
        // Runs after every return inside the try, early errors included; a failure while ending
        // the session is only logged, so it cannot replace the response already sent.
        try {
            envKsefService?.terminateAuthSession()
            logManager.log("Info", "KSeF auth session terminated.")
        } catch (e: Exception) {
            logManager.log("Warning", "Error while terminating KSeF auth: ${e.message}")
        }
    }
}
