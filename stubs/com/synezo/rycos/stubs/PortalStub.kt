/*
 * Routes every request through handle(). Pairing, installation registration and the public receipt
 * page need no token. Every other path needs an Authorization bearer token that pair() stored in
 * devices, otherwise the answer is 401. Requests then reach deviceCall(), which fills the
 * in-memory maps; a body that is not JSON or any other exception becomes a 400. Only receipt
 * records get the device's display id stamped on them; a print job can be attached only to a
 * receipt record posted earlier.
 */
package com.synezo.rycos.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Stand-in for the vendor portal (PortalClient's `portal.url`, FiscalReceiptStorage's `portal.url` and
 * `receipts.url`), on 127.0.0.1. Pairing by the one PIN it is given; a paired device gets a bearer
 * token, its config, its status record, a KSeF token, and storage for receipt and report PDFs and
 * records (a record without "id" is refused with 400). Its licence answer always refuses: the tier is "none". Installation registration
 * hands out an installation token and an "SBD-" id. Everything is kept in memory.
 *
 * Endpoints (shapes read from PortalClient and FiscalReceiptStorage):
 *   POST /api/v2/pair                         {pin, display_id, device_name, device_info} -> {device_token, display_id, seat, client, required_apps, ksef_token}
 *   GET  /api/v2/device/config                -> {tier, seat_status, expires_at, required_apps, client}
 *   GET  /api/v2/device/ksef-token            -> {token}
 *   POST /api/v2/devices/status               status report, stored
 *   GET  /api/v2/device/status                -> the stored device record
 *   POST /api/v2/device/me                    {device_name} -> {device_name}
 *   POST /api/v1/applink/client               {client_id} -> {success, client_secret} of a registered integrator
 *   POST /api/v1/installations/register      {device_info} -> {device_token, display_id}
 *   POST /api/v1/fiscal/receipt/{id}/pdf      PDF bytes;  POST /api/v1/fiscal/receipt  record
 *   POST /api/v1/fiscal/receipt/{id}/print-job {print_job_id}
 *   POST /api/v1/fiscal/report/{id}/pdf       -> {pdf_path, pdf_size_bytes, pdf_sha256};  POST /api/v1/fiscal/report  record
 *   GET  /receipts/{id}                       public receipt page: the stored PDF
 */
class PortalStub(val pin: String, private val port: Int = 0) {

    private class Device(
        val token: String,
        val displayId: String,
        var deviceName: String,
        val pairedAt: String,
        val ksefToken: String,
        var lastStatus: JsonObject? = null,
        var lastStatusAt: String? = null,
    )

    private val gson = Gson()
    private val devices = ConcurrentHashMap<String, Device>()
    private val installations = ConcurrentHashMap<String, String>()
    private val receiptPdfs = ConcurrentHashMap<String, ByteArray>()
    private val receipts = ConcurrentHashMap<String, JsonObject>()
    private val reportPdfs = ConcurrentHashMap<String, ByteArray>()
    private val reports = ConcurrentHashMap<String, JsonObject>()
    private var server: HttpServer? = null
    /** client_id -> client_secret of the app-link integrators registered with the portal. */
    val appLinkClients = ConcurrentHashMap<String, String>()

