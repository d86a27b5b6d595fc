/*
 * Revokes granted permissions through two authenticated DELETE calls that differ only in the path
 * they address: one for authorization grants and one for common grants. Each call puts the
 * caller's permission id into its path template and sends no body, query or extra headers. It then
 * wraps the raw reply with a provider for PermissionsOperationResponse. The two calls are
 * independent and share no state here.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.PermissionsOperationResponse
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

/**
 * Same constructor contract as the other ApiClient subclasses: baseUrl, the engine and the config
 * go unchanged to the base.
 */
open class OdbieranieUprawnieApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null,
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {

    /**
     * Revoking permissions
     * @param permissionId Permission identifier
     * @return PermissionsOperationResponse
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsAuthorizationsGrantsPermissionIdDelete(permissionId: kotlin.String): HttpResponse<PermissionsOperationResponse> {
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // String.replace swaps every occurrence of "{permissionId}" for the id as given, so id
        // "abc" yields "/permissions/authorizations/grants/abc". The template has one placeholder,
        // so exactly one substitution happens.
        val localVariableRequest: RequestConfig<kotlin.Any?> = RequestConfig(
            method = RequestMethod.DELETE,
            path = "/permissions/authorizations/grants/{permissionId}".replace("{permissionId}", permissionId.toString()),
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true
        )

        // The id reaches the server only inside the path; the body stays EmptyContent.
        val localVariableResponse = request(
            localVariableRequest,
            localVariableBody,
            localVariableAuthNames
        )

        // The body is decoded by type; a KType that cannot be built is left out
        val localVariableType: KType? = try {
            typeOf<PermissionsOperationResponse>()
        } catch (e: Throwable) {
            null
        }
        // Both delete methods decode to the same PermissionsOperationResponse model, so callers
        // handle either revoke result with one type.
        val localVariableProvider: BodyProvider<PermissionsOperationResponse> =
            TypedBodyProvider(TypeInfo(PermissionsOperationResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }


    /**
     * Revoking common permissions to access invoices within an entry/exit entity
     * @param permissionId Permission identifier
     * @return PermissionsOperationResponse
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsCommonGrantsPermissionIdDelete(permissionId: kotlin.String): HttpResponse<PermissionsOperationResponse> {
        // Same flow as the method above, but the id is put into
        // "/permissions/common/grants/{permissionId}".
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // toString() on a String returns the same text, so the id is inserted unchanged.
        val localVariableRequest: RequestConfig<kotlin.Any?> = RequestConfig(
            method = RequestMethod.DELETE,
            path = "/permissions/common/grants/{permissionId}".replace("{permissionId}", permissionId.toString()),
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true
        )

        val localVariableResponse = request(
            localVariableRequest,
            localVariableBody,
            localVariableAuthNames
        )

        // The body is decoded by type; a KType that cannot be built is left out
        val localVariableType: KType? = try {
            typeOf<PermissionsOperationResponse>()
        } catch (e: Throwable) {
            null
        }
        val localVariableProvider: BodyProvider<PermissionsOperationResponse> =
            TypedBodyProvider(TypeInfo(PermissionsOperationResponse::class, localVariableType))
        // Nothing in this method inspects the HTTP status; the wrapper is returned for whatever
        // reply request produces.
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

}
