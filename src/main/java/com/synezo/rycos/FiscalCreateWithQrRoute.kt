/*
 * Handles POST /fiscal/createWithQR by checking the license, reading an FRCreateRequest, starting
 * aplikasa123 and issuing the receipt with PDF output forced on. The raw JSON reply is then mapped
 * into an FRCreateWithQRResponse. If a receipt was created and a PDF came back, the PDF is decoded
 * and uploaded through a FiscalReceiptStorage, and the resulting portal URL goes into the
 * response, optionally with a QR image and a ReceiptQRActivity launch. Failures to start
 * aplikasa123 or to issue the receipt return early with created=false. Failures after issuance
 * only set errorDescription, so the issued receipt is still reported.
 */
package com.synezo.rycos

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.util.Base64
import kotlin.reflect.typeOf

/**
 * POST /fiscal/createWithQR
 *
 * Po sprawdzeniu licencji:
 *   1. Automatycznie żąda wygenerowania PDF w aplikasa123
 *   2. Uploaduje PDF na portal
 *   3. Zapisuje metadane paragonu
 *   4. Generuje URL portalu + kod QR
 *   5. Uruchamia ReceiptQRActivity na ekranie Android POS
 */
internal suspend fun APIService.handleFiscalCreateWithQr(context: RoutingContext) {
    val call = context.call
    // A false result ends the handler before the request body is read.
    if (!checkLicense(call, LicenseManager.LicenseTier.RYCOS_F, "Fiskalizacja z kodem QR")) return
    // A null body becomes CannotTransformContentToTypeException instead of a null request.
    val requestFR = call.receiveNullable<FRCreateRequest>() ?: throw CannotTransformContentToTypeException(typeOf<FRCreateRequest>())
    // Only the logged copy has its password masked, and requestFR keeps the real credentials.
    logManager.log("Request", "/fiscal/createWithQR by POST request received: ${requestFR.copy(authVCR = requestFR.authVCR?.copy(password = "****"))}")

    // LONG_OR_DOUBLE parses untyped numbers as Long when they are integral and as Double
    // otherwise, instead of always as Double.
    val gson = GsonBuilder()
         .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
         .create()

    val response = FRCreateWithQRResponse()
    val start123 = startAplikasa123(clientApi)
    // Any occurrence of "error" in the raw start reply counts as failure. The reply is parsed as
    // Jsonrpc123OutError and re-mapped into FiscalError through a JSON tree.
    if (start123.contains("error")) {
        val startError = gson.fromJson(gson.toJsonTree(gson.fromJson(start123, Jsonrpc123OutError::class.java)), FiscalError::class.java)
        response.created = false
        response.errorDescription = startError.error.toString().trim()
        response.error = startError.error
        call.respond(response)
        return
    }

    // Sets owner credentials on the shared cashierAPI object before the create call, falling back
    // to "0000" when no owner password is stored.
    cashierAPI.nazwa = "Właściciel"
    cashierAPI.haslo = securePrefs.getValue("aplikasa_owner_password") ?: "0000"
    // Wymuś PDF w requeście do aplikasa123
    val requestFRWithPdf = requestFR.copy(output = (requestFR.output ?: FROutputR()).copy(pdf = true))
    // The result is kept as a raw JSON string so it can be checked for an error payload before it
    // is parsed as ParagonWy.
    val outfrcreate = createFRAplikasa123WithRetry(clientApi, cashierAPI, requestFRWithPdf)
    // A top-level "code" member in the raw result marks an error payload rather than a ParagonWy.
    if (outfrcreate.replyMember("code") != null) {
        val errorDetails = gson.fromJson(outfrcreate, ErrorDetails::class.java)
        response.created = false
        response.errorDescription = errorDetails.toString().trim()
        response.error = errorDetails
        call.respond(response)
        return
    }
    val paragon = gson.fromJson(outfrcreate, ParagonWy::class.java)
    // A missing wystawiony flag counts as not created.
    response.created           = paragon.wystawiony ?: false
    response.receiptNumber     = paragon.paragonWystawiony?.nrDok
    response.jpkId             = paragon.paragonWystawiony?.jpkId
    response.grossAmount       = paragon.paragonWystawiony?.sumaBrutto
    response.currency          = paragon.paragonWystawiony?.waluta ?: "PLN"
    // externalRef is copied from the request header, not from the aplikasa123 reply.
    response.externalRef       = requestFR.header?.externalrefFR

    // Only the first PDF entry is used. The whole upload block is skipped when there is none or
    // when no receipt was created.
    val pdfBase64 = paragon.paragonWystawiony?.dokument?.pdf?.firstOrNull()
    if (pdfBase64 != null && response.created) {
        try {
            // Kodowanie kompatybilne z Java 8+ (Base64 URL + standard)
            val pdfBase64Clean = pdfBase64.replace('-', '+').replace('_', '/')
            val pdfBytes = Base64.getMimeDecoder().decode(pdfBase64Clean)
            val storage = FiscalReceiptStorage(this@handleFiscalCreateWithQr)
            // Only five metadata fields are set here, and the rest keep their ReceiptMeta
            // defaults.
            val meta = ReceiptMeta(
                receiptNumber = response.receiptNumber,
                jpkId         = response.jpkId,
                grossAmount   = response.grossAmount,
                currency      = response.currency,
                externalRef   = response.externalRef
            )
            // No predefinedUuid is passed, so the uuid comes from the storage result.
            val uploadResult = storage.uploadAndSave(
                pdfBytes = pdfBytes,
                deviceId = PortalClient.getInstance(this@handleFiscalCreateWithQr).deviceId
                    ?: deviceUUID,
                meta     = meta
            )
            if (uploadResult.isSuccess) {
                val portalUrl = storage.portalUrl(uploadResult.uuid)
                response.pdfReceiptUrl = portalUrl
                // The QR image is produced only when the flag is exactly true, and null means
                // none.
                if (requestFR.returnQrCodeBase64 == true) {
                    response.qrCodeBase64 = QRCodeHelper.urlToQRBase64(portalUrl)
                }
                // Intent do ReceiptQRActivity (domyślnie pokazuj gdy showQrScreen != false)
                if (requestFR.showQrScreen != false) {
                    try {
                        // grossAmount is divided by 100 and given two decimals with a comma, e.g.
                        // 12345 gives "123,45 PLN" and null gives "0,00 PLN".
                        val amountFormat = java.math.BigDecimal
                            .valueOf(response.grossAmount ?: 0L)
                            .divide(java.math.BigDecimal("100"))
                            .setScale(2, java.math.RoundingMode.HALF_UP)
                            .let { "%.2f PLN".format(it).replace('.', ',') }
                        val qrIntent = android.content.Intent(
                            this@handleFiscalCreateWithQr,
                            ReceiptQRActivity::class.java
                        ).apply {
                            // NEW_TASK lets startActivity run from a context that is not an
                            // Activity. CLEAR_TOP removes activities above an existing
                            // ReceiptQRActivity in its task.
                            flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or
                                    android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
                            putExtra("qrUrl",             portalUrl)
                            // This extra is null unless returnQrCodeBase64 was true.
                            putExtra("qrCodeBase64",      response.qrCodeBase64)
                            putExtra("receiptNumber",     response.receiptNumber)
                            putExtra("amountFormat",      amountFormat)
                            // Without a requested duration, the screen is shown for 30 seconds.
                            putExtra("qrDisplaySeconds",
                                requestFR.qrDisplaySeconds ?: 30)
                        }
                        this@handleFiscalCreateWithQr.startActivity(qrIntent)
                    } catch (e: Exception) {
                        // A failed launch is only logged and leaves the response unchanged.
                        logManager.log("Error", "Błąd uruchamiania ReceiptQRActivity: ${e.message}")
                    }
                }
                logManager.log("Response", "/fiscal/createWithQR: PDF uploaded uuid=${uploadResult.uuid}")
            } else {
                logManager.log("Error", "/fiscal/createWithQR: PDF upload failed: ${uploadResult.error}")
                // created stays true, and only the description reports that the upload failed.
                response.errorDescription = "Paragon wystawiony, błąd uploadu PDF: ${uploadResult.error}"
            }
            // Checked whether or not the upload succeeded, and logged only as a warning.
            if (uploadResult.dbError != null) {
                logManager.log("Warning", "/fiscal/createWithQR: DB insert failed: ${uploadResult.dbError}")
            }
        } catch (e: Exception) {
            logManager.log("Error", "/fiscal/createWithQR: PDF processing exception: ${e.message}")
            // Also covers base64 decoding errors, and the issued receipt is still reported.
            response.errorDescription = "Paragon wystawiony, błąd przetwarzania PDF: ${e.message}"
        }
    }
    // Every path that reaches here responds once, and the log is written after sending.
    call.respond(response)
    logManager.log("Response", "/fiscal/createWithQR sent: $response")
}
