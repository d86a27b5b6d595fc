/*
 * Handles a POST request to /fiscal/find in Ktor, which looks up a fiscal receipt by its external
 * reference. It reads a PostfindFR body, queries findFRAplikasa123 and builds a FindFR reply. The
 * reply carries either ErrorDetails with result false, or result true with the receipt fields
 * copied from ParagonWy into a FiscalReceipt. Both the request and the sent reply are logged
 * through service.logManager.
 */
package com.synezo.rycos

import com.google.gson.Gson
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf
import kotlin.text.contains

class FindFRRoute(private val service: APIService) {

    suspend fun handle(context: RoutingContext) = with(context) {
        val postfindFRreq = call.receiveNullable<PostfindFR>() ?: throw CannotTransformContentToTypeException(
            typeOf<PostfindFR>()
        )
        service.logManager.log("Request", "/fiscal/find by POST request received: $postfindFRreq")
        val refFR = postfindFRreq.externalrefFR
        val gson = Gson()
        val findFRresponse = FindFR()
        // A null externalrefFR becomes the text "null" through Kotlin's nullable toString.
        val findresult = findFRAplikasa123(service.clientApi, refFR.toString())
        // A non-null "code" member in the reply is treated as an error reply.
        if (findresult.replyMember("code") != null) {
            val result = gson.fromJson(findresult, ErrorDetails::class.java)
            findFRresponse.error = result
            findFRresponse.result = false
        }
        else {
            val findresponse = gson.fromJson(findresult, ParagonWy::class.java)
            findFRresponse.result = true
            findFRresponse.idVCR = findresponse.nrUnikatKasy
            val f123 = findresponse.paragonWystawiony
            val f = FiscalReceipt()
            // The !! throws NullPointerException when paragonWystawiony is absent, so the request
            // fails before any reply is sent.
            f.canceled = f123!!.anulowany
            f.currency = f123.waluta
            f.JPKID = f123.jpkId
            f.docnumberFR = f123.nrDok
            f.numberFR = f123.nrParagonu
            f.paymentAmount = f123.doZaplaty
            f.grossAmount = f123.sumaBrutto
            f.PTUAmount = f123.sumaPtu
            findFRresponse.detailsFR = f
        }
        // The response is logged only after it has been sent.
        call.respond(findFRresponse)
        service.logManager.log("Response", "/fiscal/find sent: $findFRresponse")
    }
}
