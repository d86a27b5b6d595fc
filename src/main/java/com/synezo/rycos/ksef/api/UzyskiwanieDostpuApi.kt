/*
 * Wraps the authentication endpoints of a REST service as suspend calls over the shared ApiClient.
 * Each call builds a RequestConfig from a fixed path, an empty header map and a query map. It
 * passes that config, a body and a list of auth scheme names to the base class's request or
 * jsonRequest, then turns the raw ktor response into a typed HttpResponse through the private
 * toTypedResponse extension. The calls that start authentication pass no scheme names and set
 * requiresAuthentication to false. Status, redeem and refresh pass "Bearer" and set it to true.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.AuthenticationChallengeResponse
import com.synezo.rycos.ksef.model.AuthenticationInitResponse
import com.synezo.rycos.ksef.model.AuthenticationOperationStatusResponse
import com.synezo.rycos.ksef.model.AuthenticationTokenRefreshResponse
import com.synezo.rycos.ksef.model.AuthenticationTokensResponse
import com.synezo.rycos.ksef.model.InitTokenAuthenticationRequest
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
 * The constructor arguments go unchanged to ApiClient, and only baseUrl has a non-null default.
 * Both the class and every call are open, so a subclass can override any of them.
 */
open class UzyskiwanieDostpuApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {
    /**
     * POST /auth/challenge
     * Wysyła żądanie wygenerowania wyzwania uwierzytelnienia.
     * @return [AuthenticationChallengeResponse]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun authChallengePost() : HttpResponse<AuthenticationChallengeResponse> {
        val localVariableAuthNames = listOf<String>()
        // EmptyContent is ktor's empty body object, so this POST carries no payload.
        val localVariableBody = EmptyContent

        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariableConfig = RequestConfig<Any?>(
            method = RequestMethod.POST,
            path = "/auth/challenge",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = false,
        )

        // The plain request is used because there is no JSON body. The reified type for
        // toTypedResponse is inferred from the declared return type.
        return request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        ).toTypedResponse()
    }

    /**
     * POST /auth/ksef-token sends the given InitTokenAuthenticationRequest as a JSON body with no
     * auth scheme names. It gets back the same AuthenticationInitResponse type as the XAdES call.
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun authKsefTokenPost(
        initTokenAuthenticationRequest: InitTokenAuthenticationRequest
    ) : HttpResponse<AuthenticationInitResponse> {
        val localVariableAuthNames = listOf<String>()
        val localVariableBody = initTokenAuthenticationRequest

        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariableConfig = RequestConfig<Any?>(
            method = RequestMethod.POST,
            path = "/auth/ksef-token",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = false,
        )

        return jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        ).toTypedResponse()
    }

    /**
     * GET /auth/{referenceNumber}
     * Zwraca status operacji uwierzytelniania.
     * @param referenceNumber Numer referencyjny operacji uwierzytelnienia
     * @return [AuthenticationOperationStatusResponse]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun authReferenceNumberGet(referenceNumber : String) : HttpResponse<AuthenticationOperationStatusResponse> {
        // "Bearer" names the scheme that ApiClient is asked to apply. It is paired with
        // requiresAuthentication = true below.
        val localVariableAuthNames = listOf("Bearer")
        val localVariableBody = EmptyContent

        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        // The placeholder is swapped for referenceNumber exactly as given. For example, "ABC-1"
        // yields "/auth/ABC-1", so the caller controls any characters that reach the path.
        val localVariableConfig = RequestConfig<Any?>(
            method = RequestMethod.GET,
            path = "/auth/{referenceNumber}".replace("{" + "referenceNumber" + "}", "$referenceNumber"),
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        return request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        ).toTypedResponse()
    }

    /**
     * POST /auth/token/redeem
     * Zwraca tokeny dostępu po uwierzytelnieniu.
     * @return [AuthenticationTokensResponse]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun authTokenRedeemPost() : HttpResponse<AuthenticationTokensResponse> {
        val localVariableAuthNames = listOf("Bearer")
        // The redeem call sends no body, so the request depends only on the Bearer credential that
        // ApiClient applies.
        val localVariableBody = EmptyContent

        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariableConfig = RequestConfig<Any?>(
            method = RequestMethod.POST,
            path = "/auth/token/redeem",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        return request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        ).toTypedResponse()
    }

    /**
     * POST /auth/token/refresh
     * Generuje nowy token dostępu.
     * @return [AuthenticationTokenRefreshResponse]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun authTokenRefreshPost() : HttpResponse<AuthenticationTokenRefreshResponse> {
        // Refresh follows the same Bearer pattern as redeem. Only the path and the response type
        // differ.
        val localVariableAuthNames = listOf("Bearer")
        val localVariableBody = EmptyContent

        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariableConfig = RequestConfig<Any?>(
            method = RequestMethod.POST,
            path = "/auth/token/refresh",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        return request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        ).toTypedResponse()
    }

    /**
     * POST /auth/xades-signature
     * Wysyła żądanie uwierzytelnienia przy użyciu podpisu XAdES.
     * @param body
     * @param verifyCertificateChain  (optional)
     * @return [AuthenticationInitResponse]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun authXadesSignaturePost(body: String, verifyCertificateChain: kotlin.Boolean?) : HttpResponse<AuthenticationInitResponse> {
        val localVariableAuthNames = listOf<String>()
        // The body is a raw String handed to jsonRequest as is, and no model object wraps it.
        val localVariableBody = body

        val localVariableQuery = mutableMapOf<String, List<String>>()
            .apply {
                // The parameter is put only when the flag is non-null. true becomes "true" via
                // toString, while null leaves verifyCertificateChain out of the URL entirely.
                if (verifyCertificateChain != null) {
                    put("verifyCertificateChain", listOf(verifyCertificateChain.toString()))
                }
            }
        val localVariableHeaders = mutableMapOf<String, String>()
        val localVariableConfig = RequestConfig<Any?>(
            method = RequestMethod.POST,
            path = "/auth/xades-signature",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = false,
        )

        return jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        ).toTypedResponse()
    }

    // Wraps the raw ktor response with a body provider for the reified type; the KType is left null if it can't be built.
    private inline fun <reified T : Any> io.ktor.client.statement.HttpResponse.toTypedResponse(): HttpResponse<T> {
        // typeOf can fail at runtime, and catching Throwable keeps that failure from escaping the
        // call.
        val type: KType? = try {
            typeOf<T>()
        } catch (e: Throwable) {
            null
        }
        // TypeInfo pairs the KClass with the KType so that generic arguments can be kept. With a
        // null KType, only the class is carried.
        val provider: BodyProvider<T> = TypedBodyProvider(TypeInfo(T::class, type))
        // The typed wrapper holds both the original ktor response and the provider for its body.
        return HttpResponse(this, provider)
    }
}
