/*
 * Sends 503 Service Unavailable with the same Polish "chat has been disabled" error body as the
 * other chat responders.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext

suspend fun RoutingContext.respondChatUnavailableAgain() {
    call.response.status(HttpStatusCode.ServiceUnavailable)
    call.respond(mapOf("error" to "Czat został wyłączony"))
}
