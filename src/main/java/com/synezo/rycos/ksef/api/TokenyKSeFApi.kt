/*
 * Exposes the token endpoints of a remote REST service as suspend methods on an ApiClient
 * subclass: list tokens, generate one, revoke one and read one's status. Each method fills a query
 * map and a header map, builds a RequestConfig with the HTTP method, a path relative to the base
 * URL and requiresAuthentication set, and hands it to ApiClient with the "Bearer" auth name. The
 * raw reply is wrapped in HttpResponse together with type info for the expected body. The calls
 * share no state beyond the inherited client, and none must precede another.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.AuthenticationTokenStatus
import com.synezo.rycos.ksef.model.GenerateTokenRequest
import com.synezo.rycos.ksef.model.GenerateTokenResponse
import com.synezo.rycos.ksef.model.QueryTokensResponse
import com.synezo.rycos.ksef.model.TokenAuthorIdentifierType
import com.synezo.rycos.ksef.model.TokenStatusResponse

import io.ktor.client.utils.EmptyContent
import io.ktor.util.reflect.typeInfo

import org.openapitools.client.infrastructure.ApiClient
import org.openapitools.client.infrastructure.HttpResponse
import org.openapitools.client.infrastructure.RequestConfig
import org.openapitools.client.infrastructure.RequestMethod
import org.openapitools.client.infrastructure.TypedBodyProvider
import org.openapitools.client.infrastructure.toMultiValue

/**
 * Passes the base URL, the optional engine and the optional client configuration unchanged to
 * ApiClient; every path below is appended to that base URL.
 */
