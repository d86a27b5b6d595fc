/*
 * Stand-in for the KSeF 2.0 API of the Polish Ministry of Finance (Krajowy System e-Faktur,
 * https://api[-test|-demo].ksef.mf.gov.pl/v2), the outside server that KsefService talks to.
 * It answers, on 127.0.0.1, what KsefService calls: public key certificates, auth challenge,
 * KSeF-token authentication + status + redeem, terminate current auth session, online session
 * open/close, invoice send, invoice and session status, invoice and session UPO, token status.
 * Its own RSA key and self-signed certificate serve both key usages, so it decrypts the token and
 * the invoices it is sent; answers are computed from the requests and the sessions, invoices and
 * tokens it keeps. Point the app at it with the setting rycos.ksef.baseUrl = baseUrl.
 * Test-scope code (stubs/); production code never refers to it.
 */
package ksef

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.net.InetSocketAddress
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import javax.xml.parsers.DocumentBuilderFactory

class KsefStandIn private constructor(private val server: HttpServer) : AutoCloseable {

    /** Port it listens on (127.0.0.1). */
    val port: Int get() = server.address.port

    /** Value for the setting rycos.ksef.baseUrl (KsefEnvironment); the API root is baseUrl + "/v2". */
    val baseUrl: String get() = "http://127.0.0.1:$port"

    private val keyPair: KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
    private val certificate: ByteArray = selfSignedCertificate(keyPair, "CN=KSeF stand-in")
    private val random = SecureRandom()

    private class Auth(val nip: String, val tokenReference: String, val statusCode: Int, val statusDescription: String,
                       val started: Instant, val requestHash: String) {
        var polls = 0
        var redeemed = false
    }
    private class Token(val reference: String, val nip: String, val created: Instant) {
        var lastUse: Instant? = null
    }
    private class Invoice(val ordinal: Int, val reference: String, val hash: ByteArray, val received: Instant,
                          val statusCode: Int, val statusDescription: String, val details: List<String>?,
                          val invoiceNumber: String?, val issueDate: String?, val sellerNip: String?, val ksefNumber: String?) {
        var polls = 0
    }
    private class Session(val reference: String, val auth: Auth, val key: ByteArray, val iv: ByteArray, val created: Instant) {
        val invoices = mutableListOf<Invoice>()
        var updated: Instant = created
        var closed: Instant? = null
        var pollsAfterClose = 0
        var upoReference: String? = null
    }

    private val challenges = ConcurrentHashMap<String, Long>()
    private val authByReference = ConcurrentHashMap<String, Auth>()
    private val authByAuthToken = ConcurrentHashMap<String, Auth>()
    private val authByAccessToken = ConcurrentHashMap<String, Auth>()
    private val tokens = ConcurrentHashMap<String, Token>()
    private val sessions = ConcurrentHashMap<String, Session>()

