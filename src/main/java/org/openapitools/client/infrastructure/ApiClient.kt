/*
 * HTTP base for the generated API classes. Every request form ends in send, which builds the URL,
 * query, headers and optional bearer token, and adds a body only for POST, PUT and PATCH. The json
 * flag decides only whether a JSON content type is set. The ktor client is created lazily on first
 * use, with content negotiation built from the Json given at construction.
 */
package org.openapitools.client.infrastructure

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.utils.EmptyContent
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.appendPathSegments
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import io.ktor.serialization.kotlinx.json.json
import io.ktor.util.reflect.TypeInfo
import kotlinx.serialization.json.Json

/**
 * Base of the generated API classes (ktor client). Paths are appended to baseUrl, query values
 * repeat per list element, JSON bodies go through kotlinx-serialization, and operations whose
 * authNames hold "Bearer" carry the token set with setBearerToken.
 */
open class ApiClient(
    private val baseUrl: String,
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null,
    private val json: Json = JSON_DEFAULT,
) {
    /**
     * Volatile, so a token set on one thread is seen by requests sent from another.
     */
    @Volatile private var bearerToken: String? = null

    /** Token sent as "Authorization: Bearer ..." on operations that name the Bearer scheme. */
    fun setBearerToken(token: String?) { bearerToken = token }

    /**
     * Created on the first request, so the engine and config lambda are applied then, not in the
     * constructor.
     */
    private val client: HttpClient by lazy {
        // The caller's config runs after JSON content negotiation is installed.
        val config: HttpClientConfig<*>.() -> Unit = {
            install(ContentNegotiation) { json(json) }
            httpClientConfig?.invoke(this)
        }
        if (httpClientEngine != null) HttpClient(httpClientEngine, config) else HttpClient(config)
    }

    /**
     * jsonRequest and request differ only in the json flag they pass to send.
     */
    protected suspend fun <T> jsonRequest(
        requestConfig: RequestConfig<T>,
        body: Any? = null,
        authNames: List<String>,
    ): io.ktor.client.statement.HttpResponse = send(requestConfig, body, authNames, json = true)

    protected suspend fun <T> request(
        requestConfig: RequestConfig<T>,
        body: Any? = null,
        authNames: List<String>,
    ): io.ktor.client.statement.HttpResponse = send(requestConfig, body, authNames, json = false)

    /** The jsonRequest<BodyType, ResponseType>(...) form some API classes use. */
    @Suppress("UNCHECKED_CAST")
    protected suspend fun <T, R : io.ktor.client.statement.HttpResponse> ApiClient.jsonRequest(
        requestConfig: RequestConfig<T>,
        body: Any? = null,
        authNames: List<String>,
    ): R = send(requestConfig, body, authNames, json = true) as R

    /** The request<BodyType, ResponseType>(...) form some API classes use. */
    @Suppress("UNCHECKED_CAST")
    protected suspend fun <T, R : io.ktor.client.statement.HttpResponse> ApiClient.request(
        requestConfig: RequestConfig<T>,
        body: Any? = null,
        authNames: List<String>,
    ): R = send(requestConfig, body, authNames, json = false) as R

    private suspend fun <T> send(
        config: RequestConfig<T>,
        body: Any?,
        authNames: List<String>,
        json: Boolean,
    ): io.ktor.client.statement.HttpResponse {
        // Read once into a local, so the header check and the header value use the same token even
        // if setBearerToken runs meanwhile.
        val token = bearerToken
        return client.request {
            url {
                takeFrom(baseUrl)
                // Leading slashes are dropped before splitting, so "/v2/items" adds the segments
                // "v2" and "items" after baseUrl's own path.
                appendPathSegments(config.path.trimStart('/').split('/'))
            }
            // Each value of a query entry becomes its own parameter: a two-element list gives
            // name=a&name=b, and an empty list adds nothing.
            config.query.forEach { (name, values) -> values.forEach { parameter(name, it) } }
            method = config.method.toKtor()
            config.headers.forEach { (name, value) -> header(name, value) }
            // When no token is set, a Bearer operation is sent without Authorization rather than
            // failing here.
            if ("Bearer" in authNames && token != null) header("Authorization", "Bearer $token")
            // GET, DELETE, HEAD and OPTIONS never carry a body, even when one is passed.
            if (config.method in BODY_METHODS) {
                when {
                    body == null || body is EmptyContent -> setBody(EmptyContent)
                    json -> { contentType(ContentType.Application.Json); setBody(body, TypeInfo(body::class)) }
                    else -> setBody(body, TypeInfo(body::class))
                }
            }
        }
    }

    /**
     * The when has no else branch, so a new RequestMethod value must be mapped here before this
     * compiles.
     */
    private fun RequestMethod.toKtor(): HttpMethod = when (this) {
        RequestMethod.GET -> HttpMethod.Get
        RequestMethod.DELETE -> HttpMethod.Delete
        RequestMethod.HEAD -> HttpMethod.Head
        RequestMethod.OPTIONS -> HttpMethod.Options
        RequestMethod.PATCH -> HttpMethod.Patch
        RequestMethod.POST -> HttpMethod.Post
        RequestMethod.PUT -> HttpMethod.Put
    }

    companion object {
        private val BODY_METHODS = setOf(RequestMethod.POST, RequestMethod.PUT, RequestMethod.PATCH)

        /** Lenient reader for KSeF answers: unknown keys ignored, absent nulls omitted. */
        val JSON_DEFAULT: Json = Json {
            // Fields the server adds are skipped instead of failing the decode.
            ignoreUnknownKeys = true
            // Null properties are left out when encoding, and missing nullable fields decode as
            // null.
            explicitNulls = false
            // Accepts relaxed JSON such as unquoted string values.
            isLenient = true
            serializersModule = KsefSerializersModule
        }
    }
}
