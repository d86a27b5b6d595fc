/*
 * Wraps the certificate endpoints of a remote REST service as open suspend methods on an ApiClient
 * subclass, one method per endpoint. Each method runs the same sequence: choose the "Bearer" auth
 * name, build a RequestConfig from the HTTP method, a relative path and an optional query map,
 * send it through the inherited request or jsonRequest, then pair the raw result with a
 * TypedBodyProvider for the expected model type inside an HttpResponse. The class declares no
 * fields of its own, so its methods do not depend on being called in any particular order.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.CertificateEnrollmentDataResponse
import com.synezo.rycos.ksef.model.CertificateEnrollmentStatusResponse
import com.synezo.rycos.ksef.model.CertificateLimitsResponse
import com.synezo.rycos.ksef.model.EnrollCertificateRequest
import com.synezo.rycos.ksef.model.EnrollCertificateResponse
import com.synezo.rycos.ksef.model.QueryCertificatesRequest
import com.synezo.rycos.ksef.model.QueryCertificatesResponse
import com.synezo.rycos.ksef.model.RetrieveCertificatesRequest
import com.synezo.rycos.ksef.model.RetrieveCertificatesResponse
import com.synezo.rycos.ksef.model.RevokeCertificateRequest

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
 * Every path used below is relative, so the baseUrl passed here decides which server receives the
 * requests. The engine and config arguments are handed unchanged to ApiClient, including when they
 * are null. Each method is open and can be overridden on its own.
 */
open class CertyfikatyApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {

