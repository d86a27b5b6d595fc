/*
 * Wraps four authenticated endpoints of the KSeF invoice API as suspend methods on a Ktor-based
 * ApiClient subclass. Each method builds a RequestConfig from a method, a path, and query and
 * header maps. It passes that config, a body and the "Bearer" auth name to the inherited request
 * or jsonRequest, then wraps the raw reply in an HttpResponse typed for the expected model.
 * Exports take two steps: invoicesExportsPost starts one, and invoicesExportsReferenceNumberGet
 * checks it by reference number. Invoices can also be listed through a metadata query or fetched
 * singly by KSeF number.
 */
package com.synezo.rycos.ksef.api

import com.synezo.rycos.ksef.model.ExportInvoicesResponse
import com.synezo.rycos.ksef.model.InvoiceExportRequest
import com.synezo.rycos.ksef.model.InvoiceExportStatusResponse
import com.synezo.rycos.ksef.model.InvoiceQueryFilters
import com.synezo.rycos.ksef.model.QueryInvoicesMetadataResponse
import com.synezo.rycos.ksef.model.SortOrder
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.utils.EmptyContent
import io.ktor.util.reflect.typeInfo
import org.openapitools.client.infrastructure.ApiClient
import org.openapitools.client.infrastructure.HttpResponse
import org.openapitools.client.infrastructure.RequestConfig
import org.openapitools.client.infrastructure.RequestMethod
import org.openapitools.client.infrastructure.TypedBodyProvider

/**
 * Because the class and its methods are open, callers can subclass it and override single calls;
 * the engine and config are handed straight to ApiClient, so a caller can supply its own engine.
 */
