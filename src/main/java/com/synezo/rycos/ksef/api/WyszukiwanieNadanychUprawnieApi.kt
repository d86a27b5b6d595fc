/*
 * Exposes eight permission and role query endpoints of a remote REST API as suspend functions on
 * one ApiClient subclass. Every function follows the same path: it puts the optional paging values
 * into a query map, builds a RequestConfig with a fixed HTTP method and relative path that
 * requires authentication under the Bearer scheme, sends it through an inherited ApiClient helper,
 * and wraps the raw Ktor response with type information for its response model. Seven functions
 * POST a request model through jsonRequest. The entity roles lookup is a GET with an empty body
 * sent through request. The class adds no fields of its own, so any state shared between calls
 * lives in ApiClient.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.EntityAuthorizationPermissionsQueryRequest
import com.synezo.rycos.ksef.model.EntityPermissionsQueryRequest
import com.synezo.rycos.ksef.model.EuEntityPermissionsQueryRequest
import com.synezo.rycos.ksef.model.PersonPermissionsQueryRequest
import com.synezo.rycos.ksef.model.PersonalPermissionsQueryRequest
import com.synezo.rycos.ksef.model.QueryEntityAuthorizationPermissionsResponse
import com.synezo.rycos.ksef.model.QueryEntityPermissionsResponse
import com.synezo.rycos.ksef.model.QueryEntityRolesResponse
import com.synezo.rycos.ksef.model.QueryEuEntityPermissionsResponse
import com.synezo.rycos.ksef.model.QueryPersonPermissionsResponse
import com.synezo.rycos.ksef.model.QueryPersonalPermissionsResponse
import com.synezo.rycos.ksef.model.QuerySubordinateEntityRolesResponse
import com.synezo.rycos.ksef.model.QuerySubunitPermissionsResponse
import com.synezo.rycos.ksef.model.SubordinateEntityRolesQueryRequest
import com.synezo.rycos.ksef.model.SubunitPermissionsQueryRequest

import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.util.reflect.TypeInfo

import kotlin.reflect.typeOf

import org.openapitools.client.infrastructure.ApiClient
import org.openapitools.client.infrastructure.HttpResponse
import org.openapitools.client.infrastructure.RequestConfig
import org.openapitools.client.infrastructure.RequestMethod
import org.openapitools.client.infrastructure.TypedBodyProvider

/**
 * The class and every function are open, so a subclass can override a single endpoint, for example
 * to stub one call in a test, while inheriting the rest unchanged.
 */
open class WyszukiwanieNadanychUprawnieApi : ApiClient {

    /**
     * This is the only constructor, and it forwards all three arguments to ApiClient unchanged.
     * The paths below carry no host or version prefix, so both come only from baseUrl. Null engine
     * or config values are passed on as null for ApiClient to handle.
     */
    constructor(
        baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
        httpClientEngine: HttpClientEngine? = null,
        httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null
    ) : super(baseUrl = baseUrl, httpClientEngine = httpClientEngine, httpClientConfig = httpClientConfig)

