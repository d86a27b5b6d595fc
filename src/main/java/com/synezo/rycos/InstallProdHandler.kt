/*
 * Handles /onDevice/install by passing the call to handleInstallCommand with the demo flag set to
 * false.
 */
package com.synezo.rycos

import io.ktor.server.routing.RoutingContext

internal class InstallProdHandler(private val apiService: APIService) {

    suspend fun handle(context: RoutingContext) {
        apiService.logManager.log("Request", "/onDevice/install (PROD) received.")
        apiService.handleInstallCommand(context.call, false)
    }
}
