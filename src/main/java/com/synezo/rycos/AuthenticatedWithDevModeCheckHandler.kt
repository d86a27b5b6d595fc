/*
 * Ktor pipeline step that blocks requests while the device reports developer mode as enabled. In
 * that case it sends a 403 with a fixed message, logs it and calls finish, so no later handler in
 * the pipeline runs.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.PipelineCall
import io.ktor.server.response.respondText
import io.ktor.util.pipeline.PipelineContext

class AuthenticatedWithDevModeCheckHandler(
    private val service: APIService,
) {
    suspend fun invoke(context: PipelineContext<Unit, PipelineCall>, unit: Unit) {
        val isDeveloperMode = service.deviceChecker.isDeveloperModeEnabled(service.applicationContext.contentResolver)
        if (isDeveloperMode) {
            val message = "Access denied: Developer mode is active."
            (context.context as ApplicationCall).respondText(message, status = HttpStatusCode.Forbidden)
            service.logManager.log("Response", message)
            context.finish()
        }
    }
}