    init {
        server.createContext("/") { exchange ->
            try {
                synchronized(this) { route(exchange) }
            } catch (e: Exception) {
                respond(exchange, 500, error(500, "Stand-in error: ${e.message}"))
            } finally {
                exchange.close()
            }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "ksef-stand-in").apply { isDaemon = true } }
        server.start()
    }

    override fun close() = server.stop(0)

    // ---------------------------------------------------------------------------------------------
    private fun route(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/v2").trimEnd('/')
        val method = ex.requestMethod
        val body = ex.requestBody.readBytes()
        fun match(pattern: String): List<String>? = Regex(pattern).matchEntire(path)?.groupValues?.drop(1)

        when {
            method == "GET" && path == "/security/public-key-certificates" -> respond(ex, 200, publicKeys())
            method == "POST" && path == "/auth/challenge" -> respond(ex, 200, challenge(ex))
            method == "POST" && path == "/auth/ksef-token" -> ksefToken(ex, body)
            method == "POST" && path == "/auth/token/redeem" -> redeem(ex)
            method == "DELETE" && path == "/auth/sessions/current" -> {
                val auth = bearer(ex)?.let { authByAccessToken.remove(it) }
                if (auth == null) respond(ex, 401, null) else respond(ex, 204, null)
            }
            method == "GET" && match("/auth/([^/]+)") != null -> authStatus(ex, match("/auth/([^/]+)")!![0])
            method == "POST" && path == "/sessions/online" -> openSession(ex, body)
            method == "POST" && match("/sessions/online/([^/]+)/invoices") != null ->
                sendInvoice(ex, match("/sessions/online/([^/]+)/invoices")!![0], body)
            method == "POST" && match("/sessions/online/([^/]+)/close") != null ->
                closeSession(ex, match("/sessions/online/([^/]+)/close")!![0])
            method == "GET" && match("/sessions/([^/]+)") != null -> sessionStatus(ex, match("/sessions/([^/]+)")!![0])
            method == "GET" && match("/sessions/([^/]+)/invoices/ksef/([^/]+)/upo") != null -> {
                val (s, k) = match("/sessions/([^/]+)/invoices/ksef/([^/]+)/upo")!!
                invoiceUpo(ex, s) { it.ksefNumber == k }
            }
            method == "GET" && match("/sessions/([^/]+)/invoices/([^/]+)/upo") != null -> {
                val (s, i) = match("/sessions/([^/]+)/invoices/([^/]+)/upo")!!
                invoiceUpo(ex, s) { it.reference == i }
            }
            method == "GET" && match("/sessions/([^/]+)/invoices/([^/]+)") != null -> {
                val (s, i) = match("/sessions/([^/]+)/invoices/([^/]+)")!!
                invoiceStatus(ex, s, i)
            }
            method == "GET" && match("/sessions/([^/]+)/upo/([^/]+)") != null -> {
                val (s, u) = match("/sessions/([^/]+)/upo/([^/]+)")!!
                sessionUpo(ex, s, u)
            }
            method == "GET" && match("/tokens/([^/]+)") != null -> tokenStatus(ex, match("/tokens/([^/]+)")!![0])
            else -> respond(ex, 404, error(404, "No such operation in the KSeF stand-in: $method $path"))
        }
    }

    // ---- security / auth ------------------------------------------------------------------------
    private fun publicKeys(): JsonElement = buildJsonArray {
        for (usage in listOf("KsefTokenEncryption", "SymmetricKeyEncryption")) {
            add(buildJsonObject {
                put("certificate", b64(certificate))
                put("validFrom", Instant.now().minus(1, ChronoUnit.DAYS).toString())
                put("validTo", Instant.now().plus(365, ChronoUnit.DAYS).toString())
                putJsonArray("usage") { add(JsonPrimitive(usage)) }
            })
        }
    }

    private fun challenge(ex: HttpExchange): JsonElement {
        val now = Instant.now().truncatedTo(ChronoUnit.MILLIS)
        val challenge = reference("CR") + "-" + hex(2)   // 36 characters, like KSeF's
        challenges[challenge] = now.toEpochMilli()
        return buildJsonObject {
            put("challenge", challenge)
            put("timestamp", now.toString())
            put("timestampMs", now.toEpochMilli())
            put("clientIp", ex.remoteAddress.address.hostAddress)
        }
    }

    private fun ksefToken(ex: HttpExchange, body: ByteArray) {
        val request = Json.parseToJsonElement(String(body, Charsets.UTF_8)).jsonObject
        val challenge = request.str("challenge")
        val challengeMs = challenge?.let { challenges.remove(it) }
            ?: return respond(ex, 400, error(21401, "Nieprawidłowe wyzwanie autoryzacyjne.", "challenge"))
        val context = request["contextIdentifier"]?.jsonObject
        val nip = context?.str("value")
        if (context?.str("type") != "Nip" || nip == null || !nip.matches(Regex("\\d{10}"))) {
            return respond(ex, 400, error(21405, "Błąd walidacji danych wejściowych.", "contextIdentifier"))
        }
        val plain = runCatching {
            String(rsaOaep(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(request.str("encryptedToken"))), Charsets.UTF_8)
        }.getOrNull() ?: return respond(ex, 400, error(21405, "Błąd walidacji danych wejściowych.", "encryptedToken"))
        val token = plain.substringBeforeLast('|')
        val parts = token.split('|')
        // A token is "<reference>|nip-<NIP>|<secret>" and only opens its own NIP's context.
        val tokenNip = parts.getOrNull(1)?.removePrefix("nip-")
        val (code, description) = when {
            plain.substringAfterLast('|') != challengeMs.toString() ->
                450 to "Uwierzytelnianie zakończone niepowodzeniem z powodu błędnego tokenu"
            parts.size != 3 || tokenNip != nip ->
                450 to "Uwierzytelnianie zakończone niepowodzeniem z powodu błędnego tokenu"
            else -> 200 to "Uwierzytelnianie zakończone sukcesem"
        }
        val tokenReference = parts[0]   // KSeF tokens start with their reference number
        val now = Instant.now()
        // Any decrypted token shaped reference|nip-NIP|secret whose NIP matches the context is
        // accepted and recorded here on its first success. KSeF accepts only tokens it has issued.
        if (code == 200) tokens.getOrPut(tokenReference) { Token(tokenReference, nip, now) }.lastUse = now
        val auth = Auth(nip, tokenReference, code, description, now, sha256b64(body))
        val reference = reference("AU")
        val authToken = UUID.randomUUID().toString()
        authByReference[reference] = auth
        authByAuthToken[authToken] = auth
        respond(ex, 202, buildJsonObject {
            put("referenceNumber", reference)
            putJsonObject("authenticationToken") {
                put("token", authToken)
                put("validUntil", now.plus(15, ChronoUnit.MINUTES).toString())
            }
        })
    }

    private fun authStatus(ex: HttpExchange, reference: String) {
        val auth = bearer(ex)?.let { authByAuthToken[it] }
        if (auth == null || authByReference[reference] !== auth) return respond(ex, 401, null)
        // The first poll finds the operation still running, as KSeF's asynchronous check does.
        val (code, description) = if (auth.polls++ == 0) 100 to "Uwierzytelnianie w toku" else auth.statusCode to auth.statusDescription
        respond(ex, 200, buildJsonObject {
            put("startDate", auth.started.toString())
            put("authenticationMethod", "Token")
            putJsonObject("authenticationMethodInfo") {
                put("category", "Token")
                put("code", "token.ksef")
                put("displayName", "Token KSeF")
            }
            putJsonObject("status") { put("code", code); put("description", description) }
            put("isTokenRedeemed", auth.redeemed)
        })
    }

    private fun redeem(ex: HttpExchange) {
        val auth = bearer(ex)?.let { authByAuthToken[it] } ?: return respond(ex, 401, null)
        if (auth.statusCode != 200 || auth.polls == 0 || auth.redeemed) {
            return respond(ex, 400, error(21301, "Brak autoryzacji.", "Tokeny zostały już pobrane lub uwierzytelnianie nie zakończyło się sukcesem."))
        }
        auth.redeemed = true
        val accessToken = UUID.randomUUID().toString()
        authByAccessToken[accessToken] = auth
        val now = Instant.now()
        respond(ex, 200, buildJsonObject {
            putJsonObject("accessToken") { put("token", accessToken); put("validUntil", now.plus(15, ChronoUnit.MINUTES).toString()) }
            putJsonObject("refreshToken") { put("token", UUID.randomUUID().toString()); put("validUntil", now.plus(7, ChronoUnit.DAYS).toString()) }
        })
    }

    // ---- online session -------------------------------------------------------------------------
    private fun openSession(ex: HttpExchange, body: ByteArray) {
        val auth = bearer(ex)?.let { authByAccessToken[it] } ?: return respond(ex, 401, null)
        val request = Json.parseToJsonElement(String(body, Charsets.UTF_8)).jsonObject
        val form = request["formCode"]?.jsonObject
        if (form?.str("systemCode") != "FA (3)" || form.str("value") != "FA") {
            return respond(ex, 400, error(21405, "Błąd walidacji danych wejściowych.", "formCode"))
        }
        val encryption = request["encryption"]?.jsonObject
        val key = runCatching { rsaOaep(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encryption?.str("encryptedSymmetricKey"))) }.getOrNull()
        val iv = runCatching { Base64.getDecoder().decode(encryption?.str("initializationVector")) }.getOrNull()
        if (key == null || key.size != 32 || iv == null || iv.size != 16) {
            return respond(ex, 400, error(21405, "Błąd walidacji danych wejściowych.", "encryption"))
        }
        val session = Session(reference("SO"), auth, key, iv, Instant.now())
        sessions[session.reference] = session
        respond(ex, 201, buildJsonObject {
            put("referenceNumber", session.reference)
            put("validUntil", session.created.plus(12, ChronoUnit.HOURS).toString())
        })
    }

    private fun sendInvoice(ex: HttpExchange, sessionRef: String, body: ByteArray) {
        val session = ownSession(ex, sessionRef) ?: return
        if (session.closed != null) return respond(ex, 400, error(21180, "Status sesji nie pozwala na wykonanie operacji.", "Sesja zamknięta."))
        val request = Json.parseToJsonElement(String(body, Charsets.UTF_8)).jsonObject
        val declaredHash = request.str("invoiceHash")
        val encrypted = runCatching { Base64.getDecoder().decode(request.str("encryptedInvoiceContent")) }.getOrNull()
            ?: return respond(ex, 400, error(21405, "Błąd walidacji danych wejściowych.", "encryptedInvoiceContent"))
        if (request.str("encryptedInvoiceHash") != sha256b64(encrypted) || request.long("encryptedInvoiceSize") != encrypted.size.toLong()) {
            return respond(ex, 400, error(21405, "Błąd walidacji danych wejściowych.", "encryptedInvoiceHash / encryptedInvoiceSize"))
        }
        val now = Instant.now()
        val reference = reference("EE")
        val ordinal = session.invoices.size + 1
        val plain = runCatching {
            Cipher.getInstance("AES/CBC/PKCS5Padding")
                .apply { init(Cipher.DECRYPT_MODE, SecretKeySpec(session.key, "AES"), IvParameterSpec(session.iv)) }
                .doFinal(encrypted)
        }.getOrNull()
        val hash = plain?.let { MessageDigest.getInstance("SHA-256").digest(it) } ?: ByteArray(32)
        val fields = plain?.let { invoiceFields(it) }
        fun invoice(code: Int, description: String, details: List<String>? = null, ksefNumber: String? = null) =
            Invoice(ordinal, reference, hash, now, code, description, details, fields?.get("P_2"), fields?.get("P_1"), fields?.get("NIP"), ksefNumber)
        val invoice = when {
            plain == null -> invoice(435, "Błąd odszyfrowania pliku")
            declaredHash != b64(hash) || request.long("invoiceSize") != plain.size.toLong() ->
                invoice(430, "Błąd weryfikacji pliku faktury", listOf("Skrót lub rozmiar faktury nie zgadza się z przesłanym plikiem."))
            // Only the root element name Faktura and the NIP, P_1 and P_2 values are checked. KSeF
            // also validates the document against the FA (3) schema, so invoices that fail there
            // can still get 200 here.
            fields == null -> invoice(450, "Błąd weryfikacji semantyki dokumentu faktury", listOf("Dokument nie jest fakturą FA (3)."))
            listOf("NIP", "P_1", "P_2").any { fields[it].isNullOrBlank() } ->
                invoice(450, "Błąd weryfikacji semantyki dokumentu faktury", listOf("Brak NIP sprzedawcy, daty wystawienia (P_1) lub numeru faktury (P_2)."))
            fields["NIP"] != session.auth.nip -> invoice(410, "Nieprawidłowy zakres uprawnień",
                listOf("NIP sprzedawcy ${fields["NIP"]} nie odpowiada kontekstowi ${session.auth.nip}."))
            sessions.values.any { s -> s.invoices.any { it.ksefNumber != null && it.sellerNip == fields["NIP"] && it.invoiceNumber == fields["P_2"] } } ->
                invoice(440, "Duplikat faktury")
            else -> invoice(200, "Sukces", ksefNumber = ksefNumber(fields["NIP"]!!, now))
        }
        session.invoices += invoice
        session.updated = now
        respond(ex, 202, buildJsonObject { put("referenceNumber", reference) })
    }

    private fun closeSession(ex: HttpExchange, sessionRef: String) {
        val session = ownSession(ex, sessionRef) ?: return
        if (session.closed == null) {
            session.closed = Instant.now()
            session.updated = session.closed!!
        }
        respond(ex, 204, null)
    }

    private fun sessionStatus(ex: HttpExchange, sessionRef: String) {
        val session = ownSession(ex, sessionRef) ?: return
        val accepted = session.invoices.count { it.ksefNumber != null }
        val (code, description) = when {
            session.closed == null -> 100 to "Sesja interaktywna otwarta"
            session.invoices.isEmpty() -> 440 to "Sesja anulowana"
            accepted == 0 -> 445 to "Błąd weryfikacji, brak poprawnych faktur"
            session.pollsAfterClose++ == 0 -> 170 to "Sesja interaktywna zamknięta"
            else -> 200 to "Sesja interaktywna przetworzona pomyślnie"
        }
        if (code == 200 && session.upoReference == null) session.upoReference = reference("EU")
        respond(ex, 200, buildJsonObject {
            putJsonObject("status") { put("code", code); put("description", description) }
            put("dateCreated", session.created.toString())
            put("dateUpdated", session.updated.toString())
            put("validUntil", session.created.plus(12, ChronoUnit.HOURS).toString())
            if (code == 200) putJsonObject("upo") {
                putJsonArray("pages") {
                    add(buildJsonObject {
                        put("referenceNumber", session.upoReference)
                        put("downloadUrl", "$baseUrl/v2/sessions/${session.reference}/upo/${session.upoReference}")
                        put("downloadUrlExpirationDate", Instant.now().plus(1, ChronoUnit.HOURS).toString())
                    })
                }
            }
            put("invoiceCount", session.invoices.size)
            put("successfulInvoiceCount", accepted)
            put("failedInvoiceCount", session.invoices.size - accepted)
        })
    }

    private fun invoiceStatus(ex: HttpExchange, sessionRef: String, invoiceRef: String) {
        val session = ownSession(ex, sessionRef) ?: return
        val invoice = session.invoices.firstOrNull { it.reference == invoiceRef }
            ?: return respond(ex, 400, error(21155, "Nie znaleziono faktury o podanym numerze referencyjnym.", invoiceRef))
        // The first look finds the invoice still being processed.
        val processing = invoice.polls++ == 0
        respond(ex, 200, buildJsonObject {
            put("ordinalNumber", invoice.ordinal)
            put("referenceNumber", invoice.reference)
            put("invoiceHash", b64(invoice.hash))
            put("invoicingDate", invoice.received.toString())
            putJsonObject("status") {
                if (processing) {
                    put("code", 150); put("description", "Trwa przetwarzanie")
                } else {
                    put("code", invoice.statusCode); put("description", invoice.statusDescription)
                    invoice.details?.let { d -> putJsonArray("details") { d.forEach { add(JsonPrimitive(it)) } } }
                }
            }
            invoice.invoiceNumber?.let { put("invoiceNumber", it) }
            if (!processing && invoice.ksefNumber != null) {
                put("ksefNumber", invoice.ksefNumber)
                put("acquisitionDate", invoice.received.toString())
                put("upoDownloadUrl", "$baseUrl/v2/sessions/${session.reference}/invoices/${invoice.reference}/upo")
                put("upoDownloadUrlExpirationDate", Instant.now().plus(1, ChronoUnit.HOURS).toString())
            }
            put("invoicingMode", "Online")
        })
    }

    private fun invoiceUpo(ex: HttpExchange, sessionRef: String, which: (Invoice) -> Boolean) {
        val session = ownSession(ex, sessionRef) ?: return
        val invoice = session.invoices.firstOrNull { which(it) && it.ksefNumber != null && it.polls > 0 }
            ?: return respond(ex, 400, error(21178, "Nie znaleziono UPO dla podanych kryteriów.", sessionRef))
        respondXml(ex, upoXml(session, listOf(invoice)))
    }

    private fun sessionUpo(ex: HttpExchange, sessionRef: String, upoRef: String) {
        val session = ownSession(ex, sessionRef) ?: return
        if (session.upoReference != upoRef) return respond(ex, 400, error(21178, "Nie znaleziono UPO dla podanych kryteriów.", upoRef))
        respondXml(ex, upoXml(session, session.invoices.filter { it.ksefNumber != null }))
    }

    private fun tokenStatus(ex: HttpExchange, reference: String) {
        bearer(ex)?.let { authByAccessToken[it] } ?: return respond(ex, 401, null)
        val token = tokens[reference] ?: return respond(ex, 400, error(21303, "Nie znaleziono tokena o podanym numerze referencyjnym.", reference))
        respond(ex, 200, buildJsonObject {
            put("referenceNumber", token.reference)
            putJsonObject("authorIdentifier") { put("type", "Nip"); put("value", token.nip) }
            putJsonObject("contextIdentifier") { put("type", "Nip"); put("value", token.nip) }
            put("description", "Token KSeF (stand-in)")
            // Permissions, status and description are fixed here and not taken from the token,
            // unlike KSeF, which reports the token's own.
            putJsonArray("requestedPermissions") { add(JsonPrimitive("InvoiceRead")); add(JsonPrimitive("InvoiceWrite")) }
            put("dateCreated", token.created.toString())
            put("status", "Active")
            token.lastUse?.let { put("lastUseDate", it.toString()) }
        })
    }

    // ---- helpers --------------------------------------------------------------------------------
    private fun ownSession(ex: HttpExchange, reference: String): Session? {
        val auth = bearer(ex)?.let { authByAccessToken[it] }
        if (auth == null) { respond(ex, 401, null); return null }
        val session = sessions[reference]
        if (session == null || session.auth.nip != auth.nip) {
            respond(ex, 400, error(21170, "Sesja o podanym numerze referencyjnym nie istnieje.", reference))
            return null
        }
        return session
    }

    /** Seller NIP (Podmiot1), P_1 and P_2 of an FA invoice, or null when the bytes are no such XML. */
    private fun invoiceFields(xml: ByteArray): Map<String, String?>? = runCatching {
        val doc = DocumentBuilderFactory.newInstance().apply {
            setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        }.newDocumentBuilder().parse(xml.inputStream())
        if (doc.documentElement.localName ?: doc.documentElement.tagName.substringAfter(':') != "Faktura") return null
        val seller = doc.getElementsByTagName("Podmiot1").item(0) as? org.w3c.dom.Element
        mapOf(
            "NIP" to seller?.getElementsByTagName("NIP")?.item(0)?.textContent?.trim(),
            "P_1" to doc.getElementsByTagName("P_1").item(0)?.textContent?.trim(),
            "P_2" to doc.getElementsByTagName("P_2").item(0)?.textContent?.trim()
        )
    }.getOrNull()

    private fun upoXml(session: Session, invoices: List<Invoice>): String = buildString {
        val zone = DateTimeFormatter.ISO_OFFSET_DATE_TIME.withZone(ZoneOffset.UTC)
        // The UPO built here carries no signature, unlike the UPO that KSeF issues.
        appendLine("""<?xml version="1.0" encoding="utf-8"?>""")
        appendLine("""<Potwierdzenie xmlns="http://upo.schematy.mf.gov.pl/KSeF/v4-2">""")
        appendLine("  <NazwaPodmiotuPrzyjmujacego>KSeF stand-in (środowisko lokalne)</NazwaPodmiotuPrzyjmujacego>")
        appendLine("  <NumerReferencyjnySesji>${session.reference}</NumerReferencyjnySesji>")
        appendLine("  <Uwierzytelnienie>")
        appendLine("    <IdKontekstu><Nip>${session.auth.nip}</Nip></IdKontekstu>")
        appendLine("    <SkrotDokumentuUwierzytelniajacego>${session.auth.requestHash}</SkrotDokumentuUwierzytelniajacego>")
        appendLine("  </Uwierzytelnienie>")
        appendLine("  <NazwaStrukturyLogicznej>Schemat_FA(3)_v1-0E.xsd</NazwaStrukturyLogicznej>")
        appendLine("  <KodFormularza>FA (3)</KodFormularza>")
        for (invoice in invoices) {
            appendLine("  <Dokument>")
            appendLine("    <NipSprzedawcy>${invoice.sellerNip}</NipSprzedawcy>")
            appendLine("    <NumerKSeFDokumentu>${invoice.ksefNumber}</NumerKSeFDokumentu>")
            appendLine("    <NumerFaktury>${escape(invoice.invoiceNumber ?: "")}</NumerFaktury>")
            appendLine("    <DataWystawieniaFaktury>${escape(invoice.issueDate ?: "")}</DataWystawieniaFaktury>")
            appendLine("    <DataPrzeslaniaDokumentu>${zone.format(invoice.received)}</DataPrzeslaniaDokumentu>")
            appendLine("    <DataNadaniaNumeruKSeF>${zone.format(invoice.received)}</DataNadaniaNumeruKSeF>")
            appendLine("    <SkrotDokumentu>${b64(invoice.hash)}</SkrotDokumentu>")
            appendLine("    <TrybWysylki>Online</TrybWysylki>")
            appendLine("  </Dokument>")
        }
        append("</Potwierdzenie>")
    }

    /** NIP-YYYYMMDD-12 hex-CRC-8 (polynomial 0x07, initial 0x00), as KSeF numbers invoices. */
    private fun ksefNumber(nip: String, at: Instant): String {
        val data = "$nip-${DAY.format(at)}-${hex(6)}"
        var crc = 0
        for (b in data.toByteArray(Charsets.US_ASCII)) {
            crc = crc xor (b.toInt() and 0xFF)
            repeat(8) { crc = if (crc and 0x80 != 0) ((crc shl 1) xor 0x07) and 0xFF else (crc shl 1) and 0xFF }
        }
        return "$data-%02X".format(crc)
    }

    /** Reference numbers shaped like KSeF's: 20250626-EE-2F20AD2000-242386DF86-52. */
    private fun reference(kind: String): String =
        "${DAY.format(Instant.now())}-$kind-${hex(5)}-${hex(5)}-${hex(1)}"

    private fun hex(bytes: Int): String = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02X".format(it) }

    private fun rsaOaep(mode: Int): Cipher = Cipher.getInstance("RSA/ECB/OAEPPadding").apply {
        init(mode, keyPair.private, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
    }

    private fun bearer(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()

    private fun error(code: Int, description: String, vararg details: String): JsonElement = buildJsonObject {
        putJsonObject("exception") {
            putJsonArray("exceptionDetailList") {
                add(buildJsonObject {
                    put("exceptionCode", code)
                    put("exceptionDescription", description)
                    putJsonArray("details") { details.forEach { add(JsonPrimitive(it)) } }
                })
            }
            put("serviceName", "KSeF stand-in")
            put("timestamp", Instant.now().toString())
        }
    }

    private fun respond(ex: HttpExchange, status: Int, json: JsonElement?) {
        if (json == null) {
            ex.sendResponseHeaders(status, -1)
            return
        }
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun respondXml(ex: HttpExchange, xml: String) {
        val bytes = xml.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/xml; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun JsonObject.str(name: String): String? = (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.content
    private fun JsonObject.long(name: String): Long? = (this[name] as? JsonPrimitive)?.content?.toLongOrNull()
    private fun b64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)
    private fun sha256b64(bytes: ByteArray): String = b64(MessageDigest.getInstance("SHA-256").digest(bytes))
    private fun escape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    companion object {
        private val DAY: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMdd").withZone(ZoneOffset.UTC)

        /** Starts the stand-in on 127.0.0.1:[port] (0 = any free port). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): KsefStandIn =
            KsefStandIn(HttpServer.create(InetSocketAddress("127.0.0.1", port), 0))

        /** Runs it alone: `main [port]` (default 0 = a free port); prints the base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIn = start(args.firstOrNull()?.toInt() ?: 0)
            println("KSeF stand-in on ${standIn.baseUrl} (set rycos.ksef.baseUrl=${standIn.baseUrl})")
            Thread.currentThread().join()
        }

        /** A self-signed X.509 (v1) certificate for [keyPair], DER-encoded, SHA256withRSA. */
        private fun selfSignedCertificate(keyPair: KeyPair, subject: String): ByteArray {
            val cn = subject.removePrefix("CN=")
            val name = der(0x30, der(0x31, der(0x30, byteArrayOf(0x06, 0x03, 0x55, 0x04, 0x03) + der(0x0C, cn.toByteArray()))))
            val sha256WithRsa = der(0x30, byteArrayOf(0x06, 0x09, 0x2A, 0x86.toByte(), 0x48, 0x86.toByte(), 0xF7.toByte(), 0x0D, 0x01, 0x01, 0x0B, 0x05, 0x00))
            val time = DateTimeFormatter.ofPattern("yyMMddHHmmss'Z'").withZone(ZoneOffset.UTC)
            val now = Instant.now()
            val validity = der(0x30, der(0x17, time.format(now.minus(1, ChronoUnit.DAYS)).toByteArray()) +
                der(0x17, time.format(now.plus(3650, ChronoUnit.DAYS)).toByteArray()))
            val tbs = der(0x30, der(0x02, BigInteger.valueOf(now.toEpochMilli()).toByteArray()) + sha256WithRsa + name + validity + name + keyPair.public.encoded)
            val signature = Signature.getInstance("SHA256withRSA").apply { initSign(keyPair.private); update(tbs) }.sign()
            return der(0x30, tbs + sha256WithRsa + der(0x03, byteArrayOf(0) + signature))
        }

        private fun der(tag: Int, content: ByteArray): ByteArray {
            val out = ByteArrayOutputStream()
            out.write(tag)
            val n = content.size
            when {
                n < 0x80 -> out.write(n)
                n < 0x100 -> { out.write(0x81); out.write(n) }
                else -> { out.write(0x82); out.write(n shr 8); out.write(n and 0xFF) }
            }
            out.write(content)
            return out.toByteArray()
        }
    }
}