open class TokenyKSeFApi(
    baseUrl: kotlin.String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: io.ktor.client.engine.HttpClientEngine? = null,
    httpClientConfig: ((io.ktor.client.HttpClientConfig<*>) -> kotlin.Unit)? = null,
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {
    /**
    * Pobierz listę tokenów KSeF
    * @param status Statusy tokenów  (optional)
    * @param description Tekst do wyszukania w opisie po którym ma być filtrowana lista wszystkich tokenów. (optional)
    * @param authorIdentifier Identyfikator osoby która utworzyła token. (optional)
    * @param authorIdentifierType Typ identyfikatora autora tokena. (optional)
    * @param pageSize Liczba elementów strony wyników  (optional)
    * @param xContinuationToken Token strony wyników  (optional)
    * @return QueryTokensResponse
    */
    @Suppress("UNCHECKED_CAST")
    open suspend fun tokensGet(status: kotlin.collections.List<AuthenticationTokenStatus>?, description: kotlin.String?, authorIdentifier: kotlin.String?, authorIdentifierType: TokenAuthorIdentifierType?, pageSize: kotlin.Int?, xContinuationToken: kotlin.String?) : HttpResponse<QueryTokensResponse>  {
        // Names the auth scheme that ApiClient should apply; it goes together with
        // requiresAuthentication = true in the config.
        val localVariableAuthNames = listOf("Bearer")
        // A GET sends no payload, so the body is the empty Ktor content rather than null.
        val localVariableBody = EmptyContent
        val localVariableQuery = mutableMapOf<kotlin.String, kotlin.collections.List<kotlin.String>>()
                    // Only filters that are not null become query parameters, so an omitted filter
                    // is left out of the URL instead of being sent empty.
                    if (status != null){
                        // The OpenAPI "multi" collection format repeats the parameter once per
                        // value, so two statuses A and B give status=A&status=B.
                        localVariableQuery["status"] = toMultiValue(status, "multi")
                    }
                    if (description != null){
                        localVariableQuery["description"] = listOf(description.toString())
                    }
                    if (authorIdentifier != null){
                        localVariableQuery["authorIdentifier"] = listOf(authorIdentifier.toString())
                    }
                    if (authorIdentifierType != null){
                        localVariableQuery["authorIdentifierType"] = listOf(authorIdentifierType.toString())
                    }
                    if (pageSize != null){
                        // Sent as decimal text, so a page size of 20 becomes pageSize=20.
                        localVariableQuery["pageSize"] = listOf(pageSize.toString())
                    }
        val localVariableHeaders = mutableMapOf<kotlin.String, kotlin.String>()
                    // The page token travels in the x-continuation-token header, not in the query;
                    // when it is null the header is absent, which asks for the first page.
                    if (xContinuationToken != null ) { localVariableHeaders["x-continuation-token"] = xContinuationToken.toString() }
            val localVariableConfig = RequestConfig<kotlin.Any?>(
        RequestMethod.GET,     
        "/tokens",
            query = localVariableQuery,
        headers = localVariableHeaders,
        requiresAuthentication = true
        )
        val localVariableResponse = request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // Pairs the raw response with runtime type info, so its body can be decoded as
        // QueryTokensResponse without casts at the call site.
        return HttpResponse(localVariableResponse, TypedBodyProvider<QueryTokensResponse>(typeInfo<QueryTokensResponse>()))
    }


    /**
    * Wygeneruj token
    * Generuje token dla wskazanych uprawnień.
    * @param generateTokenRequest  (optional)
    * @return GenerateTokenResponse
    */
    @Suppress("UNCHECKED_CAST")
    open suspend fun tokensPost(generateTokenRequest: GenerateTokenRequest?) : HttpResponse<GenerateTokenResponse>  {
        val localVariableAuthNames = listOf("Bearer")
        val localVariableQuery = mutableMapOf<kotlin.String, kotlin.collections.List<kotlin.String>>()
        val localVariableHeaders = mutableMapOf<kotlin.String, kotlin.String>()
            val localVariableConfig = RequestConfig<kotlin.Any?>(
        RequestMethod.POST,     
        "/tokens",
        query = localVariableQuery,
        headers = localVariableHeaders,
        requiresAuthentication = true
        )
        // Unlike the other methods, this goes through jsonRequest, which sends the request object
        // as a JSON body; a null generateTokenRequest is passed on unchanged.
        val localVariableResponse = jsonRequest(
            localVariableConfig,
            generateTokenRequest,
            localVariableAuthNames
        )
        return HttpResponse(localVariableResponse, TypedBodyProvider<GenerateTokenResponse>(typeInfo<GenerateTokenResponse>()))
    }


    /**
    * Unieważnij wygenerowany token
    * @param referenceNumber Numer referencyjny tokena.  
    * @return Unit
    */
    @Suppress("UNCHECKED_CAST")
    open suspend fun tokensReferenceNumberDelete(referenceNumber: kotlin.String) : HttpResponse<Unit>  {
        val localVariableAuthNames = listOf("Bearer")
        val localVariableBody = EmptyContent
        val localVariableQuery = mutableMapOf<kotlin.String, kotlin.collections.List<kotlin.String>>()
        val localVariableHeaders = mutableMapOf<kotlin.String, kotlin.String>()
         // The {referenceNumber} placeholder is filled by plain string replacement with the value
         // as given, so "ABC-1" yields the path "/tokens/ABC-1".
         val localVariableConfig = RequestConfig<kotlin.Any?>(
        RequestMethod.DELETE,
            "/tokens/{referenceNumber}".replace("{"+"referenceNumber"+"}", "$referenceNumber"),
        query = localVariableQuery,
        headers = localVariableHeaders,
        requiresAuthentication = true
        )
        val localVariableResponse = request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // The Unit type means no body content is read from a successful revoke; callers check the
        // status through the HttpResponse wrapper.
        return HttpResponse(localVariableResponse, TypedBodyProvider<Unit>(typeInfo<Unit>()))
    }


    /**
    * Pobierz status tokena KSeF
    * Zwraca status tokena KSeF. 
    * @param referenceNumber Numer referencyjny tokena.  
    * @return TokenStatusResponse
    */
    @Suppress("UNCHECKED_CAST")
    open suspend fun tokensReferenceNumberGet(referenceNumber: kotlin.String) : HttpResponse<TokenStatusResponse>  {
        val localVariableAuthNames = listOf("Bearer")
        val localVariableBody = EmptyContent
        val localVariableQuery = mutableMapOf<kotlin.String, kotlin.collections.List<kotlin.String>>()
        val localVariableHeaders = mutableMapOf<kotlin.String, kotlin.String>()
         // Same path and placeholder filling as the revoke call; only the GET method differs, so
         // both must change together if the path does.
         val localVariableConfig = RequestConfig<kotlin.Any?>(
        RequestMethod.GET,
            "/tokens/{referenceNumber}".replace("{"+"referenceNumber"+"}", "$referenceNumber"),
        query = localVariableQuery,
        headers = localVariableHeaders,
        requiresAuthentication = true
        )
        val localVariableResponse = request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // Decodes the reply body as TokenStatusResponse using the captured type info.
        return HttpResponse(localVariableResponse, TypedBodyProvider<TokenStatusResponse>(typeInfo<TokenStatusResponse>()))
    }

}
