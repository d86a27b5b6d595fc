/*
 * Sends a stored print job's file as a download, with the jobId taken from the path parameter.
 */
package com.synezo.rycos

import io.ktor.http.ContentDisposition
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondFile
import io.ktor.server.routing.RoutingContext

/**
 * Handler for downloading a specific print job file.
 */
class JobDownloadHandler(private val service: APIService) {

    suspend fun handle(context: RoutingContext) {
        // A missing jobId gets a 400 reply and ends the call before the job storage is queried.
        val jobId = context.call.parameters["jobId"] ?: run {
            context.call.respond(HttpStatusCode.BadRequest, mapOf("error" to "Missing jobId"))
            return
        }

        service.logManager.log("Request", "GET /printer/jobs/download/$jobId")

        val jobFile = service.printJobStorage.getJobFile(jobId)
        // A null result from the storage means no file exists for this jobId, so the handler
        // replies 404 and stops.
        if (jobFile == null) {
            context.call.respond(
                HttpStatusCode.NotFound,
                mapOf("error" to "Print job not found: $jobId")
            )
            return
        }

        // The header has to be set before respondFile, because it must go out with the file
        // response. For jobId "abc", the client saves the file as "abc.prn".
        context.call.response.header(
            HttpHeaders.ContentDisposition,
            ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, "$jobId.prn")
                .toString()
        )
        context.call.respondFile(jobFile)

        // Runs only after respondFile returns; the byte count comes from the file's length on
        // disk.
        service.logManager.log("Response", "/printer/jobs/download/$jobId sent (${jobFile.length()} bytes)")
    }
}