@Suppress("UNCHECKED_CAST")
open class PobieranieFakturApi(
    baseUrl: String = "https://api.ksef.mf.gov.pl/v2",
    httpClientEngine: HttpClientEngine? = null,
    httpClientConfig: ((HttpClientConfig<*>) -> Unit)? = null
) : ApiClient(baseUrl, httpClientEngine, httpClientConfig) {

    /**
    * Inicjowanie eksportu faktur online
    *
    * @param invoiceExportRequest Parametry zapytania eksportującego faktury
    * @return ExportInvoicesResponse
    */
    @Suppress("UNCHECKED_CAST")
    open suspend fun invoicesExportsPost(invoiceExportRequest: InvoiceExportRequest?) : HttpResponse<ExportInvoicesResponse> {

        // The name "Bearer" selects which configured authentication ApiClient applies; with
        // requiresAuthentication = true below, every method in this class asks for it.
        val the_authNames_local = listOf("Bearer")

        val the_query_local = mutableMapOf<String, List<String>>()
        val the_headers_local = mutableMapOf<String, String>()

        // Query and headers stay empty here; the path is fixed, and all export parameters travel
        // only in the body.
        val the_request_builder = RequestConfig<Any?>(
            RequestMethod.POST,
            "/invoices/exports",
            query = the_query_local,
            headers = the_headers_local,
            requiresAuthentication = true
        )

        val the_body : Any? = invoiceExportRequest

        // A POST carrying a model body goes through jsonRequest, while the GET methods below send
        // EmptyContent through request.
        val the_response = jsonRequest(
            the_request_builder,
            the_body,
            the_authNames_local
        )

        // typeInfo captures ExportInvoicesResponse at run time, so the wrapped body can be read as
        // that model despite generic type erasure.
        return HttpResponse(the_response, TypedBodyProvider(typeInfo<ExportInvoicesResponse>()))

    }


    /**
    * Pobranie statusu eksportu online
    *
    * @param referenceNumber Numer referencyjny inicjalizowanego eksportu faktur
    * @return InvoiceExportStatusResponse
    */
    @Suppress("UNCHECKED_CAST")
    open suspend fun invoicesExportsReferenceNumberGet(referenceNumber: kotlin.String?) : HttpResponse<InvoiceExportStatusResponse> {

        val the_authNames_local = listOf("Bearer")

        val the_body = EmptyContent

        val the_query_local = mutableMapOf<String, List<String>>()
        val the_headers_local = mutableMapOf<String, String>()

        // The placeholder is filled by string interpolation, so a null referenceNumber yields the
        // literal path segment "null".
        val the_request_builder = RequestConfig<Any?>(
            RequestMethod.GET,
            "/invoices/exports/{referenceNumber}".replace("{"+"referenceNumber"+"}", "$referenceNumber"),
            query = the_query_local,
            headers = the_headers_local,
            requiresAuthentication = true
        )

        val the_response = request(
            the_request_builder,
            the_body,
            the_authNames_local
        )

        return HttpResponse(the_response, TypedBodyProvider(typeInfo<InvoiceExportStatusResponse>()))

    }


    /**
    * Pobieranie faktury na podstawie numeru KSeF
    *
    * @param ksefNumber Numer KSeF
    * @return kotlin.String
    */
    @Suppress("UNCHECKED_CAST")
    open suspend fun invoicesKsefKsefNumberGet(ksefNumber: kotlin.String?) : HttpResponse<kotlin.String> {

        val the_authNames_local = listOf("Bearer")

        val the_body = EmptyContent

        val the_query_local = mutableMapOf<String, List<String>>()
        val the_headers_local = mutableMapOf<String, String>()

        // Same substitution as the export status call: a ksefNumber of "ABC" gives the path
        // "/invoices/ksef/ABC".
        val the_request_builder = RequestConfig<Any?>(
            RequestMethod.GET,
            "/invoices/ksef/{ksefNumber}".replace("{"+"ksefNumber"+"}", "$ksefNumber"),
            query = the_query_local,
            headers = the_headers_local,
            requiresAuthentication = true
        )

        val the_response = request(
            the_request_builder,
            the_body,
            the_authNames_local
        )

        // The invoice is typed as a plain String rather than a parsed model, so callers receive
        // the body text itself.
        return HttpResponse(the_response, TypedBodyProvider(typeInfo<kotlin.String>()))

    }


    /**
    * Pobieranie metadanych faktur
    *
    * @param sortOrder sortOrder (optional)
    * @param pageOffset pageOffset (optional)
    * @param pageSize pageSize (optional)
    * @param invoiceQueryFilters
    * @return QueryInvoicesMetadataResponse
    */
    @Suppress("UNCHECKED_CAST")
    open suspend fun invoicesQueryMetadataPost(sortOrder: SortOrder?, pageOffset: kotlin.Int?, pageSize: kotlin.Int?, invoiceQueryFilters: InvoiceQueryFilters?) : HttpResponse<QueryInvoicesMetadataResponse> {

        val the_authNames_local = listOf("Bearer")

        // Optional paging and sorting parameters are only sent when given
        val the_query_local = mutableMapOf<String, List<String>>()
        // Each present value is turned into text by its toString and stored as a one-element list;
        // for example, pageOffset 20 and pageSize 10 give pageOffset=["20"] and pageSize=["10"],
        // while a null sortOrder adds no key.
        sortOrder?.apply { the_query_local["sortOrder"] = listOf("$sortOrder") }
        pageOffset?.apply { the_query_local["pageOffset"] = listOf("$pageOffset") }
        pageSize?.apply { the_query_local["pageSize"] = listOf("$pageSize") }
        val the_headers_local = mutableMapOf<String, String>()

        val the_request_builder = RequestConfig<Any?>(
            RequestMethod.POST,
            "/invoices/query/metadata",
            query = the_query_local,
            headers = the_headers_local,
            requiresAuthentication = true
        )

        // The filters form the JSON body and may be null; paging stays in the query string, so one
        // filter object can be reused for every page.
        val the_body : Any? = invoiceQueryFilters

        val the_response = jsonRequest(
            the_request_builder,
            the_body,
            the_authNames_local
        )

        return HttpResponse(the_response, TypedBodyProvider(typeInfo<QueryInvoicesMetadataResponse>()))

    }

}
