package org.openapitools.client.infrastructure

import io.ktor.client.call.body
import io.ktor.http.isSuccess
import io.ktor.util.reflect.TypeInfo

/** Turns a raw ktor response into T (T may be nullable). */
interface BodyProvider<T> {
    suspend fun body(response: io.ktor.client.statement.HttpResponse): T
}

/** Decodes the body with the client's content negotiation into the type described by typeInfo. */
class TypedBodyProvider<T>(private val typeInfo: TypeInfo) : BodyProvider<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun body(response: io.ktor.client.statement.HttpResponse): T =
        response.call.body(typeInfo) as T
}

/** A raw response plus its typed decoder; status, success and headers need no decoding. */
open class HttpResponse<T>(
    val response: io.ktor.client.statement.HttpResponse,
    val provider: BodyProvider<T>,
) {
    val status: Int get() = response.status.value
    val success: Boolean get() = response.status.isSuccess()
    val headers: Map<String, List<String>> get() = response.headers.entries().associate { it.key to it.value }
    suspend fun body(): T = provider.body(response)
}
