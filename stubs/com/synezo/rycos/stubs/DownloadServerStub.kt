/*
 * Stands in for: the vendor's update and download servers (APIService's RYCOS update URLs, settings
 * update.url and update.url.demo; the integrations' APK downloads), on 127.0.0.1. Every GET of a path ending
 * in ".apk" is answered with a small APK-named file built for that path: a zip archive holding one entry
 * that names the path (an APK is a zip; the package installer is the phone's, so nothing reads it further).
 * Other paths answer 404. Each download is recorded.
 *
 * Use: DownloadServerStub().start(); urlOf("/123papi/rycos.current/rycos.apk"); downloads().
 */
package com.synezo.rycos.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class DownloadServerStub(private val port: Int = 0) {

    private val downloads = CopyOnWriteArrayList<String>()
    private var server: HttpServer? = null

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun urlOf(path: String): String = baseUrl + path

    /** Paths downloaded so far, oldest first. */
    fun downloads(): List<String> = downloads.toList()

    fun start(): DownloadServerStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.executor = Executors.newCachedThreadPool()
        s.createContext("/") { ex -> ex.use { handle(it) } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod != "GET" || !path.endsWith(".apk")) {
            ex.sendResponseHeaders(404, -1)
            return
        }
        val apk = apkFor(path)
        downloads += path
        ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
        ex.sendResponseHeaders(200, apk.size.toLong())
        ex.responseBody.write(apk)
    }

    private fun apkFor(path: String): ByteArray {
        val bytes = ByteArrayOutputStream()
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("stand-in.txt"))
            zip.write("Stand-in APK served for $path\n".toByteArray())
            zip.closeEntry()
        }
        return bytes.toByteArray()
    }
}