    /**
     * POST /certificates/{certificateSerialNumber}/revoke
     * Uniewa\u017Cnienie certyfikatu KSeF Pozwala uniewa\u017Cni\u0107 certyfikat KSeF.
     *
     * @param certificateSerialNumber 
     * @param revokeCertificateRequest 
     * @return [Unit]
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun certificatesCertificateSerialNumberRevokePost(certificateSerialNumber: kotlin.String?, revokeCertificateRequest: RevokeCertificateRequest?) : HttpResponse<Unit> {
        // This list is passed to the base client together with requiresAuthentication = true.
        // Every method in this class uses this same single name.
        val localVariableAuthNames = listOf<String>("Bearer")

        // The request model is used as the body without a null check, so a null argument reaches
        // jsonRequest unchanged.
        val localVariableBody = revokeCertificateRequest
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The serial number is put into the path by plain String.replace. It is inserted without
        // escaping, and a null argument becomes the literal text "null", so null gives
        // /certificates/null/revoke.
        val localVariableConfig = RequestConfig<RevokeCertificateRequest?>(
            RequestMethod.POST,
            "/certificates/{certificateSerialNumber}/revoke".replace("{"+"certificateSerialNumber"+"}", "$certificateSerialNumber"),
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // The POST methods in this class, which carry a body, go through jsonRequest. The
        // body-less GET methods go through request with EmptyContent instead.
        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // Wraps the raw response with a body provider for the expected type
        val localVariableType: KType? = try { typeOf<Unit>() } catch (e: Throwable) { null }
        // If typeOf throws, the KType falls back to null, and TypeInfo then carries only the Unit
        // class. The same fallback is repeated in every method below.
        val localVariableProvider: BodyProvider<Unit> = TypedBodyProvider<Unit>(TypeInfo(Unit::class, localVariableType))
        // This method does no status-code check. The wrapped response and its provider are
        // returned as they are, and reading the body is left to the caller.
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * GET /certificates/enrollments/data
     * Pobranie danych do enrollmentu certyfikatu KSeF Pozwala pobra\u0107 dane do enrollmentu certyfikatu KSeF.
     *
     * @return CertificateEnrollmentDataResponse
     */
    @Suppress("UNCHECKED_CART_CAST")
    open suspend fun certificatesEnrollmentsDataGet() : HttpResponse<CertificateEnrollmentDataResponse> {
        val localVariableAuthNames = listOf<String>("Bearer")
        // EmptyContent stands for the missing body of a GET. That is why the config below is typed
        // RequestConfig<Any?> rather than with a model type.
        val localVariableBody = EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The path is fixed, and the query and header maps stay empty, so every call to this
        // method sends the same request apart from whatever the base client adds.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.GET,
            "/certificates/enrollments/data",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val localVariableResponse = request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // Wraps the raw response with a body provider for the expected type
        val localVariableType: KType? = try { typeOf<CertificateEnrollmentDataResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<CertificateEnrollmentDataResponse> = TypedBodyProvider<CertificateEnrollmentDataResponse>(TypeInfo(CertificateEnrollmentDataResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * POST /certificates/enrollments
     * Wysyłanie zgłoszenia enrollmentu certyfikatu KSeF Pozwala wysłać żądanie certyfikatu KSeF.
     *
     * @param enrollCertificateRequest 
     * @return EnrollCertificateResponse
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun certificatesEnrollmentsPost(enrollCertificateRequest: EnrollCertificateRequest?) : HttpResponse<EnrollCertificateResponse> {
        val localVariableAuthNames = listOf<String>("Bearer")

        // The enrollment request is passed through as is. Any checks on its contents are not made
        // in this method.
        val localVariableBody = enrollCertificateRequest
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The config's type parameter matches the body type, unlike the GET methods, which use
        // Any? with EmptyContent.
        val localVariableConfig = RequestConfig<EnrollCertificateRequest?>(
            RequestMethod.POST,
            "/certificates/enrollments",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // Wraps the raw response with a body provider for the expected type
        val localVariableType: KType? = try { typeOf<EnrollCertificateResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<EnrollCertificateResponse> = TypedBodyProvider<EnrollCertificateResponse>(TypeInfo(EnrollCertificateResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * GET /certificates/enrollments/{referenceNumber}
     * Sprawdzanie statusu przetwarzania enrollmentu certyfikatu KSeF Pozwala sprawdzi\u0107 aktualny status przetworzenia enrollmentu certyfikatu KSeF.
     *
     * @param referenceNumber 
     * @return CertificateEnrollmentStatusResponse
     */
    @Suppress("UNCHECKED_CART_CAST")
    open suspend fun certificatesEnrollmentsReferenceNumberGet(referenceNumber: kotlin.String?) : HttpResponse<CertificateEnrollmentStatusResponse> {
        val localVariableAuthNames = listOf<String>("Bearer")
        // The enrollment status is read with a body-less GET, so the reference number is the only
        // input that varies between calls.
        val localVariableBody = EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The reference number is put into the path the same way as the serial number in the
        // revoke call: verbatim, and as the text "null" when the argument is null.
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.GET,
            "/certificates/enrollments/{referenceNumber}".replace("{"+"referenceNumber"+"}", "$referenceNumber"),
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val localVariableResponse = request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // Wraps the raw response with a body provider for the expected type
        val localVariableType: KType? = try { typeOf<CertificateEnrollmentStatusResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<CertificateEnrollmentStatusResponse> = TypedBodyProvider<CertificateEnrollmentStatusResponse>(TypeInfo(CertificateEnrollmentStatusResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * GET /certificates/limits
     * Lista limitów i bieżącego zużycia certyfikatów KSeF Pozwala pobrać listę limitów i bieżące zużycie certyfikatów KSeF.
     *
     * @return CertificateLimitsResponse
     */
    @Suppress("UNCHECKED_CART_CAST")
    open suspend fun certificatesLimitsGet() : HttpResponse<CertificateLimitsResponse> {
        // This endpoint takes no arguments and sends no query parameters.
        val localVariableAuthNames = listOf<String>("Bearer")
        val localVariableBody = EmptyContent
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        val localVariableConfig = RequestConfig<kotlin.Any?>(
            RequestMethod.GET,
            "/certificates/limits",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val localVariableResponse = request(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // Wraps the raw response with a body provider for the expected type
        val localVariableType: KType? = try { typeOf<CertificateLimitsResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<CertificateLimitsResponse> = TypedBodyProvider<CertificateLimitsResponse>(TypeInfo(CertificateLimitsResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * POST /certificates/query
     * Wyszukiwanie certyfikatów KSeF Pozwala wyszukiwać certyfikaty KSeF.
     *
     * @param pageSize  (optional)
     * @param pageOffset  (optional)
     * @param queryCertificatesRequest  (optional)
     * @return QueryCertificatesResponse
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun certificatesQueryPost(pageSize: kotlin.Int?, pageOffset: kotlin.Int?, queryCertificatesRequest: QueryCertificatesRequest?) : HttpResponse<QueryCertificatesResponse> {
        val localVariableAuthNames = listOf<String>("Bearer")

        // The filter body is documented as optional, and a null value is passed on to jsonRequest
        // like any other.
        val localVariableBody = queryCertificatesRequest
        // A query parameter is added only for a non-null argument, as a one-element list holding
        // its decimal string. For pageSize = 20 and pageOffset = null, the map is {pageSize=[20]}
        // and no pageOffset key is sent. When both are null, the map stays empty.
        val localVariableQuery = mutableMapOf<String, List<String>>()
            .apply {
                if (pageSize != null) {
                    // The value is not range-checked here. Zero or negative sizes are sent as
                    // given, so pageSize = 0 becomes "0".
                    put("pageSize", listOf("$pageSize"))
                }
                if (pageOffset != null) {
                    // pageOffset is handled apart from pageSize, so either one can be sent without
                    // the other.
                    put("pageOffset", listOf("$pageOffset"))
                }
            }
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The query map built above travels in the same config as the POST body. The request
        // therefore carries both the paging parameters and the filter model.
        val localVariableConfig = RequestConfig<QueryCertificatesRequest?>(
            RequestMethod.POST,
            "/certificates/query",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        // jsonRequest gets the possibly-null filter body along with the query map, and the auth
        // list is the same as in every other method.
        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // Wraps the raw response with a body provider for the expected type
        val localVariableType: KType? = try { typeOf<QueryCertificatesResponse>() } catch (e: Throwable) { null }
        val localVariableProvider: BodyProvider<QueryCertificatesResponse> = TypedBodyProvider<QueryCertificatesResponse>(TypeInfo(QueryCertificatesResponse::class, localVariableType))
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

    /**
     * POST /certificates/retrieve
     * Pobieranie certyfikatów KSeF Pozwala pobrać certyfikaty KSeF.
     *
     * @param retrieveCertificatesRequest 
     * @return RetrieveCertificatesResponse
     */
    @Suppress("UNCHECKED_CAST")
    open suspend fun certificatesRetrievePost(retrieveCertificatesRequest: RetrieveCertificatesRequest?) : HttpResponse<RetrieveCertificatesResponse> {
        val localVariableAuthNames = listOf<String>("Bearer")

        // The retrieve request is used as the body without a null check, just like the other POST
        // methods.
        val localVariableBody = retrieveCertificatesRequest
        val localVariableQuery = mutableMapOf<String, List<String>>()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // The path is constant. Which certificates are returned is decided only by the request
        // body's contents.
        val localVariableConfig = RequestConfig<RetrieveCertificatesRequest?>(
            RequestMethod.POST,
            "/certificates/retrieve",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = true,
        )

        val localVariableResponse = jsonRequest(
            localVariableConfig,
            localVariableBody,
            localVariableAuthNames
        )
        // Wraps the raw response with a body provider for the expected type
        val localVariableType: KType? = try { typeOf<RetrieveCertificatesResponse>() } catch (e: Throwable) { null }
        // The provider decodes into RetrieveCertificatesResponse. If typeOf failed above, TypeInfo
        // holds only that class, without a KType.
        val localVariableProvider: BodyProvider<RetrieveCertificatesResponse> = TypedBodyProvider<RetrieveCertificatesResponse>(TypeInfo(RetrieveCertificatesResponse::class, localVariableType))
        // As in the other methods, the raw response is returned wrapped, with no status handling
        // in this class.
        return HttpResponse(localVariableResponse, localVariableProvider)
    }

}
