/*
 * Wraps two batch-session endpoints on top of the shared ApiClient, which holds the base URL and
 * runs the requests. Each method builds a RequestConfig with POST, a path and Bearer
 * authentication, then wraps the raw response so the caller can read a typed body.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.OpenBatchSessionRequest
import com.synezo.rycos.ksef.model.OpenBatchSessionResponse
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.utils.EmptyContent
import io.ktor.util.reflect.typeInfo
import org.openapitools.client.infrastructure.ApiClient
import org.openapitools.client.infrastructure.HttpResponse
import org.openapitools.client.infrastructure.RequestConfig
import org.openapitools.client.infrastructure.RequestMethod
import org.openapitools.client.infrastructure.TypedBodyProvider

/**
 * Both HTTP settings are optional, default to null and are passed unchanged to ApiClient.
 */
class WysykaWsadowaApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null,
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {

    /**
     * Opens a batch session.
     */
    suspend fun sessionsBatchPost(openBatchSessionRequest: OpenBatchSessionRequest) : HttpResponse<OpenBatchSessionResponse> {
        val localVariableAuthNames = listOf("Bearer")

        val localVariableConfig = RequestConfig<OpenBatchSessionRequest>(
            RequestMethod.POST,
            "/sessions/batch",
            query = mutableMapOf(),
            headers = mutableMapOf(),
            requiresAuthentication = true,
        )

        // jsonRequest sends the request object as a JSON body, whereas the close call below uses
        // request with EmptyContent because it sends no body.
        val localVariableResponse = jsonRequest(localVariableConfig, openBatchSessionRequest, localVariableAuthNames)

        return HttpResponse(localVariableResponse, TypedBodyProvider(typeInfo<OpenBatchSessionResponse>()))
    }


    /**
     * Closes the batch session identified by [referenceNumber].
     */
    suspend fun sessionsBatchReferenceNumberClosePost(referenceNumber: String) : HttpResponse<Unit> {
        val localVariableAuthNames = listOf("Bearer")

        val localVariableConfig = RequestConfig<Unit>(
            RequestMethod.POST,
            "/sessions/batch/{referenceNumber}/close".replace("{"+"referenceNumber"+"}", "$referenceNumber"),
            query = mutableMapOf(),
            headers = mutableMapOf(),
            requiresAuthentication = true,
        )

        val localVariableResponse = request(localVariableConfig, EmptyContent, localVariableAuthNames)

        // A Unit body type means callers only look at the status, since there is no payload to
        // decode.
        return HttpResponse(localVariableResponse, TypedBodyProvider(typeInfo<Unit>()))
    }
}
