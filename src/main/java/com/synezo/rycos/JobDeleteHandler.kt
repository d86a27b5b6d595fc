/*
 * Deletes one stored print job named by the jobId path parameter and reports whether the deletion
 * happened.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

/**
 * Handler for deleting a specific print job.
 */
class JobDeleteHandler(private val service: APIService) {

    suspend fun handle(context: RoutingContext) {
        // Without a jobId the handler replies 400 and returns before anything is logged or
        // deleted.
        val jobId = context.call.parameters["jobId"] ?: run {
            context.call.respond(HttpStatusCode.BadRequest, mapOf("error" to "Missing jobId"))
            return
        }

        service.logManager.log("Request", "POST /printer/jobs/delete/$jobId")

        val deleted = service.printJobStorage.deleteJob(jobId)

        // The reply uses the default status even when deleted is false, so callers must read the
        // flag to see whether the job existed.
        context.call.respond(
            mapOf(
                "deleted" to deleted,
                "jobId" to jobId,
                "timestamp" to convertTimestampToDate(getTimeMillis())
            )
        )

        service.logManager.log("Response", "/printer/jobs/delete/$jobId: $deleted")
    }
}
