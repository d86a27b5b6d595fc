/*
 * Answers with status 503 Service Unavailable and a Polish error message saying the chat has been
 * disabled.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.respondChatUnavailable() {
    call.response.status(HttpStatusCode.ServiceUnavailable)
    call.respond(mapOf("error" to "Czat został wyłączony"))
}
