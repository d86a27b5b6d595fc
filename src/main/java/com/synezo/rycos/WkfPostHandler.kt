/*
 * Handles a WKF POST by decoding its Base64 JSON payload, issuing a receipt through
 * createFRfromWKFAplikasa123 as the owner cashier, and writing the outcome back into the payload.
 * When the output contains "message", the payload is marked CANCELED. Otherwise it is marked
 * FINISHED and gets the document number, gross and VAT sums and the same fixed print map in both
 * esc58 and esc80. The payload is then re-encoded and returned inside a WkfResponse built from the
 * request.
 */
package com.synezo.rycos

import com.google.gson.Gson
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.util.Base64
import java.util.UUID
import kotlin.reflect.typeOf

internal suspend fun APIService.handleWkfPost(context: RoutingContext) {
    val gson = Gson()
    // A missing or unreadable body ends the request with a content-transform error.
    val fromWKF: WkfReqRes = context.call.receiveNullable<WkfReqRes>() ?: throw CannotTransformContentToTypeException(typeOf<WkfReqRes>())
    logManager.log("Request", "Received WKF request: $fromWKF")

    val wkfnip = fromWKF.orgNip
    val wkfpayload64 = fromWKF.opPayload.toString()
    // Invalid Base64 throws IllegalArgumentException, a RuntimeException, so the payload falls
    // back to a single space.
    val wkfPayloadJson = try {
        val decodedBytes = Base64.getDecoder().decode(wkfpayload64)
        String(decodedBytes)
    } catch (e: RuntimeException) {
        logManager.log("Error", "Incorrect payload encoded data")
        " "
    }
    // Gson returns null for whitespace-only input, so the single-space fallback leads to
    // BadRequestException.
    val wkfpayload: WkfPayload = gson.fromJson(wkfPayloadJson, WkfPayload::class.java)
        ?: throw BadRequestException("Incorrect WKF payload")

    cashierAPI.nazwa = "Właściciel"
    // Uses 0000 when no owner password is stored.
    cashierAPI.haslo = securePrefs.getValue("aplikasa_owner_password") ?: "0000"

    val outWkf: String = createFRfromWKFAplikasa123(clientApi, cashierAPI, wkfpayload)
    // Any occurrence of "message" in the output counts as an error reply, not a receipt.
    if (outWkf.contains("message")) {
        wkfpayload.status = "CANCELED"
    } else {
        val outParagon = gson.fromJson(outWkf, ParagonWy::class.java)
        val myUuidAsString = UUID.randomUUID().toString()
        // The URL uses a new random UUID, not an identifier from the issued receipt.
        wkfpayload.receiptUrl = "https://portal-konsumenta.org.pl/preview/$myUuidAsString/land"
        println(wkfpayload.receiptUrl)
        wkfpayload.status = "FINISHED"
        wkfpayload.transactionNumber = outParagon.paragonWystawiony?.nrDok
        wkfpayload.transactionEndDateTime = convertTimestampToDate(System.currentTimeMillis())
        wkfpayload.valueGrossCheck = outParagon.paragonWystawiony!!.sumaBrutto
        val trsum = TransactionSum().apply {
            valueGross = outParagon.paragonWystawiony!!.sumaBrutto
            valueVat = outParagon.paragonWystawiony!!.sumaPtu
        }
        wkfpayload.transactionSummary = listOf(trsum)
        val simulescpos = mapOf(
            "0" to "G00bYQFTb2x1dGlvbnNCYXkKG2EbTRthAVJZQ09TIEFQSQobYQ==\n",
            "1" to "G2EB\n"
        )
        wkfpayload.esc58 = simulescpos
        wkfpayload.esc80 = simulescpos
    }

    // Serializing and Base64-encoding reverses the decoding done on the incoming payload.
    val pldoutjson = gson.toJson(wkfpayload, WkfPayload::class.java)
    val pldout64 = Base64.getEncoder().encodeToString(pldoutjson.toByteArray())
    val wkfresponse = WkfResponse(fromWKF).apply {
        // If the response built from the request has no result, these safe calls set nothing.
        result?.orgNip = wkfnip
        result?.vendorDeviceId = "RYCOS API"
        result?.vendorId = getString(R.string.WkfVendorId)
        result?.opPayload = pldout64
        code = 200
        message = "OK"
    }
    logManager.log("Response", "Sent WKF response: $wkfresponse")
    context.call.respond(wkfresponse)
}
