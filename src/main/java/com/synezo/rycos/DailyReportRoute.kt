/*
 * Issues the daily fiscal report. The route reads the request, sets the owner credentials on
 * cashierAPI and runs wystawRaportDobowy, then maps the JSON-RPC answer onto DailyReportResponse.
 * An RPC error is answered at once with its details. Otherwise created and skipped follow
 * wystawiony. For a created report, the PDF is fetched by jpkId and uploaded to the portal
 * together with the register id and NIP from AplikasaInfoCache. The PDF is returned inline as
 * base64 only when that upload fails or is switched off.
 */
package com.synezo.rycos

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.annotations.SerializedName
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import java.time.LocalDate
import java.util.Base64

/** Result of wystawRaportDobowy; wystawiony=false without an error means the report was not due. */
private data class RaportDobowyWy(
    @SerializedName("wystawiony") val wystawiony: Boolean? = null,
    @SerializedName("jpkId") val jpkId: Long? = null,
    @SerializedName("pozostałoRaportów") val pozostaloRaportow: Long? = null,
    @SerializedName("jpkIdDopłatDoBiletów") val jpkIdDoplatDoBiletow: Long? = null
)

/**
 * POST /fiscal/report/daily — raport dobowy z kasy Aplikasa 123 (wystawRaportDobowy).
 * notBefore: raport powstaje tylko, gdy poprzedni nie jest późniejszy (maksCzasPoprzedniego).
 * PDF raportu (weźDokument po jpkId) jest wysyłany do portalu; w odpowiedzi zwracany jako base64,
 * gdy upload sie nie powiedzie lub uploadPdf=false.
 */
suspend fun APIService.handleDailyReport(context: RoutingContext) {
    /**
     * A body that deserialises to null raises the same exception type as an unreadable body.
     */
    val request = context.call.receiveNullable<DailyReportRequest>()
        ?: throw CannotTransformContentToTypeException(typeInfo<DailyReportRequest>().kotlinType!!)
    /**
     * Only the log gets a copy with the PIN replaced by ****; the request itself is left
     * unchanged.
     */
    logManager.log("Request", "/fiscal/report/daily received: ${request.copy(authVCR = request.authVCR?.copy(pin = "****"))}")

    /**
     * LONG_OR_DOUBLE makes whole numbers in the untyped result come back as Long rather than
     * Double, which keeps jpkId exact through the re-serialisation below.
     */
    val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    val response = DailyReportResponse(externalRef = request.externalRef)

    // Raport dobowy wykonywany jest na hasle wlasciciela.
    cashierAPI.nazwa = "Właściciel"
    /**
     * cashierAPI is shared service state and is overwritten here on every call; a fixed fallback
     * is used when no owner password is stored.
     */
    cashierAPI.haslo = securePrefs.getValue("aplikasa_owner_password") ?: "0000"

    val rawJson = createDailyReportAplikasa123(clientApi, cashierAPI, request.notBefore, request.autoPrint == true)
    logManager.log("Response", "/fiscal/report/daily: raw len=${rawJson.length}")

    /**
     * Errors are detected by text: any answer containing the quoted key "error" counts as a
     * failure, and an unparsable one is described by its first 500 characters.
     */
    if (rawJson.contains("\"error\"")) {
        val rpcError = runCatching { gson.fromJson(rawJson, Jsonrpc123OutError::class.java).error }.getOrNull()
        response.error = rpcError
        response.errorDescription = rpcError?.message ?: rawJson.take(500)
        context.call.respond(response)
        logManager.log("Error", "/fiscal/report/daily: ${response.errorDescription}")
        return
    }
    val result = runCatching {
        // The result is read untyped, turned back into a JSON tree and then read as
        // RaportDobowyWy; an unreadable result leaves every field null.
        gson.fromJson(gson.toJsonTree(gson.fromJson(rawJson, Jsonrpc123Out::class.java).result), RaportDobowyWy::class.java)
    }.getOrNull()
    response.created = result?.wystawiony == true
    /**
     * skipped is true only for an explicit false, so a null wystawiony makes both created and
     * skipped false.
     */
    response.skipped = result?.wystawiony == false
    response.jpkId = result?.jpkId
    response.remainingReports = result?.pozostaloRaportow
    response.jpkIdTicketSubsidies = result?.jpkIdDoplatDoBiletow

    val jpkId = result?.jpkId
    /**
     * A missing returnPdf counts as true.
     */
    if (response.created && jpkId != null && request.returnPdf != false) {
        val doc = runCatching {
            gson.fromJson(getDocumentAplikasa123(clientApi, cashierAPI, jpkId.toString(), 0), DokumentResponse::class.java)
        }.getOrNull()
        val pdfBase64 = doc?.pdf?.firstOrNull()
        if (pdfBase64 != null) {
            // The URL-safe alphabet is mapped back to the standard one, so "a-b_" becomes "a+b/",
            // and the MIME decoder tolerates line breaks.
            val pdfBytes = Base64.getMimeDecoder().decode(pdfBase64.replace('-', '+').replace('_', '/'))
            response.pdfSizeBytes = pdfBytes.size
            // A missing uploadPdf also counts as true.
            if (request.uploadPdf != false) {
                // The register info is needed only for uploads; a failed lookup gives null id and
                // NIP.
                val info = AplikasaInfoCache.get(clientApi)
                // rawResponse is capped at 8,000 characters.
                val up = fiscalReceiptStorage.uploadReport(pdfBytes, ReportMeta(
                    kind = "daily",
                    jpkId = jpkId,
                    reportDate = LocalDate.now().toString(),
                    remainingReports = result.pozostaloRaportow,
                    cashRegisterId = info.cashRegisterId,
                    issuerNip = info.nip,
                    externalRef = request.externalRef,
                    rawResponse = rawJson.take(8_000),
                ))
                response.reportUuid = up.uuid
                response.pdfPath = up.pdfPath
                response.pdfSha256 = up.sha256
                response.uploadError = up.error ?: up.dbError
                if (up.isSuccess) {
                    logManager.log("Response", "/fiscal/report/daily: raport wysłany do portalu uuid=${up.uuid}")
                } else {
                    logManager.log("Error", "/fiscal/report/daily: upload nieudany: ${up.error} — zwracam PDF w odpowiedzi")
                    response.pdfBase64 = pdfBase64
                }
            } else {
                response.pdfBase64 = pdfBase64
            }
        } else {
            // Without a PDF the report still counts as created, and no pdf fields are filled.
            logManager.log("Warning", "/fiscal/report/daily: brak PDF raportu jpkId=$jpkId")
        }
    }

    /**
     * The response is sent even when fetching or uploading the PDF failed.
     */
    context.call.respond(response)
    logManager.log("Response", "/fiscal/report/daily sent: created=${response.created} skipped=${response.skipped} " +
        "jpkId=${response.jpkId} pdf=${response.pdfSizeBytes ?: 0}B")
}
