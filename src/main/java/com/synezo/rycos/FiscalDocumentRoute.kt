/*
 * Returns one stored document by jpkId in the requested format. Format 1 reads komendyEscPos,
 * format 2 reads png, and any other value reads pdf. Every outcome replies with a
 * FiscalDocumentResponse, and failures go into errorDescription instead of an exception. A missing
 * jpkId returns before the cashierAPI credentials are changed.
 */
package com.synezo.rycos

import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.reflect.typeInfo
import java.util.Base64

internal suspend fun APIService.handleFiscalDocument(
    routingContext: RoutingContext,
) {
    val request = routingContext.call.receiveNullable<FiscalDocumentRequest>()
        ?: throw CannotTransformContentToTypeException(typeInfo<FiscalDocumentRequest>().kotlinType!!)
    logManager.log("Request", "/fiscal/document received: jpkId=${request.jpkId} format=${request.format}")

    val response = FiscalDocumentResponse(jpkId = request.jpkId, format = request.format ?: 0)

    if (request.jpkId == null) {
        response.errorDescription = "Wymagane pole 'jpkId'"
        routingContext.call.respond(response)
        return
    }

    // LONG_OR_DOUBLE makes untyped JSON numbers parse as Long when they are integral, not as
    // Double.
    val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
    // Logs in as the owner
    cashierAPI.nazwa = "Właściciel"
    cashierAPI.haslo = securePrefs.getValue("aplikasa_owner_password") ?: "0000"
    

    try {
        val docStr = getDocumentAplikasa123(clientApi, cashierAPI, request.jpkId.toString(), request.format ?: 0)

        val doc: com.synezo.rycos.DokumentResponse? = gson.fromJson(docStr, com.synezo.rycos.DokumentResponse::class.java)
        // Only the first entry of the chosen list is used. An empty or absent list leads to the
        // not-found message.
        val base64: String? = when (request.format ?: 0) {
            1 -> doc?.komendyEscPos?.firstOrNull()
            2 -> doc?.png?.firstOrNull()
            else -> doc?.pdf?.firstOrNull()
        }

        if (base64 != null) {
            response.found = true
            response.contentBase64 = base64
            // sizeBytes is the decoded length, not the text length. URL-safe characters are first
            // mapped to the standard alphabet, and the MIME decoder skips line breaks. For
            // example, "QUJD" decodes to 3 bytes.
            response.sizeBytes = Base64.getMimeDecoder().decode(base64.replace('-', '+').replace('_', '/')).size
        } else {
            response.errorDescription = "Nie znaleziono dokumentu jpkId=${request.jpkId} lub brak żądanego formatu"
        }
    } catch (e: Exception) {
        response.errorDescription = "Błąd pobrania dokumentu: ${e.message}"
        logManager.log("Error", "/fiscal/document: ${e.message}")
    }

    routingContext.call.respond(response)
    logManager.log("Response", "/fiscal/document sent: found=${response.found} size=${response.sizeBytes ?: 0}B")
}
