/*
 * Serves the stored API log file as a zip download. It checks the file in app storage, compresses
 * it into a temporary archive in the cache directory, sends that archive as an attachment, and
 * deletes the archive afterwards. Each request and its outcome are written through the service's
 * log manager.
 */
package com.synezo.rycos

import io.ktor.http.ContentDisposition
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondFile
import io.ktor.server.routing.RoutingContext
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class SendLogsHandler(private val service: APIService) {

    suspend fun handle(context: RoutingContext) {
        service.logManager.log("Request", "Authenticated user requested logs file.")

        val logFile = File(service.applicationContext.filesDir, "api_logs.txt")

        // A missing or zero-length log gets a 404 rather than an empty archive.
        if (logFile.exists() && logFile.length() != 0L) {
            val zipFile = File.createTempFile("api_logs", ".zip", service.applicationContext.cacheDir)
            try {
                // use closes the zip stream before the file is sent, so the archive's central
                // directory is written and the download is complete.
                ZipOutputStream(FileOutputStream(zipFile)).use { zipOut ->
                    val zipEntry = ZipEntry(logFile.name)
                    zipOut.putNextEntry(zipEntry)
                    logFile.inputStream().use { input ->
                        input.copyTo(zipOut)
                    }
                    zipOut.closeEntry()
                }

                // The header must be set before respondFile, which commits the response. The
                // client then saves the file as api_logs.zip whatever name the temp file was
                // given.
                context.call.response.header(
                    HttpHeaders.ContentDisposition,
                    ContentDisposition.Attachment.withParameter(ContentDisposition.Parameters.FileName, "api_logs.zip").toString()
                )
                context.call.respondFile(zipFile)
                service.logManager.log("Response", "Compressed logs file sent successfully.")

            } catch (e: Exception) {
                service.logManager.log("Response", "Error compressing or sending logs file: ${e.message}")
                context.call.respond(HttpStatusCode.InternalServerError, "Error processing logs file.")
            } finally {
                // The temporary archive is removed whether or not sending succeeded
                if (zipFile.exists()) {
                    zipFile.delete()
                }
            }
        } else {
            service.logManager.log("Response", "Logs file not found or is empty.")
            context.call.respond(HttpStatusCode.NotFound, "Log file not found or is empty.")
        }
    }
}
