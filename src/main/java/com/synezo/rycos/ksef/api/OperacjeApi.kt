/*
 * Exposes two authenticated GET calls on the permissions endpoints, built on the inherited
 * ApiClient. Each method builds an empty body, empty query and header maps and a "Bearer" auth
 * name, and passes them with a RequestConfig to the inherited request. It then wraps the raw
 * response in HttpResponse with a TypedBodyProvider that carries the model type for the body. The
 * class keeps no state of its own beyond what the constructor hands to ApiClient.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.CheckAttachmentPermissionStatusResponse
import com.synezo.rycos.ksef.model.PermissionsOperationStatusResponse

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.util.reflect.typeInfo

import org.openapitools.client.infrastructure.ApiClient
import org.openapitools.client.infrastructure.HttpResponse
import org.openapitools.client.infrastructure.RequestConfig
import org.openapitools.client.infrastructure.RequestMethod
import org.openapitools.client.infrastructure.TypedBodyProvider

/**
 * The default base URL already ends in /v2, so each path below is appended after that version
 * segment; a null engine or config is forwarded unchanged.
 */
open class OperacjeApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null,
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {

    /**
     * Checks the status of the attachment permission (GET /permissions/attachments/status).
     *
     * @return [CheckAttachmentPermissionStatusResponse]
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun permissionsAttachmentsStatusGet() : HttpResponse<CheckAttachmentPermissionStatusResponse>  {
        
        // Passed to request together with requiresAuthentication = true.
        val localVariableAuthNames = listOf("Bearer")

        // Ktor's EmptyContent stands for a request with no body.
        val localVariableBody: Any? = io.ktor.client.utils.EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()

        // The Unit type argument describes the request body, not the reply; the reply type is
        // fixed only when wrapping below.
        val response = request<Unit>(
            RequestConfig(method = RequestMethod.GET, path = "/permissions/attachments/status", headers = localVariableHeaders, query = localVariableQuery, requiresAuthentication = true
        ), localVariableBody, localVariableAuthNames)
        // typeInfo captures the full model type, so the body can later be decoded as
        // CheckAttachmentPermissionStatusResponse.
        return HttpResponse(response, TypedBodyProvider(typeInfo<CheckAttachmentPermissionStatusResponse>()))
    }

    /**
     * Returns the status of a permissions operation (GET /permissions/operations/{referenceNumber}).
     *
     * @param referenceNumber reference number of the operation
     * @return [PermissionsOperationStatusResponse]
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun permissionsOperationsReferenceNumberGet(referenceNumber: kotlin.String) : HttpResponse<PermissionsOperationStatusResponse>  {
        
        val localVariableAuthNames = listOf("Bearer")

        val localVariableBody: Any? = io.ktor.client.utils.EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()

        // The value is substituted verbatim by plain string replacement, so "ABC-1" yields
        // "/permissions/operations/ABC-1", and an empty value leaves the path ending in a slash.
        val response = request<Unit>(
            RequestConfig(method = RequestMethod.GET, path = "/permissions/operations/{referenceNumber}".replace("{"+"referenceNumber"+"}", "$referenceNumber"), headers = localVariableHeaders, query = localVariableQuery, requiresAuthentication = true
        ), localVariableBody, localVariableAuthNames)
        // The body is typed as PermissionsOperationStatusResponse, in the same way as the first
        // method.
        return HttpResponse(response, TypedBodyProvider(typeInfo<PermissionsOperationStatusResponse>()))
    }

}
