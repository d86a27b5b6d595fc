/*
 * Reads the limits that apply to the caller through three authenticated GET calls, each returning
 * a typed response. Every method follows the same sequence: it builds a RequestConfig with no
 * query parameters, headers or body, and passes it to the inherited request function with the
 * "Bearer" auth name. It then pairs the raw reply with a body provider keyed to the expected model
 * class. The calls share no state beyond what the ApiClient base holds, and they need no
 * particular order.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.EffectiveApiRateLimits
import com.synezo.rycos.ksef.model.EffectiveContextLimits
import com.synezo.rycos.ksef.model.EffectiveSubjectLimits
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
 * baseUrl, the engine and the config are passed unchanged to the ApiClient base, which receives
 * only the relative paths used below.
 */
open class LimityIOgraniczeniaApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null,
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {

    /**
     * Obtaining API limits applicable to the current context
     * @return EffectiveContextLimits
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun limitsContextGet(): HttpResponse<EffectiveContextLimits> {
        // The single auth name "Bearer" is passed to request together with requiresAuthentication
        // = true, marking this call as needing that authentication.
        val localVariableAuthNames = listOf<String>("Bearer")

        // A GET carries no payload, so the body is Ktor's EmptyContent rather than a model object.
        val localVariableBody = EmptyContent
        // The query and header maps start empty and stay empty, since nothing is added to them
        // before the request is sent.
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        val localVariableRequest: RequestConfig<kotlin.Any?> = RequestConfig(
            method = RequestMethod.GET,
            path = "/limits/context",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true
        )

        // The call suspends until the HTTP exchange completes; its result is the raw response,
        // which is not yet an EffectiveContextLimits.
        val localVariableResponse = request(
            localVariableRequest,
            localVariableBody,
            localVariableAuthNames
        )

        // The body is decoded by type; a KType that cannot be built is left out
        val localVariableType: KType? = try {
            typeOf<EffectiveContextLimits>()
        } catch (e: Throwable) {
            null
        }
        // TypeInfo keeps the KClass even when the KType above is null, so the provider still knows
        // the target class.
        val localVariableProvider: BodyProvider<EffectiveContextLimits> =
            TypedBodyProvider(TypeInfo(EffectiveContextLimits::class, localVariableType))
        // The wrapper holds both the raw response and the provider, so callers get the parsed
        // limits through it and not from this method directly.
        return HttpResponse(localVariableResponse, localVariableProvider)
    }


    /**
     * Obtaining API limits applicable to the current taxpayer.
     * @return EffectiveSubjectLimits
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun limitsSubjectGet(): HttpResponse<EffectiveSubjectLimits> {
        // Same flow as limitsContextGet, differing only in the "/limits/subject" path and the
        // EffectiveSubjectLimits model.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        val localVariableRequest: RequestConfig<kotlin.Any?> = RequestConfig(
            method = RequestMethod.GET,
            path = "/limits/subject",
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
            typeOf<EffectiveSubjectLimits>()
        } catch (e: Throwable) {
            null
        }
        val localVariableProvider: BodyProvider<EffectiveSubjectLimits> =
            TypedBodyProvider(TypeInfo(EffectiveSubjectLimits::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }


    /**
     * Obtaining limits on the number of requests
     * @return EffectiveApiRateLimits
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun rateLimitsGet(): HttpResponse<EffectiveApiRateLimits> {
        // Same flow again, with the "/rate-limits" path, which unlike the other two is not under
        // "/limits", and the EffectiveApiRateLimits model.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = EmptyContent
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        val localVariableRequest: RequestConfig<kotlin.Any?> = RequestConfig(
            method = RequestMethod.GET,
            path = "/rate-limits",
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
            typeOf<EffectiveApiRateLimits>()
        } catch (e: Throwable) {
            null
        }
        val localVariableProvider: BodyProvider<EffectiveApiRateLimits> =
            TypedBodyProvider(TypeInfo(EffectiveApiRateLimits::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

}
