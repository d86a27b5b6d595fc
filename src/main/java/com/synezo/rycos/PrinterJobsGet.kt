/*
 * Returns stored print jobs as JSON, together with the total job count, whether the capture server
 * is running and a generation timestamp.
 */
package com.synezo.rycos

import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

internal suspend fun APIService.printerJobsGet(routing: RoutingContext) {
    logManager.log("Request", "GET /printer/jobs")

    // A missing or non-numeric limit falls back to 50, so limit=abc gives 50 and limit=10 gives
    // 10.
    val limit = routing.call.request.queryParameters["limit"]?.toIntOrNull() ?: 50
    val jobs = printJobStorage.listJobs(limit)
    val totalJobCount = printJobStorage.totalJobCount()
    val response = PrintJobsListResponse(
        jobs = jobs,
        totalJobs = totalJobCount,
        captureServerRunning = printCaptureServer.isRunning,
        generatedAt = convertTimestampToDate(getTimeMillis())
    )

    routing.call.respond(response)
    logManager.log("Response", "/printer/jobs sent: ${jobs.size} jobs")
}