    /**
     * Queries entity authorization permission grants.
     *
     * @param pageOffset  (optional)
     * @param pageSize  (optional)
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsQueryAuthorizationsGrantsPost(pageOffset: kotlin.Int?, pageSize: kotlin.Int?, entityAuthorizationPermissionsQueryRequest: EntityAuthorizationPermissionsQueryRequest?) : HttpResponse<QueryEntityAuthorizationPermissionsResponse?> {

        // Names the security scheme handed to jsonRequest. It pairs with requiresAuthentication =
        // true in the config below, and every function in this class uses the same pair.
        val localVariableAuthNames = listOf<String>("Bearer")

        // The request model is passed on exactly as given, and this function does not check it. A
        // null argument reaches jsonRequest as null.
        val localVariableBody = entityAuthorizationPermissionsQueryRequest

        // Builds the query map from the paging values. Each entry holds a one-element list because
        // the map type allows repeated parameters. Example: pageOffset = 2 and pageSize = 50 give
        // {pageOffset=[2], pageSize=[50]}, and two nulls give an empty map.
        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
            .apply {
                // A null value leaves the key out entirely instead of sending it empty. The string
                // template turns the Int into its decimal text, so a zero or negative value is
                // sent as is, with no range check.
                if (pageOffset != null) {
                    put("pageOffset", listOf("$pageOffset"))
                }
                if (pageSize != null) {
                    put("pageSize", listOf("$pageSize"))
                }
            }
        // No per-call headers are added, and the map stays empty.
        val localVariableHeaders = mutableMapOf<String, String>()

        // Bundles the method, relative path, query and headers. The Any? type argument matches the
        // untyped body that is passed alongside it.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            method = RequestMethod.POST,
            path = "/permissions/query/authorizations/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // Sends the call and yields the raw Ktor response. The body is not decoded at this point.
        val response = jsonRequest<kotlin.Any?, io.ktor.client.statement.HttpResponse>(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )

        // Pairs the raw response with a TypedBodyProvider so its body can later be read as
        // QueryEntityAuthorizationPermissionsResponse. If typeOf throws, the catch sets kotlinType
        // to null, and only the KClass then describes the expected type.
        return HttpResponse(response, TypedBodyProvider(typeInfo = TypeInfo(type = QueryEntityAuthorizationPermissionsResponse::class, kotlinType = try { typeOf<QueryEntityAuthorizationPermissionsResponse>() } catch (e: Throwable) { null })))
    }

    /**
     * Queries entity permission grants.
     *
     * @param pageOffset  (optional)
     * @param pageSize  (optional)
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsQueryEntitiesGrantsPost(pageOffset: kotlin.Int?, pageSize: kotlin.Int?, entityPermissionsQueryRequest: EntityPermissionsQueryRequest?) : HttpResponse<QueryEntityPermissionsResponse?> {

        // Follows the same steps as the authorization grants query. Only the request model, path
        // and response type differ.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = entityPermissionsQueryRequest

        // The paging rules match the other functions: null values are omitted, and others are sent
        // as decimal text, e.g. pageSize = 10 gives {pageSize=[10]}.
        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
            .apply {
                if (pageOffset != null) {
                    put("pageOffset", listOf("$pageOffset"))
                }
                if (pageSize != null) {
                    put("pageSize", listOf("$pageSize"))
                }
            }
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariableConfig = RequestConfig<kotlin.Any?>(
            method = RequestMethod.POST,
            path = "/permissions/query/entities/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // The EntityPermissionsQueryRequest goes through jsonRequest, like every POST in this
        // class.
        val response = jsonRequest<kotlin.Any?, io.ktor.client.statement.HttpResponse>(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )

        // If typeOf fails, the fallback is the same null kotlinType used throughout this class.
        return HttpResponse(response, TypedBodyProvider(typeInfo = TypeInfo(type = QueryEntityPermissionsResponse::class, kotlinType = try { typeOf<QueryEntityPermissionsResponse>() } catch (e: Throwable) { null })))
    }

    /**
     * Queries entity roles.
     *
     * @param pageOffset  (optional)
     * @param pageSize  (optional)
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsQueryEntitiesRolesGet(pageOffset: kotlin.Int?, pageSize: kotlin.Int?) : HttpResponse<QueryEntityRolesResponse?> {

        // Unlike the other seven functions, this one takes no request model. It is a GET whose
        // only inputs are the two paging values.
        val localVariableAuthNames = listOf<String>("Bearer")

        // Ktor's EmptyContent stands for an outgoing body with no bytes, because this GET sends
        // nothing in its body.
        val localVariableBody = io.ktor.client.utils.EmptyContent

        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
            .apply {
                if (pageOffset != null) {
                    put("pageOffset", listOf("$pageOffset"))
                }
                if (pageSize != null) {
                    put("pageSize", listOf("$pageSize"))
                }
            }
        val localVariableHeaders = mutableMapOf<String, String>()

        // The method here is GET, so this call differs from its neighbours in method as well as in
        // path.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            method = RequestMethod.GET,
            path = "/permissions/query/entities/roles",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // Calls request instead of jsonRequest, matching the empty body from Ktor above. This is
        // the only function in the class that does so.
        val response = request<kotlin.Any?, io.ktor.client.statement.HttpResponse>(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )

        // The response is wrapped as QueryEntityRolesResponse with the same typeOf fallback.
        return HttpResponse(response, TypedBodyProvider(typeInfo = TypeInfo(type = QueryEntityRolesResponse::class, kotlinType = try { typeOf<QueryEntityRolesResponse>() } catch (e: Throwable) { null })))
    }

    /**
     * Queries EU entity permission grants.
     *
     * @param pageOffset  (optional)
     * @param pageSize  (optional)
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsQueryEuEntitiesGrantsPost(pageOffset: kotlin.Int?, pageSize: kotlin.Int?, euEntityPermissionsQueryRequest: EuEntityPermissionsQueryRequest?) : HttpResponse<QueryEuEntityPermissionsResponse?> {

        // Queries grants for EU entities using the shared POST flow with an
        // EuEntityPermissionsQueryRequest body.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = euEntityPermissionsQueryRequest

        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
            .apply {
                if (pageOffset != null) {
                    put("pageOffset", listOf("$pageOffset"))
                }
                if (pageSize != null) {
                    put("pageSize", listOf("$pageSize"))
                }
            }
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariableConfig = RequestConfig<kotlin.Any?>(
            method = RequestMethod.POST,
            path = "/permissions/query/eu-entities/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // The nullable request model is sent as given, as in the other POST functions.
        val response = jsonRequest<kotlin.Any?, io.ktor.client.statement.HttpResponse>(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )

        return HttpResponse(response, TypedBodyProvider(typeInfo = TypeInfo(type = QueryEuEntityPermissionsResponse::class, kotlinType = try { typeOf<QueryEuEntityPermissionsResponse>() } catch (e: Throwable) { null })))
    }

    /**
     * Queries personal permission grants.
     *
     * @param pageOffset  (optional)
     * @param pageSize  (optional)
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsQueryPersonalGrantsPost(pageOffset: kotlin.Int?, pageSize: kotlin.Int?, personalPermissionsQueryRequest: PersonalPermissionsQueryRequest?) : HttpResponse<QueryPersonalPermissionsResponse?> {

        // Personal grants use the same structure, with PersonalPermissionsQueryRequest as the
        // body.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = personalPermissionsQueryRequest

        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
            .apply {
                if (pageOffset != null) {
                    put("pageOffset", listOf("$pageOffset"))
                }
                if (pageSize != null) {
                    put("pageSize", listOf("$pageSize"))
                }
            }
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariableConfig = RequestConfig<kotlin.Any?>(
            method = RequestMethod.POST,
            path = "/permissions/query/personal/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // Sends the POST to the personal grants path and keeps the raw response for wrapping.
        val response = jsonRequest<kotlin.Any?, io.ktor.client.statement.HttpResponse>(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )

        return HttpResponse(response, TypedBodyProvider(typeInfo = TypeInfo(type = QueryPersonalPermissionsResponse::class, kotlinType = try { typeOf<QueryPersonalPermissionsResponse>() } catch (e: Throwable) { null })))
    }

    /**
     * Queries person permission grants.
     *
     * @param pageOffset  (optional)
     * @param pageSize  (optional)
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsQueryPersonsGrantsPost(pageOffset: kotlin.Int?, pageSize: kotlin.Int?, personPermissionsQueryRequest: PersonPermissionsQueryRequest?) : HttpResponse<QueryPersonPermissionsResponse?> {

        // This one queries the persons grants path. Its request and response model names differ
        // from the personal grants function by a single word, so take care when swapping calls.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = personPermissionsQueryRequest

        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
            .apply {
                if (pageOffset != null) {
                    put("pageOffset", listOf("$pageOffset"))
                }
                if (pageSize != null) {
                    put("pageSize", listOf("$pageSize"))
                }
            }
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariableConfig = RequestConfig<kotlin.Any?>(
            method = RequestMethod.POST,
            path = "/permissions/query/persons/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val response = jsonRequest<kotlin.Any?, io.ktor.client.statement.HttpResponse>(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )

        // Wraps the response as QueryPersonPermissionsResponse, not the personal variant above.
        return HttpResponse(response, TypedBodyProvider(typeInfo = TypeInfo(type = QueryPersonPermissionsResponse::class, kotlinType = try { typeOf<QueryPersonPermissionsResponse>() } catch (e: Throwable) { null })))
    }

    /**
     * Queries subordinate entity roles.
     *
     * @param pageOffset  (optional)
     * @param pageSize  (optional)
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsQuerySubordinateEntitiesRolesPost(pageOffset: kotlin.Int?, pageSize: kotlin.Int?, subordinateEntityRolesQueryRequest: SubordinateEntityRolesQueryRequest?) : HttpResponse<QuerySubordinateEntityRolesResponse?> {

        // Although the path ends in roles, this is a POST with a
        // SubordinateEntityRolesQueryRequest body, unlike the GET used for entity roles.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = subordinateEntityRolesQueryRequest

        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
            .apply {
                if (pageOffset != null) {
                    put("pageOffset", listOf("$pageOffset"))
                }
                if (pageSize != null) {
                    put("pageSize", listOf("$pageSize"))
                }
            }
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariableConfig = RequestConfig<kotlin.Any?>(
            method = RequestMethod.POST,
            path = "/permissions/query/subordinate-entities/roles",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // Goes through jsonRequest because a JSON request model is sent, even though the result is
        // a list of roles.
        val response = jsonRequest<kotlin.Any?, io.ktor.client.statement.HttpResponse>(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )

        return HttpResponse(response, TypedBodyProvider(typeInfo = TypeInfo(type = QuerySubordinateEntityRolesResponse::class, kotlinType = try { typeOf<QuerySubordinateEntityRolesResponse>() } catch (e: Throwable) { null })))
    }

    /**
     * Queries subunit permission grants.
     *
     * @param pageOffset  (optional)
     * @param pageSize  (optional)
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun permissionsQuerySubunitsGrantsPost(pageOffset: kotlin.Int?, pageSize: kotlin.Int?, subunitPermissionsQueryRequest: SubunitPermissionsQueryRequest?) : HttpResponse<QuerySubunitPermissionsResponse?> {

        // Subunit grants follow the shared POST flow, and the paging values work as in every other
        // function.
        val localVariableAuthNames = listOf<String>("Bearer")

        val localVariableBody = subunitPermissionsQueryRequest

        val localVariableQuery = mutableMapOf<kotlin.String, List<kotlin.String>>()
            .apply {
                if (pageOffset != null) {
                    put("pageOffset", listOf("$pageOffset"))
                }
                if (pageSize != null) {
                    put("pageSize", listOf("$pageSize"))
                }
            }
        val localVariableHeaders = mutableMapOf<String, String>()

        val localVariableConfig = RequestConfig<kotlin.Any?>(
            method = RequestMethod.POST,
            path = "/permissions/query/subunits/grants",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // Sends the SubunitPermissionsQueryRequest to the subunit grants path under the same
        // Bearer scheme.
        val response = jsonRequest<kotlin.Any?, io.ktor.client.statement.HttpResponse>(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames,
        )

        // The response is typed as QuerySubunitPermissionsResponse, and kotlinType becomes null if
        // typeOf throws.
        return HttpResponse(response, TypedBodyProvider(typeInfo = TypeInfo(type = QuerySubunitPermissionsResponse::class, kotlinType = try { typeOf<QuerySubunitPermissionsResponse>() } catch (e: Throwable) { null })))
    }

}
