/*
 * Wraps eight read-only GET endpoints of a remote service that report on sending sessions, the
 * invoices inside them and their UPO documents, each as a suspend function on a subclass of the
 * openapitools ApiClient. Every method takes the same steps: it builds a query map and a header
 * map from the non-null arguments, fills the path template with the given identifiers, and packs
 * these into a RequestConfig marked as needing authentication. It then hands that config to the
 * inherited request call under the auth name Bearer and wraps the raw response in an HttpResponse
 * typed to the expected body. The class holds no fields of its own, so the methods may be called
 * in any order. The constructor defaults the base URL and lets a Ktor engine and client
 * configuration be injected into the base client.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.CommonSessionStatus
import com.synezo.rycos.ksef.model.SessionInvoiceStatusResponse
import com.synezo.rycos.ksef.model.SessionInvoicesResponse
import com.synezo.rycos.ksef.model.SessionStatusResponse
import com.synezo.rycos.ksef.model.SessionType
import com.synezo.rycos.ksef.model.SessionsQueryResponse
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.utils.EmptyContent
import io.ktor.util.reflect.TypeInfo
import org.openapitools.client.infrastructure.ApiClient
import org.openapitools.client.infrastructure.HttpResponse
import org.openapitools.client.infrastructure.RequestConfig
import org.openapitools.client.infrastructure.RequestMethod
import org.openapitools.client.infrastructure.TypedBodyProvider
import org.openapitools.client.infrastructure.toMultiValue
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * @param baseUrl The base URL to the target host.
 * @param httpClientEngine The Ktor engine to be used to execute the call.
 * @param httpClientConfig The configuration to be applied to the HTTP client.
 */
