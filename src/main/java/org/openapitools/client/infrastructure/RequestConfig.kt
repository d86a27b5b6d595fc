package org.openapitools.client.infrastructure

/**
 * One generated operation's request: verb, path relative to the base URL, headers and query values.
 * T is the declared body type; the body itself is handed to request/jsonRequest.
 */
data class RequestConfig<T>(
    val method: RequestMethod,
    val path: String,
    val headers: MutableMap<String, String> = mutableMapOf(),
    val query: MutableMap<String, List<String>> = mutableMapOf(),
    val requiresAuthentication: Boolean = false,
    val body: T? = null,
)
