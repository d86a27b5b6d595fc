/*
 * Replies 503 Service Unavailable, with an error map whose Polish message states that the chat was
 * turned off.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.respondChatUnavailableGet() {
    call.response.status(HttpStatusCode.ServiceUnavailable)
    call.respond(mapOf("error" to "Czat został wyłączony"))
}