open class StatusWysykiIUPOApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null,
) : ApiClient(
    baseUrl,
    httpClientEngine,
    httpClientConfig
) {

    /**
     * Lista sesji - GET /sessions
     * @param sessionType Typ sesji. 
     * @param pageSize Liczba pozycji w kolekcji (paging) 
     * @param referenceNumber Numer referencyjny sesji 
     * @param dateCreatedFrom Filtr na datę i czas utworzenia sesji &#x60;od&#x60; 
     * @param dateCreatedTo Filtr na datę i czas utworzenia sesji &#x60;do&#x60; 
     * @param dateClosedFrom Filtr na datę i czas zamknięcia sesji &#x60;od&#x60; 
     * @param dateClosedTo Filtr na datę i czas zamknięcia sesji &#x60;do&#x60; 
     * @param dateModifiedFrom Filtr na datę i czas ostatniej zmiany statusu sesji &#x60;od&#x60; 
     * @param dateModifiedTo Filtr na datę i czas ostatniej zmiany statusu sesji &#x60;do&#x60; 
     * @param statuses Statusy sesji, które mają zostać ujęte w wyniku 
     * @param xContinuationToken Token kontynuacji (paging) 
     * @return [HttpResponse]<[SessionsQueryResponse]>
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsGet(sessionType: SessionType?, pageSize: kotlin.Int?, referenceNumber: kotlin.String?, dateCreatedFrom: kotlinx.datetime.Instant?, dateCreatedTo: kotlinx.datetime.Instant?, dateClosedFrom: kotlinx.datetime.Instant?, dateClosedTo: kotlinx.datetime.Instant?, dateModifiedFrom: kotlinx.datetime.Instant?, dateModifiedTo: kotlinx.datetime.Instant?, statuses: kotlin.collections.List<CommonSessionStatus>?, xContinuationToken: kotlin.String?) : HttpResponse<SessionsQueryResponse>  {

            // Lists sessions matching whichever filters are non-null; a null argument adds nothing
            // to the request, so a call with all nulls sends no filters. The single auth name
            // Bearer is what the inherited request uses to pick the credentials to attach.
            val localVariableAuthNames = listOf<String>("Bearer")

            // A GET carries no payload, so Ktor's EmptyContent is passed as the body rather than
            // null.
            val localVariableBody: Any? = EmptyContent
            // Each query key maps to a list of strings so that one key can carry several values;
            // scalar filters get a one-element list, e.g. pageSize = 20 becomes pageSize ->
            // ["20"].
            val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf<String, List<String>>()
                    .apply {
                        if (pageSize != null) { put("pageSize", listOf(pageSize.toString())) }
                        if (sessionType != null) { put("sessionType", listOf(sessionType.toString())) }
                        if (referenceNumber != null) { put("referenceNumber", listOf(referenceNumber.toString())) }
                        // Instants are sent through toString, which for kotlinx.datetime gives
                        // ISO-8601 text; each range end is optional and only the non-null ends are
                        // sent.
                        if (dateCreatedFrom != null) { put("dateCreatedFrom", listOf(dateCreatedFrom.toString())) }
                        if (dateCreatedTo != null) { put("dateCreatedTo", listOf(dateCreatedTo.toString())) }
                        if (dateClosedFrom != null) { put("dateClosedFrom", listOf(dateClosedFrom.toString())) }
                        if (dateClosedTo != null) { put("dateClosedTo", listOf(dateClosedTo.toString())) }
                        if (dateModifiedFrom != null) { put("dateModifiedFrom", listOf(dateModifiedFrom.toString())) }
                        if (dateModifiedTo != null) { put("dateModifiedTo", listOf(dateModifiedTo.toString())) }
                        // toMultiValue with the "multi" format yields one string per status under
                        // the single key statuses, so two statuses go out as the parameter
                        // repeated twice rather than joined with commas. An empty but non-null
                        // list still puts the key, with an empty value list.
                        if (statuses != null) { put("statuses", toMultiValue(statuses, "multi")) }
                    }
            // The continuation token travels as a header, not as a query parameter; leaving it
            // null sends no header at all.
            val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()
                    .apply {
                        if (xContinuationToken != null) { put("x-continuation-token", xContinuationToken.toString()) }
                    }

            // This path has no placeholders. requiresAuthentication = true is what makes the
            // inherited request apply the credentials named in localVariableAuthNames.
            val localVariableConfig = RequestConfig<Any?>(
                RequestMethod.GET,
                "/sessions",
                query = localVariableQuery,
                headers = localVariableHeaders,
                requiresAuthentication = true,
            )

            // request is the inherited suspend call that sends the config and body and returns the
            // raw Ktor response; this method does not inspect the status code, so the caller gets
            // every reply inside the wrapper.
            val localVariableResponse = request(
                localVariableConfig,
                localVariableBody,
                localVariableAuthNames
            )
            // typeOf captures the full KType, generics included. If that reflection throws, the
            // type falls back to null and TypeInfo relies on the class alone.
            val localVariableType: KType? = try { typeOf<SessionsQueryResponse>() } catch (e: Throwable) { null }
            // The body is not read here: TypedBodyProvider keeps the target type so the wrapper
            // can turn the raw response into a SessionsQueryResponse when the caller asks for the
            // body.
            return HttpResponse(localVariableResponse, TypedBodyProvider<SessionsQueryResponse>(TypeInfo(SessionsQueryResponse::class, localVariableType)))
    }

    /**
     * Status sesji - GET /sessions/{referenceNumber}
     * @param referenceNumber Numer referencyjny sesji 
     * @return [HttpResponse]<[SessionStatusResponse]>
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsReferenceNumberGet(referenceNumber: kotlin.String) : HttpResponse<SessionStatusResponse>  {

            // Fetches the status of one session. The required referenceNumber is the only input
            // and goes only into the path.
            val localVariableAuthNames = listOf<String>("Bearer")

            val localVariableBody: Any? = EmptyContent
            // This endpoint has no query parameters, so the map stays empty; it is still passed so
            // that the config has the same shape as in the other methods.
            val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf<String, List<String>>()
                    .apply {
                    }
            val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()

            // The placeholder is swapped by plain text replacement with the value as given, e.g.
            // referenceNumber S1 gives /sessions/S1.
            val localVariableConfig = RequestConfig<Any?>(
                RequestMethod.GET,
                "/sessions/{referenceNumber}".replace("{"+"referenceNumber"+"}", "$referenceNumber"),
                query = localVariableQuery,
                headers = localVariableHeaders,
                requiresAuthentication = true,
            )

            val localVariableResponse = request(
                localVariableConfig,
                localVariableBody,
                localVariableAuthNames
            )
            // Same reflection fallback as in sessionsGet, here for SessionStatusResponse.
            val localVariableType: KType? = try { typeOf<SessionStatusResponse>() } catch (e: Throwable) { null }
            return HttpResponse(localVariableResponse, TypedBodyProvider<SessionStatusResponse>(TypeInfo(SessionStatusResponse::class, localVariableType)))
    }

    /**
     * Lista faktur sesji, których przetwarzanie się nie powiodło - GET /sessions/{referenceNumber}/invoices/failed
     * @param referenceNumber Numer referencyjny sesji 
     * @param xContinuationToken Token kontynuacji (paging) 
     * @param pageSize Liczba pozycji w kolekcji (paging) 
     * @return [HttpResponse]<[SessionInvoicesResponse]>
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsReferenceNumberInvoicesFailedGet(referenceNumber: kotlin.String, xContinuationToken: kotlin.String?, pageSize: kotlin.Int?) : HttpResponse<SessionInvoicesResponse>  {

            // Pages through the invoices of one session whose processing failed. The session
            // number goes in the path, pageSize in the query and the continuation token in a
            // header, and each optional part is dropped when null.
            val localVariableAuthNames = listOf<String>("Bearer")

            val localVariableBody: Any? = EmptyContent
            val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf<String, List<String>>()
                    .apply {
                        // pageSize is the only query parameter here; a null leaves the key out
                        // entirely.
                        if (pageSize != null) { put("pageSize", listOf(pageSize.toString())) }
                    }
            val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()
                    .apply {
                        if (xContinuationToken != null) { put("x-continuation-token", xContinuationToken.toString()) }
                    }

            // This path differs from the one in sessionsReferenceNumberInvoicesGet only by the
            // trailing /failed segment, and both replies decode into SessionInvoicesResponse.
            val localVariableConfig = RequestConfig<Any?>(
                RequestMethod.GET,
                "/sessions/{referenceNumber}/invoices/failed".replace("{"+"referenceNumber"+"}", "$referenceNumber"),
                query = localVariableQuery,
                headers = localVariableHeaders,
                requiresAuthentication = true,
            )

            val localVariableResponse = request(
                localVariableConfig,
                localVariableBody,
                localVariableAuthNames
            )
            val localVariableType: KType? = try { typeOf<SessionInvoicesResponse>() } catch (e: Throwable) { null }
            // As elsewhere, decoding into SessionInvoicesResponse waits until the caller reads the
            // body.
            return HttpResponse(localVariableResponse, TypedBodyProvider<SessionInvoicesResponse>(TypeInfo(SessionInvoicesResponse::class, localVariableType)))
    }

    /**
     * Lista faktur sesji - GET /sessions/{referenceNumber}/invoices
     * @param referenceNumber Numer referencyjny sesji 
     * @param xContinuationToken Token kontynuacji (paging) 
     * @param pageSize Liczba pozycji w kolekcji (paging) 
     * @return [HttpResponse]<[SessionInvoicesResponse]>
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsReferenceNumberInvoicesGet(referenceNumber: kotlin.String, xContinuationToken: kotlin.String?, pageSize: kotlin.Int?) : HttpResponse<SessionInvoicesResponse>  {

            // Same request shape as the failed-invoices call above, but the path lacks the /failed
            // segment.
            val localVariableAuthNames = listOf<String>("Bearer")

            val localVariableBody: Any? = EmptyContent
            val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf<String, List<String>>()
                    .apply {
                        if (pageSize != null) { put("pageSize", listOf(pageSize.toString())) }
                    }
            val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()
                    .apply {
                        if (xContinuationToken != null) { put("x-continuation-token", xContinuationToken.toString()) }
                    }

            // For example, reference S1 yields /sessions/S1/invoices, with pageSize and the token
            // added only when they are non-null.
            val localVariableConfig = RequestConfig<Any?>(
                RequestMethod.GET,
                "/sessions/{referenceNumber}/invoices".replace("{"+"referenceNumber"+"}", "$referenceNumber"),
                query = localVariableQuery,
                headers = localVariableHeaders,
                requiresAuthentication = true,
            )

            val localVariableResponse = request(
                localVariableConfig,
                localVariableBody,
                localVariableAuthNames
            )
            val localVariableType: KType? = try { typeOf<SessionInvoicesResponse>() } catch (e: Throwable) { null }
            return HttpResponse(localVariableResponse, TypedBodyProvider<SessionInvoicesResponse>(TypeInfo(SessionInvoicesResponse::class, localVariableType)))
    }

    /**
     * Status faktury w sesji - GET /sessions/{referenceNumber}/invoices/{invoiceReferenceNumber}
     * @param referenceNumber Numer referencyjny sesji 
     * @param invoiceReferenceNumber Numer referencyjny faktury 
     * @return [HttpResponse]<[SessionInvoiceStatusResponse]>
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsReferenceNumberInvoicesInvoiceReferenceNumberGet(referenceNumber: kotlin.String, invoiceReferenceNumber: kotlin.String) : HttpResponse<SessionInvoiceStatusResponse>  {

            // Reads the status of one invoice within a session; both the session and the invoice
            // reference number are required and go only into the path.
            val localVariableAuthNames = listOf<String>("Bearer")

            val localVariableBody: Any? = EmptyContent
            val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf<String, List<String>>()
                    .apply {
                    }
            val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()

            // The two placeholders are replaced one after the other, e.g. S1 and F7 give
            // /sessions/S1/invoices/F7.
            val localVariableConfig = RequestConfig<Any?>(
                RequestMethod.GET,
                "/sessions/{referenceNumber}/invoices/{invoiceReferenceNumber}".replace("{"+"referenceNumber"+"}", "$referenceNumber").replace("{"+"invoiceReferenceNumber"+"}", "$invoiceReferenceNumber"),
                query = localVariableQuery,
                headers = localVariableHeaders,
                requiresAuthentication = true,
            )

            val localVariableResponse = request(
                localVariableConfig,
                localVariableBody,
                localVariableAuthNames
            )
            val localVariableType: KType? = try { typeOf<SessionInvoiceStatusResponse>() } catch (e: Throwable) { null }
            return HttpResponse(localVariableResponse, TypedBodyProvider<SessionInvoiceStatusResponse>(TypeInfo(SessionInvoiceStatusResponse::class, localVariableType)))
    }

    /**
     * Pobranie UPO faktury po numerze referencyjnym - GET /sessions/{referenceNumber}/invoices/{invoiceReferenceNumber}/upo
     * @param referenceNumber Numer referencyjny sesji 
     * @param invoiceReferenceNumber Numer referencyjny faktury 
     * @return [HttpResponse]<[kotlin.String]>
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsReferenceNumberInvoicesInvoiceReferenceNumberUpoGet(referenceNumber: kotlin.String, invoiceReferenceNumber: kotlin.String) : HttpResponse<kotlin.String>  {

            // Downloads the UPO for one invoice, found by session and invoice reference number.
            // The body is typed as a plain String, so the document comes back as text rather than
            // as a model object.
            val localVariableAuthNames = listOf<String>("Bearer")

            val localVariableBody: Any? = EmptyContent
            val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf<String, List<String>>()
                    .apply {
                    }
            val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()

            // For example, S1 and F7 give /sessions/S1/invoices/F7/upo.
            val localVariableConfig = RequestConfig<Any?>(
                RequestMethod.GET,
                "/sessions/{referenceNumber}/invoices/{invoiceReferenceNumber}/upo".replace("{"+"referenceNumber"+"}", "$referenceNumber").replace("{"+"invoiceReferenceNumber"+"}", "$invoiceReferenceNumber"),
                query = localVariableQuery,
                headers = localVariableHeaders,
                requiresAuthentication = true,
            )

            val localVariableResponse = request(
                localVariableConfig,
                localVariableBody,
                localVariableAuthNames
            )
            // With String as the target type, the provider yields the body as text instead of
            // mapping it to a model class.
            val localVariableType: KType? = try { typeOf<kotlin.String>() } catch (e: Throwable) { null }
            return HttpResponse(localVariableResponse, TypedBodyProvider<kotlin.String>(TypeInfo(kotlin.String::class, localVariableType)))
    }

    /**
     * Pobranie UPO faktury po numerze KSeF - GET /sessions/{referenceNumber}/invoices/ksef/{ksefNumber}/upo
     * @param referenceNumber Numer referencyjny sesji 
     * @param ksefNumber Numer KSeF faktury 
     * @return [HttpResponse]<[kotlin.String]>
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsReferenceNumberInvoicesKsefKsefNumberUpoGet(referenceNumber: kotlin.String, ksefNumber: kotlin.String) : HttpResponse<kotlin.String>  {

            // Same as the previous UPO call, except that the invoice is chosen by ksefNumber under
            // an extra /ksef/ segment instead of by its reference number.
            val localVariableAuthNames = listOf<String>("Bearer")

            val localVariableBody: Any? = EmptyContent
            val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf<String, List<String>>()
                    .apply {
                    }
            val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()

            // For example, S1 and K9 give /sessions/S1/invoices/ksef/K9/upo.
            val localVariableConfig = RequestConfig<Any?>(
                RequestMethod.GET,
                "/sessions/{referenceNumber}/invoices/ksef/{ksefNumber}/upo".replace("{"+"referenceNumber"+"}", "$referenceNumber").replace("{"+"ksefNumber"+"}", "$ksefNumber"),
                query = localVariableQuery,
                headers = localVariableHeaders,
                requiresAuthentication = true,
            )

            val localVariableResponse = request(
                localVariableConfig,
                localVariableBody,
                localVariableAuthNames
            )
            val localVariableType: KType? = try { typeOf<kotlin.String>() } catch (e: Throwable) { null }
            // The result is raw String text, the same as in the other UPO downloads.
            return HttpResponse(localVariableResponse, TypedBodyProvider<kotlin.String>(TypeInfo(kotlin.String::class, localVariableType)))
    }

    /**
     * Pobranie UPO sesji - GET /sessions/{referenceNumber}/upo/{upoReferenceNumber}
     * @param referenceNumber Numer referencyjny sesji 
     * @param upoReferenceNumber Numer elementu UPO 
     * @return [HttpResponse]<[kotlin.String]>
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun sessionsReferenceNumberUpoUpoReferenceNumberGet(referenceNumber: kotlin.String, upoReferenceNumber: kotlin.String) : HttpResponse<kotlin.String>  {

            // Fetches a UPO tied to the session as a whole, chosen by upoReferenceNumber, rather
            // than one for a single invoice. The result is again raw String text.
            val localVariableAuthNames = listOf<String>("Bearer")

            val localVariableBody: Any? = EmptyContent
            val localVariableQuery: MutableMap<String, List<String>> = mutableMapOf<String, List<String>>()
                    .apply {
                    }
            val localVariableHeaders: MutableMap<String, String> = mutableMapOf<String, String>()

            // For example, S1 and U2 give /sessions/S1/upo/U2.
            val localVariableConfig = RequestConfig<Any?>(
                RequestMethod.GET,
                "/sessions/{referenceNumber}/upo/{upoReferenceNumber}".replace("{"+"referenceNumber"+"}", "$referenceNumber").replace("{"+"upoReferenceNumber"+"}", "$upoReferenceNumber"),
                query = localVariableQuery,
                headers = localVariableHeaders,
                requiresAuthentication = true,
            )

            val localVariableResponse = request(
                localVariableConfig,
                localVariableBody,
                localVariableAuthNames
            )
            val localVariableType: KType? = try { typeOf<kotlin.String>() } catch (e: Throwable) { null }
            // Same wrapping as in every other method: the text is read only when the caller asks
            // for the body.
            return HttpResponse(localVariableResponse, TypedBodyProvider<kotlin.String>(TypeInfo(kotlin.String::class, localVariableType)))
    }

}
