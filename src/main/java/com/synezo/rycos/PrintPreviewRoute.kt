/*
 * Returns a Base64 PNG preview of a stored ESC/POS job. The handler reads jobId and loads the
 * bytes only from printJobStorage. It passes them to EscPosRenderer.renderToBase64Png and responds
 * with either the image or null plus an explanatory message.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import io.ktor.util.date.getTimeMillis

/**
 * GET /printer/jobs/{jobId}/preview
 *
 * Dekoduje logo/grafikę z surowej komendy ESC/POS (GS v 0) i zwraca
 * podgląd wydruku jako PNG Base64.
 *
 * Response:
 * {
 *   "jobId": "rrrr-rrrr",
 *   "previewBase64": "iVBOR..."  (null jeśli nie znaleziono GS v 0)
 * }
 */
suspend fun APIService.printPreview(context: RoutingContext) = with(context) {
    // A missing jobId answers 400, and return@with ends the handler before any storage lookup.
    val jobId = call.parameters["jobId"] ?: run {
        call.response.status(HttpStatusCode.BadRequest)
        call.respond(mapOf("error" to "Missing jobId"))
        return@with
    }

    logManager.log("Request", "GET /printer/jobs/$jobId/preview")

    // No remote download is attempted here, so a job without a local copy gives 404.
    val data = printJobStorage.getJobData(jobId) ?: run {
        call.response.status(HttpStatusCode.NotFound)
        call.respond(mapOf("error" to "Print job not found: $jobId"))
        return@with
    }

    val base64 = EscPosRenderer.renderToBase64Png(data)

    if (base64 != null) {
        call.respond(
            mapOf(
                "jobId" to jobId,
                "previewBase64" to base64,
                "timestamp" to convertTimestampToDate(getTimeMillis()),
            ),
        )
    } else {
        // A null result from the renderer still uses the default status, with previewBase64
        // present but null so clients can tell "no graphics" apart from an error.
        call.respond(
            mapOf(
                "jobId" to jobId,
                "previewBase64" to null,
                "message" to "No graphical content (GS v 0) found in print data",
                "timestamp" to convertTimestampToDate(getTimeMillis()),
            ),
        )
    }

    logManager.log("Response", "/printer/jobs/$jobId/preview sent")
}
