/*
 * Serves the POST /fiscal/getInfo route. The body is read as PostgetInfo and logged with its PIN
 * masked, and the device is queried only when getInformation is true. The shared cashierAPI
 * credentials are first switched to the owner, then the PTU rate table is read, and a PTU error is
 * parsed and returned as FiscalError. Otherwise device info and the remaining VAT-change count are
 * fetched and merged into one FiscalVcrInfo reply, and an exception on that path becomes a 500
 * text reply.
 */
package com.synezo.rycos

import com.google.gson.Gson
import io.ktor.http.HttpStatusCode
import io.ktor.server.plugins.CannotTransformContentToTypeException
import io.ktor.server.request.receiveNullable
import io.ktor.server.response.respond
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingContext
import kotlin.reflect.typeOf

internal class FiscalGetInfoHandler(private val apiService: APIService) : RouteHandler {
    override suspend fun invoke(context: RoutingContext) {
        with(context.call) {
            val postgetInfo = receiveNullable<PostgetInfo>() ?: throw CannotTransformContentToTypeException(typeOf<PostgetInfo>())
            // Only the logged copy carries the masked PIN; postgetInfo itself keeps the real
            // value.
            val maskedpostgetInfo = postgetInfo.copy(authVCR = postgetInfo.authVCR.copy( pin = "****"))
            apiService.logManager.log("Request", "/fiscal/getInfo by POST request received: $maskedpostgetInfo")
            var getInfoResponse: FiscalVcrInfo
            if(postgetInfo.getInformation == true) {
                // These writes change the cashierAPI held by apiService, so they must come before
                // the PTU calls that read it; the password falls back to "0000" when no stored
                // value exists.
                apiService.cashierAPI.nazwa = "Właściciel"
                apiService.cashierAPI.haslo = apiService.securePrefs.getValue("aplikasa_owner_password") ?: "0000"
                val ptuTable = getPTUAplikasa123(apiService.clientApi, apiService.cashierAPI)
                if (ptuTable.error != null) {
                    try {
                        val errorDetails = Gson().fromJson(ptuTable.error, ErrorDetails::class.java)
                        respond(FiscalError(errorDetails))
                    } catch (formatExc: Exception) {
                        response.status(HttpStatusCode.InternalServerError)
                        respond("Invalid format from PTU.")
                    }
                } else {
                    try {
                        getInfoResponse = getInfoAplikasa123(apiService.clientApi)
                        val ptuRemainsResultAny = getPTUremainsAplikasa123(apiService.clientApi, apiService.cashierAPI)
                        // A null result becomes an empty string, which holds no "error" text and
                        // so takes the success branch.
                        var ptuRemainsResult = (ptuRemainsResultAny?.toString() ?: "")

                        if (ptuRemainsResult.contains("error")) {
                            val errorResponse = Gson().fromJson(ptuRemainsResult, FiscalError::class.java)

                            respond(errorResponse)
                            return@with

                        } else {
                            // Only the exact string "30" is rewritten, so "30" becomes "more than
                            // 30" while "29" passes through unchanged.
                            if (ptuRemainsResult == "30") {
                                ptuRemainsResult = "more than 30"
                            }

                            getInfoResponse.ratesVAT = ptuTable
                            getInfoResponse.remainVATchanges = ptuRemainsResult
                            respond(getInfoResponse)
                            apiService.logManager.log("Response", "/fiscal/getInfo sent: $getInfoResponse")
                        }
                    } catch (ex: Exception) {
                        // This also catches a Gson failure while parsing a remains error, which
                        // then ends as this 500 reply.
                        response.status(HttpStatusCode.InternalServerError)
                        respond("Failed to get information.")

                        apiService.logManager.log("Response", "Failed to get information.")
                    }
                }
            } else {
                    // A missing or false getInformation flag yields an empty text body.
                    respondText("")
                }
        }
    }
}
