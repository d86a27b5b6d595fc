/*
 * Serves the API log file as a zipped, Base64-encoded JSON payload. The invoke operator logs the
 * request and looks for the log file in the app's files directory. It writes a single-entry zip
 * into a temporary file in the cache directory, reads that file back whole and encodes it into the
 * response map. A missing or empty log gives 404, and any failure while zipping or responding
 * gives 500. The temporary archive is deleted in a finally block on both the success and the error
 * path.
 */
package com.synezo.rycos

import io.ktor.http.HttpStatusCode
import io.ktor.server.response.respond
import io.ktor.server.routing.RoutingContext
import java.io.File
import java.io.FileOutputStream
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LogsRouteHandler(private val service: APIService) {

    suspend operator fun invoke(context: RoutingContext) {
        service.logManager.log("Request", "Authenticated user requested logs file via Base64.")
        val logFile = File(service.applicationContext.filesDir, "api_logs.txt")
        // A missing file and a zero-length file get the same 404; only a log with content is
        // archived.
        if (logFile.exists() && logFile.length() != 0L) {
            // createTempFile picks a unique name, so concurrent requests never write into the same
            // archive.
            val zipFile = File.createTempFile("api_logs", ".zip", service.applicationContext.cacheDir)
            try {
                // The archive must be closed before it is read, because closing writes the zip's
                // central directory.
                ZipOutputStream(FileOutputStream(zipFile)).use { zipOut ->
                    zipOut.putNextEntry(ZipEntry(logFile.name))
                    logFile.inputStream().use { input -> input.copyTo(zipOut) }
                    zipOut.closeEntry()
                }
                // The whole archive is held in memory both as bytes and as text, and Base64 adds a
                // third, e.g. 3 bytes become 4 characters.
                val base64String = Base64.getEncoder().encodeToString(zipFile.readBytes())
                val responseData = mapOf(
                    "status" to "ok",
                    "filename" to "api_logs.zip",
                    "data_base64" to base64String
                )
                context.call.respond(responseData)
                service.logManager.log("Response", "Compressed logs file sent successfully as Base64.")
            } catch (e: Exception) {
                service.logManager.log("Response", "Error compressing or sending logs file: ${e.message}")
                context.call.respond(
                    HttpStatusCode.InternalServerError,
                    mapOf("status" to "error", "message" to "Error processing logs file.")
                )
            } finally {
                // The archive is only a temporary copy for this response
                if (zipFile.exists()) {
                    zipFile.delete()
                }
            }
        } else {
            service.logManager.log("Response", "Logs file not found or is empty.")
            context.call.respond(
                HttpStatusCode.NotFound,
                mapOf("status" to "error", "message" to "Log file not found or is empty.")
            )
        }
    }
}
