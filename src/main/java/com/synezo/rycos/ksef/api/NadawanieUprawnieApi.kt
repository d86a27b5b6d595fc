/*
 * Sends permission-grant requests to a remote REST service and returns the typed replies. Each of
 * the seven suspend methods does the same steps in the same order. It takes a nullable request
 * model as the JSON body, builds a POST RequestConfig for its own fixed path with empty query and
 * header maps and authentication required, and passes them to the inherited jsonRequest. It then
 * wraps the raw result in an HttpResponse whose TypedBodyProvider decodes the body as
 * PermissionsOperationResponse. The methods share no state with each other beyond the ApiClient
 * base.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.EntityAuthorizationPermissionsGrantRequest
import com.synezo.rycos.ksef.model.EntityPermissionsGrantRequest
import com.synezo.rycos.ksef.model.EuEntityAdministrationPermissionsGrantRequest
import com.synezo.rycos.ksef.model.EuEntityPermissionsGrantRequest
import com.synezo.rycos.ksef.model.IndirectPermissionsGrantRequest
import com.synezo.rycos.ksef.model.PermissionsOperationResponse
import com.synezo.rycos.ksef.model.PersonPermissionsGrantRequest
import com.synezo.rycos.ksef.model.SubunitPermissionsGrantRequest

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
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
 * The base URL, optional engine and optional client configuration go to ApiClient unchanged, and
 * this class adds no fields. Every endpoint path below is relative, so it is joined to whatever
 * baseUrl the caller passes. A client built for another host sends all seven grant calls there.
 */
class NadawanieUprawnieApi(baseUrl: String = "https://api.ksef.mf.gov.pl/v2", httpClientEngine: HttpClientEngine? = null, httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null ) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {

    /**
     * Wysyła żądanie nadania uprawnień na POST /permissions/authorizations/grants.
     * @param entityAuthorizationPermissionsGrantRequest treść żądania (optional)
     * @return odpowiedź z wynikiem operacji na uprawnieniach
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun permissionsAuthorizationsGrantsPost(entityAuthorizationPermissionsGrantRequest: EntityAuthorizationPermissionsGrantRequest?) : HttpResponse<PermissionsOperationResponse>  {
        // Every method here asks for the single scheme name "Bearer" and pairs it with
        // requiresAuthentication = true in its RequestConfig. Changing one method's list makes
        // that endpoint differ from the other six.
        val localVariableAuthNames = listOf<String>("Bearer")

        // The argument is forwarded exactly as received, with no validation, defaulting or copying
        // in this method. A null caller value reaches jsonRequest as null, and whatever the base
        // client does with a null JSON body decides what is sent.
        val localVariableBody = entityAuthorizationPermissionsGrantRequest
        // The query and header maps are created fresh on every call, so anything added to them
        // affects only this one request. They stay empty because this endpoint takes no query
        // parameters or extra headers.
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The type argument is Any? because the body is not stored in the config but passed to
        // jsonRequest separately. The method and path are fixed for this function and do not
        // depend on the argument.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.POST,
            "/permissions/authorizations/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // The call suspends until jsonRequest completes. Nothing here catches exceptions, so any
        // failure thrown while sending propagates to the caller unchanged.
        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        // the reified type is optional; without it the body is decoded by class only
        val localVariableType: KType? = try { typeOf<PermissionsOperationResponse>() } catch (e: Throwable) { null }
        // The TypeInfo pairs the class with the KType from the line above, which may be null. The
        // provider is what the returned HttpResponse uses to turn the raw body into a
        // PermissionsOperationResponse.
        val localVariableProvider: BodyProvider<PermissionsOperationResponse> = TypedBodyProvider(TypeInfo(PermissionsOperationResponse::class, localVariableType))
        // This method does no status check and reads no body itself. It returns the raw response
        // together with its decoder, and the caller decides when and whether to decode.
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Wysyła żądanie nadania uprawnień na POST /permissions/entities/grants.
     * @param entityPermissionsGrantRequest treść żądania (optional)
     * @return odpowiedź z wynikiem operacji na uprawnieniach
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun permissionsEntitiesGrantsPost(entityPermissionsGrantRequest: EntityPermissionsGrantRequest?) : HttpResponse<PermissionsOperationResponse>  {
        // Same sequence as permissionsAuthorizationsGrantsPost: Bearer auth names, body forwarded
        // as is, empty per-call maps, then the typed wrapper. Only the body type and the path
        // differ.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = entityPermissionsGrantRequest
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The path is the entities grant endpoint. A body of the wrong model type is ruled out at
        // compile time by the parameter type, not checked at runtime.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.POST,
            "/permissions/entities/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        // The fallback to a null KType works here exactly as in the first method.
        val localVariableType: KType? = try { typeOf<PermissionsOperationResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<PermissionsOperationResponse> = TypedBodyProvider(TypeInfo(PermissionsOperationResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Wysyła żądanie nadania uprawnień na POST /permissions/eu-entities/administration/grants.
     * @param euEntityAdministrationPermissionsGrantRequest treść żądania (optional)
     * @return odpowiedź z wynikiem operacji na uprawnieniach
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun permissionsEuEntitiesAdministrationGrantsPost(euEntityAdministrationPermissionsGrantRequest: EuEntityAdministrationPermissionsGrantRequest?) : HttpResponse<PermissionsOperationResponse>  {
        // Like every method in this class, it requests the Bearer scheme for an authenticated
        // POST.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = euEntityAdministrationPermissionsGrantRequest
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // This administration path is a separate endpoint nested under eu-entities. It is not the
        // same as the path used by permissionsEuEntitiesGrantsPost, so mixing up the two methods
        // sends the grant to a different resource.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.POST,
            "/permissions/eu-entities/administration/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // The nullable EuEntityAdministrationPermissionsGrantRequest is passed through unchanged,
        // as in the other methods.
        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        val localVariableType: KType? = try { typeOf<PermissionsOperationResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<PermissionsOperationResponse> = TypedBodyProvider(TypeInfo(PermissionsOperationResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Wysyła żądanie nadania uprawnień na POST /permissions/eu-entities/grants.
     * @param euEntityPermissionsGrantRequest treść żądania (optional)
     * @return odpowiedź z wynikiem operacji na uprawnieniach
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun permissionsEuEntitiesGrantsPost(euEntityPermissionsGrantRequest: EuEntityPermissionsGrantRequest?) : HttpResponse<PermissionsOperationResponse>  {
        // The steps match the other grant methods; only the body type and the path below change.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = euEntityPermissionsGrantRequest
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // This is the plain eu-entities grant path, a sibling of the administration path used by
        // the method above.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.POST,
            "/permissions/eu-entities/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        // The decoding target is the same PermissionsOperationResponse used by all seven methods,
        // so every reply is read with one model.
        val localVariableType: KType? = try { typeOf<PermissionsOperationResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<PermissionsOperationResponse> = TypedBodyProvider(TypeInfo(PermissionsOperationResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Wysyła żądanie nadania uprawnień na POST /permissions/indirect/grants.
     * @param indirectPermissionsGrantRequest treść żądania (optional)
     * @return odpowiedź z wynikiem operacji na uprawnieniach
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun permissionsIndirectGrantsPost(indirectPermissionsGrantRequest: IndirectPermissionsGrantRequest?) : HttpResponse<PermissionsOperationResponse>  {
        // This method also requires authentication, with the same Bearer scheme name.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = indirectPermissionsGrantRequest
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The path for indirect grants. The body is an IndirectPermissionsGrantRequest, and the
        // reply type is the same as the others.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.POST,
            "/permissions/indirect/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        val localVariableType: KType? = try { typeOf<PermissionsOperationResponse>() } catch (e: Throwable) { null }
        // The provider is built the same way as in every method, from the class plus an optional
        // KType.
        val localVariableProvider: BodyProvider<PermissionsOperationResponse> = TypedBodyProvider(TypeInfo(PermissionsOperationResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Wysyła żądanie nadania uprawnień na POST /permissions/persons/grants.
     * @param personPermissionsGrantRequest treść żądania (optional)
     * @return odpowiedź z wynikiem operacji na uprawnieniach
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun permissionsPersonsGrantsPost(personPermissionsGrantRequest: PersonPermissionsGrantRequest?) : HttpResponse<PermissionsOperationResponse>  {
        // The persons grant endpoint follows the same build-send-wrap order as the rest.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = personPermissionsGrantRequest
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The path for person grants. As elsewhere, the query and header maps built just above
        // stay empty.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.POST,
            "/permissions/persons/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // The body argument may be null and is not replaced with a default before sending.
        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        val localVariableType: KType? = try { typeOf<PermissionsOperationResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<PermissionsOperationResponse> = TypedBodyProvider(TypeInfo(PermissionsOperationResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * Wysyła żądanie nadania uprawnień na POST /permissions/subunits/grants.
     * @param subunitPermissionsGrantRequest treść żądania (optional)
     * @return odpowiedź z wynikiem operacji na uprawnieniach
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun permissionsSubunitsGrantsPost(subunitPermissionsGrantRequest: SubunitPermissionsGrantRequest?) : HttpResponse<PermissionsOperationResponse>  {
        // This is the last of the seven methods, and its body has the same structure as the first.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = subunitPermissionsGrantRequest
        val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The path for subunit grants. Any change to the shared steps has to be made in each of
        // the seven methods separately, because none of them delegates to a common helper.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.POST,
            "/permissions/subunits/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )
        val localVariableType: KType? = try { typeOf<PermissionsOperationResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<PermissionsOperationResponse> = TypedBodyProvider(TypeInfo(PermissionsOperationResponse::class, localVariableType))
        // As with every method, the caller gets the wrapped response back without any status check
        // or decoding done here.
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

}
