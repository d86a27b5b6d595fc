/*
 * Wraps three online-session calls: opening a session, sending an invoice within it and closing
 * it. Each call builds a RequestConfig with the Bearer scheme and requiresAuthentication = true,
 * then sends it through the inherited ApiClient. It returns HttpResponse with a TypedBodyProvider
 * for the expected model. The two calls that carry a model body go through jsonRequest, while
 * close has no body and goes through request with EmptyContent. The send and close calls take a
 * referenceNumber that is substituted into the URL template. The methods keep no state of their
 * own and do not check the order in which they are called.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.OpenOnlineSessionRequest
import com.synezo.rycos.ksef.model.OpenOnlineSessionResponse
import com.synezo.rycos.ksef.model.SendInvoiceRequest
import com.synezo.rycos.ksef.model.SendInvoiceResponse
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.utils.EmptyContent
import io.ktor.util.reflect.TypeInfo
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import org.openapitools.client.infrastructure.ApiClient
import org.openapitools.client.infrastructure.BodyProvider
import org.openapitools.client.infrastructure.HttpResponse
import org.openapitools.client.infrastructure.RequestConfig
import org.openapitools.client.infrastructure.RequestMethod
import org.openapitools.client.infrastructure.TypedBodyProvider

open class WysykaInteraktywnaApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {

    /**
     * POST /sessions/online 
     * Opens a new online session for sending invoices.
     * @param openOnlineSessionRequest 
     * @return [OpenOnlineSessionResponse]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsOnlinePost(openOnlineSessionRequest: OpenOnlineSessionRequest) : HttpResponse<OpenOnlineSessionResponse> {
        // "Bearer" is the scheme name passed to ApiClient alongside requiresAuthentication = true,
        // and the other two calls list the same name.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = openOnlineSessionRequest

        // No query parameters or extra headers are set, so the request model is the only input
        // besides the path.
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        
        val localVariableConfig = RequestConfig<Any?>(
            RequestMethod.POST,
           "/sessions/online",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // jsonRequest is used because the body is a model object rather than EmptyContent.
        val response = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        // the full type is optional; fall back to the class alone when it can't be built
        val type: KType? = try {
            // typeOf is evaluated only to supply the KType handed to TypeInfo, since the class
            // itself is passed separately.
            typeOf<OpenOnlineSessionResponse>()
        } catch (e: Throwable) {
            null
        }
        val provider: BodyProvider<OpenOnlineSessionResponse> =
            TypedBodyProvider(TypeInfo(OpenOnlineSessionResponse::class, type))
        return HttpResponse(response, provider)
    }

    /**
     * POST /sessions/online/{referenceNumber}/close 
     * Closes an open online session.
     * @param referenceNumber reference number of an online session
     * @return [Unit]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsOnlineReferenceNumberClosePost(referenceNumber: kotlin.String) : HttpResponse<Unit> {
        val localVariableAuthNames = listOf<String>("Bearer")

        // Closing sends no payload, so EmptyContent goes through request rather than jsonRequest.
        val localVariableBody = EmptyContent

        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        
        // The placeholder is replaced by the reference number exactly as given; for example
        // "ABC-1" yields /sessions/online/ABC-1/close.
        val localVariableConfig = RequestConfig<Any?>(
            RequestMethod.POST,
            "/sessions/online/{referenceNumber}/close".replace("{" + "referenceNumber" + "}", "$referenceNumber"),
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val response = request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        // the full type is optional; fall back to the class alone when it can't be built
        val type: KType? = try {
            typeOf<Unit>()
        } catch (e: Throwable) {
            null
        }
        // Unit stands for a reply whose body is not decoded into any model.
        val provider: BodyProvider<Unit> = TypedBodyProvider(TypeInfo(Unit::class, type))
        return HttpResponse(response, provider)
    }

    /**
     * POST /sessions/online/{referenceNumber}/invoices 
     * Sends an invoice within an open online session.
     * @param referenceNumber reference number of an online session
     * @param sendInvoiceRequest 
     * @return [SendInvoiceResponse]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsOnlineReferenceNumberInvoicesPost(referenceNumber: kotlin.String, sendInvoiceRequest: SendInvoiceRequest) : HttpResponse<SendInvoiceResponse> {
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = sendInvoiceRequest

        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        
        // Uses the same substitution as close; for example "ABC-1" yields
        // /sessions/online/ABC-1/invoices, which ties the invoice to that session.
        val localVariableConfig = RequestConfig<Any?>(
            RequestMethod.POST,
            "/sessions/online/{referenceNumber}/invoices".replace("{" + "referenceNumber" + "}", "$referenceNumber"),
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // The SendInvoiceRequest is serialized as JSON by jsonRequest, and the reply is read as
        // SendInvoiceResponse below.
        val response = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        // the full type is optional; fall back to the class alone when it can't be built
        val type: KType? = try {
            typeOf<SendInvoiceResponse>()
        } catch (e: Throwable) {
            null
        }
        val provider: BodyProvider<SendInvoiceResponse> =
            TypedBodyProvider(TypeInfo(SendInvoiceResponse::class, type))
        return HttpResponse(response, provider)
    }

}
