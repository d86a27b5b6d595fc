/*
 * Handles /onDevice/installdemo by passing the call to handleInstallCommand with the demo flag set
 * to true.
 */
package com.synezo.rycos

import io.ktor.server.routing.RoutingContext

internal class InstallDemoHandler(private val apiService: APIService) {

    suspend fun handle(context: RoutingContext) {
        apiService.logManager.log("Request", "/onDevice/installdemo (DEMO) received.")
        apiService.handleInstallCommand(context.call, true)
    }
}
