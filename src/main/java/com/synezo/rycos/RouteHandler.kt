package com.synezo.rycos

import io.ktor.server.routing.RoutingContext

/** A route handler object: APIService's routing calls [invoke] with the call's context. */
interface RouteHandler {
    suspend fun invoke(context: RoutingContext)
}
