/*
 * Handles an HTTP request for a periodic report from the Aplikasa 123 register. It validates the
 * period, calls the register as the owner and reads the JSON-RPC reply. A reported error is copied
 * into the response. On success the first PDF is decoded and uploaded through
 * fiscalReceiptStorage, and it is returned as base64 only when the upload fails or is turned off.
 * toIsoInstant turns the request's period bounds into ISO instants for the upload metadata.
 */
package com.synezo.rycos

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64

/**
 * POST /fiscal/report/period — raport okresowy z kasy Aplikasa 123.
 * PDF raportu jest wysylany do portalu; w odpowiedzi zwracany jako base64,
 * gdy upload sie nie powiedzie lub uploadPdf=false.
 */
suspend fun APIService.handlePeriodReport(context: RoutingContext) {
    val request = context.call.receiveNullable<PeriodReportRequest>()
        ?: throw CannotTransformContentToTypeException(
            typeInfo<PeriodReportRequest>().kotlinType!!
        )
    // The PIN is replaced with asterisks in a copy of the request, so the logged text never
    // carries it.
    logManager.log("Request", "/fiscal/report/period received: ${request.copy(authVCR = request.authVCR?.copy(pin = "****"))}")

    // LONG_OR_DOUBLE makes integral numbers in untyped JSON parse as Long instead of Double.
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    // A case-insensitive match on "sales" selects SALES. Any other value, including null, falls
    // back to FISCAL_PERIOD.
    val reportKind = if (request.kind.equals("sales", true)) PeriodReportKind.SALES else PeriodReportKind.FISCAL_PERIOD
    val kindName = if (reportKind == PeriodReportKind.SALES) "sales" else "fiscal_period"
    val response = PeriodReportResponse(
        kind = kindName,
        periodFrom = request.from,
        periodTo = request.to,
        externalRef = request.externalRef,
    )

    // Both bounds are required. Returning here is what makes the later request.from!! and
    // request.to!! calls non-null.
    if (request.from == null || request.to == null) {
        response.errorDescription = "Wymagane pola 'from' i 'to' (fiscal_period: epochmilli, sales: RRRRMMDD)"
        context.call.respond(response)
        logManager.log("Error", "/fiscal/report/period: ${response.errorDescription}")
        return
    }

    // Raport okresowy wykonywany jest na hasle wlasciciela.
    cashierAPI.nazwa = "Właściciel"
    // When no owner password is stored, the "0000" fallback is used.
    cashierAPI.haslo = securePrefs.getValue("aplikasa_owner_password") ?: "0000"

    // Only the pair that matches the kind is filled. SALES passes an eight-digit RRRRMMDD value
    // converted to Int, and FISCAL_PERIOD passes the raw Long epoch millis. A returnPdf of null or
    // true passes 0, and false passes null.
    val rawJson = try {
        // sales => zakres dat RRRRMMDD, fiscal_period => zakres epochmilli
        createPeriodReportAplikasa123(
            clientApi,
            cashierAPI,
            reportKind,
            if (reportKind == PeriodReportKind.FISCAL_PERIOD) request.from else null,
            if (reportKind == PeriodReportKind.FISCAL_PERIOD) request.to else null,
            if (reportKind == PeriodReportKind.SALES) request.from?.toInt() else null,
            if (reportKind == PeriodReportKind.SALES) request.to?.toInt() else null,
            request.aggregate == true,
            if (request.returnPdf != false) 0 else null,
            request.autoPrint == true,
        )
    } catch (e: Exception) {
        response.errorDescription = "Błąd wywołania kasy: ${e.message}"
        context.call.respond(response)
        logManager.log("Error", "/fiscal/report/period: ${e.message}")
        return
    }
    logManager.log("Response", "/fiscal/report/period: raw len=${rawJson.length}")

    // This is a plain substring test for an "error" key. It is not a parsed check.
    if (rawJson.contains("\"error\"")) {
        val rpcError = try {
            gson.fromJson(rawJson, Jsonrpc123OutError::class.java).error
        } catch (e: Exception) {
            null
        }
        response.error = rpcError
        // If the error body cannot be parsed, the first 500 characters of the raw reply become the
        // description.
        response.errorDescription = rpcError?.message ?: rawJson.take(500)
    } else {
        val result = try {
            // The parsed result is written back to a JSON tree and read again as DokumentResponse.
            // Any parse failure gives null, which leaves the PDF fields empty but still marks the
            // report created.
            gson.fromJson(gson.toJsonTree(gson.fromJson(rawJson, Jsonrpc123Out::class.java).result),
                DokumentResponse::class.java)
        } catch (e: Exception) {
            null
        }

        // PDF raportu wysylamy synchronicznie przez FiscalReceiptStorage; do odpowiedzi
        // trafia tylko, gdy upload sie nie powiedzie lub zostal wylaczony.
        val pdfBase64 = result?.pdf?.firstOrNull()
        response.pdfCount = result?.pdf?.size
        if (pdfBase64 != null) {
            // URL-safe '-' and '_' are mapped to '+' and '/' before decoding. The MIME decoder
            // also skips line breaks inside the base64 text.
            val pdfBytes = Base64.getMimeDecoder()
                .decode(pdfBase64.replace('-', '+').replace('_', '/'))
            response.pdfSizeBytes = pdfBytes.size
            if (request.uploadPdf != false) {
                val uploadResult = fiscalReceiptStorage.uploadReport(pdfBytes, ReportMeta(
                    kind = kindName,
                    periodFrom = toIsoInstant(reportKind, request.from!!, endOfDay = false),
                    periodTo = toIsoInstant(reportKind, request.to!!, endOfDay = true),
                    aggregate = request.aggregate,
                    externalRef = request.externalRef,
                    rawResponse = rawJson.take(8_000),
                ))
                response.reportUuid = uploadResult.uuid
                response.pdfPath = uploadResult.pdfPath
                response.pdfSha256 = uploadResult.sha256
                // The storage error takes priority. The database error is shown only when there is
                // no storage error.
                response.uploadError = uploadResult.error ?: uploadResult.dbError
                if (uploadResult.isSuccess) {
                    logManager.log("Response", "/fiscal/report/period: raport wysłany do portalu uuid=${uploadResult.uuid}")
                } else {
                    logManager.log("Error", "/fiscal/report/period: upload nieudany: ${uploadResult.error} — zwracam PDF w odpowiedzi")
                    response.pdfBase64 = pdfBase64
                }
            } else {
                response.pdfBase64 = pdfBase64
            }
        } else if (request.returnPdf != false) {
            logManager.log("Warning", "/fiscal/report/period: brak plikiPdf w odpowiedzi")
        }
        // created is set on every non-error reply, even when no PDF came back.
        response.created = true
    }

    context.call.respond(response)
    logManager.log("Response", "/fiscal/report/period sent: created=${response.created} " +
        "kind=${response.kind} pdf=${response.pdfSizeBytes ?: 0}B count=${response.pdfCount ?: 0}")
}

private fun toIsoInstant(kind: PeriodReportKind, v: Long, endOfDay: Boolean): String = when (kind) {
    PeriodReportKind.SALES -> {
        // For SALES, the eight-digit value is parsed as a date. The start bound uses 00:00 and the
        // end bound uses LocalTime.MAX, both in the system zone. Other kinds are treated as epoch
        // millis.
        val date = LocalDate.parse(v.toString(), DateTimeFormatter.BASIC_ISO_DATE)
        val time = if (endOfDay) LocalTime.MAX else LocalTime.MIN
        date.atTime(time).atZone(ZoneId.systemDefault()).toInstant().toString()
    }
    else -> Instant.ofEpochMilli(v).toString()
}
