/*
 * Queries the Peppol provider list with an unauthenticated GET, passing optional paging values as
 * query parameters. The request is assembled as a RequestConfig and sent with no body through the
 * inherited ApiClient.request. The raw reply is then handed to HttpResponse together with a
 * TypedBodyProvider built for QueryPeppolProvidersResponse. Beyond what ApiClient holds from the
 * constructor, nothing is kept between calls.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.QueryPeppolProvidersResponse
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

open class UsugiPeppolApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {

    /**
     * GET /peppol/query
     * Queries the Peppol providers.
     * @param pageOffset  (optional)
     * @param pageSize  (optional)
     * @return [QueryPeppolProvidersResponse]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun peppolQueryGet(pageOffset: kotlin.Int?, pageSize: kotlin.Int?) : HttpResponse<QueryPeppolProvidersResponse> {
        // No scheme names are listed, which matches requiresAuthentication = false in the config
        // below.
        val localVariableAuthNames = listOf<String>()

        // A GET carries no payload, so the body is EmptyContent and the plain request call is used
        // instead of jsonRequest.
        val localVariableBody = EmptyContent

        val localVariableQuery = mutableMapOf<String, List<String>>()
            .apply {
                // A null argument leaves its key out entirely, and each present value becomes a
                // one-element list of its decimal text; for example pageOffset = 2 with pageSize =
                // null gives only pageOffset -> ["2"].
                if (pageOffset != null) {
                    put("pageOffset", listOf("$pageOffset"))
                }
                if (pageSize != null) {
                    put("pageSize", listOf("$pageSize"))
                }
            }
        val localVariableHeaders = mutableMapOf<String, String>()
        
        val localVariableConfig = RequestConfig<Any?>(
            RequestMethod.GET,
            "/peppol/query",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = false,
        )

        val response = request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        // the full type is optional; fall back to the class alone when it can't be built
        val type: KType? = try {
            typeOf<QueryPeppolProvidersResponse>()
        } catch (e: Throwable) {
            null
        }
        // TypeInfo pairs the class with the KType, which may be null after the fallback above.
        val provider: BodyProvider<QueryPeppolProvidersResponse> =
            TypedBodyProvider(TypeInfo(QueryPeppolProvidersResponse::class, type))
        return HttpResponse(response, provider)
    }

}