    val baseUrl: String get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(): PortalStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.executor = Executors.newCachedThreadPool()
        s.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimEnd('/')
        val method = ex.requestMethod
        val seg = path.trim('/').split('/')
        try {
            when {
                method == "POST" && path == "/api/v2/pair" -> pair(ex)
                method == "POST" && path == "/api/v1/installations/register" -> registerInstallation(ex)
                method == "GET" && seg.size == 2 && seg[0] == "receipts" ->
                    receiptPdfs[seg[1]]?.let { send(ex, 200, it, "application/pdf") }
                        ?: json(ex, 404, mapOf("error" to "Nie znaleziono paragonu"))
                else -> {
                    val device = authorised(ex) ?: return json(ex, 401, mapOf("error" to "Nieprawidłowy token urządzenia"))
                    deviceCall(ex, device, method, path, seg)
                }
            }
        } catch (e: Exception) {
            json(ex, 400, mapOf("error" to "Nieprawidłowe żądanie: ${e.message}"))
        }
    }

    private fun deviceCall(ex: HttpExchange, device: Device, method: String, path: String, seg: List<String>) {
        when {
            method == "GET" && path == "/api/v2/device/config" -> json(ex, 200, config(device))
            method == "GET" && path == "/api/v2/device/ksef-token" -> json(ex, 200, mapOf("token" to device.ksefToken))
            method == "POST" && path == "/api/v2/devices/status" -> {
                device.lastStatus = body(ex)
                device.lastStatusAt = Instant.now().toString()
                json(ex, 200, mapOf("ok" to true))
            }
            method == "GET" && path == "/api/v2/device/status" -> json(ex, 200, mapOf(
                "display_id" to device.displayId,
                "device_name" to device.deviceName,
                "paired_at" to device.pairedAt,
                "last_status_at" to device.lastStatusAt,
                "last_status" to device.lastStatus,
            ))
            // app-link integrators: the client secret LinkActivity26 checks signed links with
            method == "POST" && path == "/api/v1/applink/client" -> {
                val secret = appLinkClients[body(ex).get("client_id")?.asString.orEmpty()]
                json(ex, 200, if (secret != null) mapOf("success" to true, "client_secret" to secret) else mapOf("success" to false))
            }
            method == "POST" && path == "/api/v2/device/me" -> {
                device.deviceName = body(ex).get("device_name")?.asString?.trim().orEmpty()
                json(ex, 200, mapOf("device_name" to device.deviceName))
            }
            // /api/v1/fiscal/receipt/{id}/pdf
            method == "POST" && seg.size == 6 && seg[3] == "receipt" && seg[5] == "pdf" -> {
                receiptPdfs[seg[4]] = ex.requestBody.readBytes()
                json(ex, 200, mapOf("pdf_path" to pdfPath(seg[4])))
            }
            // /api/v1/fiscal/receipt
            method == "POST" && path == "/api/v1/fiscal/receipt" -> {
                val record = body(ex)
                val id = record.get("id")?.asString ?: return json(ex, 400, mapOf("error" to "Brak id"))
                record.addProperty("device_display_id", device.displayId)
                receipts[id] = record
                json(ex, 201, mapOf("id" to id))
            }
            // /api/v1/fiscal/receipt/{id}/print-job
            method == "POST" && seg.size == 6 && seg[3] == "receipt" && seg[5] == "print-job" -> {
                val record = receipts[seg[4]] ?: return json(ex, 404, mapOf("error" to "Nie znaleziono paragonu"))
                record.addProperty("print_job_id", body(ex).get("print_job_id")?.asString)
                json(ex, 200, mapOf("id" to seg[4]))
            }
            // /api/v1/fiscal/report/{id}/pdf
            method == "POST" && seg.size == 6 && seg[3] == "report" && seg[5] == "pdf" -> {
                val bytes = ex.requestBody.readBytes()
                reportPdfs[seg[4]] = bytes
                json(ex, 200, mapOf(
                    "pdf_path" to "reports/" + pdfPath(seg[4]),
                    "pdf_size_bytes" to bytes.size,
                    "pdf_sha256" to sha256Hex(bytes),
                ))
            }
            // /api/v1/fiscal/report
            method == "POST" && path == "/api/v1/fiscal/report" -> {
                val record = body(ex)
                val id = record.get("id")?.asString ?: return json(ex, 400, mapOf("error" to "Brak id"))
                reports[id] = record
                json(ex, 201, mapOf("id" to id))
            }
            else -> json(ex, 404, mapOf("error" to "Nie znaleziono: $method $path"))
        }
    }

    private fun config(device: Device) = mapOf(
        "tier" to "none",
        "seat_status" to "paired",
        "expires_at" to null,
        "required_apps" to emptyList<String>(),
        "client" to CLIENT,
        "display_id" to device.displayId,
    )

    private fun pair(ex: HttpExchange) {
        val req = body(ex)
        val givenPin = req.get("pin")?.asString
        if (givenPin != pin) return json(ex, 403, mapOf("error" to "Nieprawidłowy PIN"))
        val displayId = req.get("display_id")?.asString ?: ("SBT-" + UUID.randomUUID().toString().take(6).uppercase())
        val device = Device(
            token = UUID.randomUUID().toString(),
            displayId = displayId,
            deviceName = req.get("device_name")?.asString ?: displayId,
            pairedAt = Instant.now().toString(),
            ksefToken = "ksef-" + sha256Hex((displayId + pin).toByteArray()).take(32),
        )
        devices[device.token] = device
        json(ex, 200, mapOf(
            "device_token" to device.token,
            "display_id" to device.displayId,
            "seat" to mapOf("tier" to "none"),
            "client" to CLIENT,
            "required_apps" to emptyList<String>(),
            "ksef_token" to device.ksefToken,
        ))
    }

    private fun registerInstallation(ex: HttpExchange) {
        body(ex)
        val token = UUID.randomUUID().toString()
        val id = "SBD-" + token.replace("-", "").take(6).uppercase()
        installations[token] = id
        json(ex, 200, mapOf("device_token" to token, "display_id" to id))
    }

    private fun authorised(ex: HttpExchange): Device? =
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { devices[it] }

    private fun body(ex: HttpExchange): JsonObject {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        return if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
    }

    private fun json(ex: HttpExchange, status: Int, value: Any) =
        send(ex, status, gson.toJson(value).toByteArray(), "application/json; charset=utf-8")

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, contentType: String) {
        ex.responseHeaders.set("Content-Type", contentType)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) }
    }

    private fun pdfPath(id: String) =
        java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM")) + "/$id.pdf"

    private fun sha256Hex(bytes: ByteArray) =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    companion object {
        private val CLIENT = mapOf(
            "id" to "client-1",
            "name" to "Sklep Testowy",
            "nip" to "5250000000",
            "address_street" to "ul. Przykładowa 1",
            "address_city" to "Warszawa",
            "address_zip" to "00-001",
            "email" to "sklep@example.com",
            "phone" to "+48 500 000 000",
        )
    }
}
