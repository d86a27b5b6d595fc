/*
 * Answers one JSON-RPC request per loopback connection: serve reads a single line, handle parses
 * it and runs call inside one shared lock, and the reply line is written before any printing
 * starts. Items, receipts, daily reports and the text of every issued document live in in-memory
 * lists and maps; receipts, daily reports and period reports all draw their jpkId from one
 * counter, so weźDokument can fetch any of them by that id. Amounts are integers in grosze,
 * quantities are in thousandths, and the tax due per rate is worked out back from the gross total.
 * ESC/POS print jobs are collected while a call runs and are sent to the print port on a separate
 * thread, after printDelayMs, only if the call returned normally. An RpcError becomes an error
 * reply with its own code, and any other exception becomes -32602. The install extension registers
 * the package and its launcher activity with Robolectric and ActivityManagerStub, and counts each
 * start of that activity in opened.
 */
package com.synezo.rycos.stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import org.robolectric.Shadows.shadowOf

/**
 * Stand-in for the Aplikasa 123 cash-register app (pl.kasa123.aplikasa / pl.kasa123.aplikasa3) that the
 * fiscal routes reach through AplikasaHelper.kt: JSON-RPC 2.0 over TCP on 127.0.0.1:8888, one request
 * line in, one reply line out, then the connection closes. It keeps items, receipts and reports in
 * memory, answers with the shapes the app's callers parse, and like the real app prints every receipt
 * (and every report asked to be printed) as raw ESC/POS to 127.0.0.1:9100, the print-capture port.
 * Documents come as PDF (built by hand), ESC/POS or PNG.
 *
 * Tests: `val stub = Aplikasa123Stub(); val port = stub.start(0); ...; stub.stop()`, with the app's setting
 * `aplikasa.port` (system property rycos.aplikasa.port) pointed at that port. install(app) also puts the app
 * on the (Robolectric) device as pl.kasa123.aplikasa with its launcher activity, whose start
 * ActivityManagerStub carries out: it prints that the app opened and counts it in opened.
 * Command line (needs only Gson and the Kotlin stdlib):
 * `java -cp target/test-classes:<gson.jar>:<kotlin-stdlib.jar> com.synezo.rycos.stubs.Aplikasa123Stub [port=8888] [printPort=9100]`.
 *
 * Wire shapes (the app's side is not documented anywhere in the tree): errors are
 * {"code":"<string>","message":...}: 101 wrong cashier/password, 201 unknown item, 202 unknown PTU rate,
 * 203 unsupported element, 204 empty receipt, 205 payment below the amount due, 301 receipt not found,
 * 302 document not found, 303 unsupported document format, -32601/-32602/-32700 JSON-RPC. wystawRaportDobowy
 * answers {wystawiony, jpkId, pozostałoRaportów}; wystawiony=false when the previous report is later than
 * maksCzasPoprzedniego. Report documents are fetched with weźDokument by their jpkId.
 */
class Aplikasa123Stub(
    var printHost: String = "127.0.0.1",
    var printPort: Int = 9100,
    /** weźWersję: 300 and above is Aplikasa 3 (V3 pipeline), below is Aplikasa 2. */
    var wersjaKasy: Int = 300,
    /** The owner ("Właściciel") password the register accepts. */
    var ownerPassword: String = "0000",
    /** The real app prints after it has answered; the capture is published by some callers only then. */
    var printDelayMs: Long = 100,
) {
    private class RpcError(val code: String, message: String) : Exception(message)

    /** How often the app's main activity was started on the device. */
    @Volatile var opened = 0

    private class Line(val name: String, val qty: Long /* thousandths */, val price: Long, val value: Long, val ptu: String)

    private class Receipt(
        val jpkId: Long, val nrParagonu: Long, val nrDok: Long, val ownId: String?, val time: Long,
        val lines: List<Line>, val byRate: Map<String, Long>, val sumaBrutto: Long, val sumaPtu: Long,
        val doZaplaty: Long, val waluta: String, val anulowany: Boolean, val text: List<String>,
    )

    private class Report(val jpkId: Long, val number: Long, val time: Long, val receipts: Int, val byRate: Map<String, Long>)

    private val gson = Gson()
    private val lock = Any()
    private val rates = linkedMapOf("a" to 2300L, "b" to 800L, "c" to 500L, "d" to 0L)
    private val items = linkedMapOf<String, JsonObject>()
    private val receipts = mutableListOf<Receipt>()
    private val dailyReports = mutableListOf<Report>()
    private val documents = mutableMapOf<Long, List<String>>()
    private var nextJpkId = 1001L
    private var nextDocNo = 1L
    private var server: ServerSocket? = null

    val nrUnikatowy = "ABC12345678"
    val nip = "5250001009"
    private val header = listOf("SKLEP TESTOWY", "ul. Przykładowa 1, 00-001 Warszawa", "NIP $nip")

    /** Listens on loopback; port 0 picks a free one. Returns the port. */
    fun start(port: Int = 8888): Int {
        val ss = ServerSocket()
        ss.reuseAddress = true
        ss.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
        server = ss
        thread(name = "Aplikasa123Stub", isDaemon = true) {
            while (!ss.isClosed) {
                val socket = try { ss.accept() } catch (_: Exception) { break }
                thread(name = "Aplikasa123Stub-client", isDaemon = true) { serve(socket) }
            }
        }
        return ss.localPort
    }

    fun stop() {
        server?.close()
        server = null
    }

    private fun serve(socket: Socket) {
        socket.use {
            it.soTimeout = 30_000
            val request = it.getInputStream().bufferedReader(Charsets.UTF_8).readLine() ?: return
            val (reply, afterReply) = handle(request)
            it.getOutputStream().write((reply + "\n").toByteArray(Charsets.UTF_8))
            it.getOutputStream().flush()
            afterReply?.let { print -> thread(isDaemon = true) { Thread.sleep(printDelayMs); print() } }
        }
    }

    /** The reply line, and the printing to do once it has been sent. */
    private fun handle(requestLine: String): Pair<String, (() -> Unit)?> {
        val request = try { JsonParser.parseString(requestLine).asJsonObject } catch (e: Exception) {
            return Pair(reply(JsonNull.INSTANCE, null, RpcError("-32700", "Parse error")), null)
        }
        val id = request.get("id") ?: JsonNull.INSTANCE
        val params = request.get("params")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val toPrint = mutableListOf<ByteArray>()
        val result = try {
            synchronized(lock) { call(request.get("method")?.asString, params, toPrint) }
        } catch (e: RpcError) {
            return Pair(reply(id, null, e), null)
        } catch (e: Exception) {
            return Pair(reply(id, null, RpcError("-32602", "Invalid params: ${e.message}")), null)
        }
        val print = if (toPrint.isEmpty()) null else ({ toPrint.forEach { sendToPrinter(it) } })
        return Pair(reply(id, result, null), print)
    }

    private fun reply(id: JsonElement, result: JsonElement?, error: RpcError?): String = JsonObject().apply {
        addProperty("jsonrpc", "2.0")
        add("id", id)
        if (error != null) add("error", JsonObject().apply {
            addProperty("code", error.code)
            addProperty("message", error.message)
        }) else add("result", result)
    }.toString()

    private fun call(method: String?, p: JsonObject, toPrint: MutableList<ByteArray>): JsonElement = when (method) {
        "uruchomKasę" -> JsonPrimitive(true)
        "weźWersję" -> obj("wersjaApi" to 3, "wersjaKasy" to wersjaKasy)
        "weźInformacjeOKasie" -> obj(
            "nrUnikatowy" to nrUnikatowy, "nip" to nip, "czyTrybDoOdczytu" to false, "nrEwidencyjny" to "2026/000123",
            "model" to "Aplikasa 123", "waluta" to "PLN", "czasKasy" to System.currentTimeMillis(),
            "doKiedyLicencjaWażna" to System.currentTimeMillis() + 365L * 86_400_000L,
            "czasOstRapDob" to dailyReports.lastOrNull()?.time, "nrWersji" to wersjaKasy.toString(),
            "nazwaWersji" to "Aplikasa 123 ${wersjaKasy / 100}.${wersjaKasy % 100}",
        )
        "weźStawkiPtu" -> {
            checkCashier(p)
            obj("stawkiPtu" to JsonArray().apply { rates.forEach { (k, v) -> add(obj("stawkaPtu" to k, "wart" to v)) } },
                "pozostałeZmiany" to 30)
        }
        "ustawTowar" -> {
            checkCashier(p)
            val towar = p.getAsJsonObject("towar") ?: throw RpcError("-32602", "Brak towaru")
            val name = towar.get("nazwa")?.takeUnless { it.isJsonNull }?.asString?.trim()
            if (name.isNullOrEmpty()) throw RpcError("201", "Towar bez nazwy")
            val ptu = towar.get("stawkaPtu")?.takeUnless { it.isJsonNull }?.asString
            if (ptu != "no" && ptu !in rates) throw RpcError("202", "Nieznana stawka PTU: $ptu")
            items[name] = towar
            JsonPrimitive(true)
        }
        "weźTowary" -> {
            checkCashier(p)
            obj("towary" to JsonArray().apply { items.values.forEach { add(obj("towar" to it, "zmienialny" to true)) } })
        }
        "dodajEltyParagonu" -> issueReceipt(p, toPrint)
        "znajdźParagon" -> {
            val ownId = p.get("idWłasnyKlienta")?.asString
            val r = receipts.lastOrNull { it.ownId != null && it.ownId == ownId } ?: throw RpcError("301", "Nie znaleziono paragonu $ownId")
            obj("nrUnikatKasy" to nrUnikatowy, "wystawiony" to true, "paragonWystawiony" to issued(r, null))
        }
        "weźDokument" -> {
            checkCashier(p)
            val jpkId = p.get("jpkId")?.takeUnless { it.isJsonNull }?.asLong ?: throw RpcError("-32602", "Brak jpkId")
            val text = documents[jpkId] ?: throw RpcError("302", "Nie znaleziono dokumentu $jpkId")
            document(text, p.getAsJsonObject("wydruk")?.get("format")?.asInt ?: 0)
        }
        "wystawRapDob" -> {
            checkCashier(p)
            toPrint += escPos(dailyReport().let { documents.getValue(it.jpkId) })
            JsonPrimitive(true)
        }
        "wystawRaportDobowy" -> {
            checkCashier(p)
            val maxPrevious = p.get("maksCzasPoprzedniego")?.asLong
            val last = dailyReports.lastOrNull()
            if (maxPrevious != null && last != null && last.time > maxPrevious) {
                obj("wystawiony" to false, "pozostałoRaportów" to REPORTS_IN_MEMORY - dailyReports.size)
            } else {
                val report = dailyReport()
                if (p.has("wydrukowanie")) toPrint += escPos(documents.getValue(report.jpkId))
                obj("wystawiony" to true, "jpkId" to report.jpkId, "pozostałoRaportów" to REPORTS_IN_MEMORY - dailyReports.size)
            }
        }
        "wystawRaportOkresowy" -> {
            checkCashier(p)
            val okres = p.getAsJsonObject("raportyDobowe").getAsJsonObject("okres")
            val from = okres.get("początek").asLong
            val to = okres.get("koniec").asLong
            val reports = dailyReports.filter { it.time in from..to }
            val title = if (p.get("łączny")?.asBoolean == true) "RAPORT OKRESOWY ŁĄCZNY" else "RAPORT OKRESOWY"
            val text = header + listOf(title, "Od: ${dateTime(from)}", "Do: ${dateTime(to)}", "Raporty dobowe: ${reports.size}") +
                totals(sumRates(reports.map { it.byRate }))
            periodDocument(p, text, toPrint)
        }
        "wystawRaportSprzedaży" -> {
            checkCashier(p)
            val daty = p.getAsJsonObject("datyParagonów")
            val from = daty.get("początek").asInt
            val to = daty.get("koniec").asInt
            val sold = receipts.filter { !it.anulowany && ymd(it.time) in from..to }
            val text = header + listOf("RAPORT SPRZEDAŻY", "Od: $from", "Do: $to", "Paragony: ${sold.size}") +
                totals(sumRates(sold.map { it.byRate }))
            periodDocument(p, text, toPrint)
        }
        else -> throw RpcError("-32601", "Method not found: $method")
    }

    private fun checkCashier(p: JsonObject) {
        val kasjer = p.getAsJsonObject("kasjer") ?: return
        val name = kasjer.get("nazwa")?.takeUnless { it.isJsonNull }?.asString
        val password = kasjer.get("hasło")?.takeUnless { it.isJsonNull }?.asString
        if (name != "Właściciel" || password != ownerPassword) throw RpcError("101", "Nieprawidłowy kasjer lub hasło")
    }

    private fun issueReceipt(p: JsonObject, toPrint: MutableList<ByteArray>): JsonElement {
        val start = p.getAsJsonObject("początek") ?: throw RpcError("-32602", "Brak początku paragonu")
        checkCashier(start)
        val lines = mutableListOf<Line>()
        var packaging = 0L
        var paid = 0L
        var buyerNip: String? = null
        var cancelled = false
        val footer = mutableListOf<String>()
        val payments = mutableListOf<String>()
        // Aplikasa 2: żądanieDokumentu at top level (pdf 0/1); Aplikasa 3: in the closing element (wydruk.format).
        var format: Int? = p.getAsJsonObject("żądanieDokumentu")?.get("pdf")?.asInt?.takeIf { it == 1 }?.let { 0 }
        for (element in p.getAsJsonArray("elementy") ?: JsonArray()) {
            val e = element.asJsonObject
            val dane = e.getAsJsonObject("dane") ?: JsonObject()
            when (e.get("typ").asInt) {
                0, 14 -> Unit // start (rodzaj), issue parameters (e-mail delivery is not simulated)
                4 -> {
                    val name = dane.getAsJsonObject("towar")?.get("nazwa")?.asString
                    val item = items[name] ?: throw RpcError("201", "Nieznany towar: $name")
                    val price = dane.get("cena")?.takeUnless { it.isJsonNull }?.asLong ?: item.get("cena")?.asLong ?: 0L
                    val qty = dane.get("ilość")?.asLong ?: 1000L
                    lines += Line(name!!, qty, price, Math.round(price * qty / 1000.0), item.get("stawkaPtu").asString)
                }
                8 -> {
                    val value = (dane.get("cena")?.asLong ?: 0L) * (dane.get("ile")?.asLong ?: 0L)
                    packaging += if (dane.get("wydanie")?.asBoolean == true) value else -value
                }
                11 -> if (dane.get("reszta")?.asBoolean != true) {
                    // Without kwota the payment covers what is still due.
                    val amount = dane.get("kwota")?.takeUnless { it.isJsonNull }?.asLong
                        ?: maxOf(0L, lines.sumOf { it.value } + packaging - paid)
                    paid += amount
                    payments += pad(dane.get("nazwa")?.takeUnless { it.isJsonNull }?.asString ?: paymentName(dane.get("forma")?.asInt ?: 0), money(amount))
                }
                12 -> buyerNip = dane.get("nipNabywcy")?.asString
                13 -> dane.getAsJsonArray("reklama")?.forEach { r -> r.asJsonObject.get("tekst")?.asString?.let { footer += it } }
                15 -> {
                    cancelled = dane.get("anulowany")?.asBoolean == true
                    dane.getAsJsonObject("żądanieDokumentu")?.getAsJsonObject("wydruk")?.get("format")?.asInt?.let { format = it }
                }
                else -> throw RpcError("203", "Nieobsługiwany element typu ${e.get("typ")}")
            }
        }
        if (lines.isEmpty() && packaging == 0L) throw RpcError("204", "Paragon bez pozycji")
        val byRate = lines.groupBy { it.ptu }.mapValues { (_, l) -> l.sumOf { it.value } }
        val gross = byRate.values.sum()
        val ptu = byRate.entries.sumOf { (rate, g) -> vat(rate, g) }
        val toPay = gross + packaging
        if (payments.isNotEmpty() && paid < toPay) throw RpcError("205", "Płatność ${money(paid)} mniejsza niż do zapłaty ${money(toPay)}")

        val now = System.currentTimeMillis()
        val jpkId = nextJpkId++
        val docNo = nextDocNo++
        val nr = receipts.size + 1L
        val text = header + listOf(dateTime(now) + "   nr wydr. $docNo", "PARAGON FISKALNY") +
            lines.flatMap { listOf(it.name, pad("  ${qty(it.qty)} x ${money(it.price)}", "${money(it.value)} ${it.ptu.uppercase()}")) } +
            (if (packaging != 0L) listOf(pad("Opakowania zwrotne", money(packaging))) else emptyList()) +
            totals(byRate) + listOf(pad("DO ZAPŁATY PLN", money(toPay))) + payments +
            listOfNotNull(buyerNip?.let { "NIP nabywcy: $it" }, if (cancelled) "PARAGON ANULOWANY" else null) +
            footer + listOf("$nr #Kasa 1 Właściciel", nrUnikatowy)
        val receipt = Receipt(jpkId, nr, docNo, p.get("idWłasnyKlienta")?.asString, now, lines, byRate, gross, ptu,
            toPay, "PLN", cancelled, text)
        receipts += receipt
        documents[jpkId] = text
        if (start.get("drukować")?.asBoolean != false) toPrint += escPos(text)
        return obj("nrUnikatKasy" to nrUnikatowy, "wystawiony" to true, "paragonWystawiony" to issued(receipt, format))
    }

    private fun issued(r: Receipt, format: Int?) = obj(
        "rodzaj" to 0, "anulowany" to r.anulowany, "jpkId" to r.jpkId.toString(), "nrDok" to r.nrDok.toString(),
        "waluta" to r.waluta, "sumaBrutto" to r.sumaBrutto, "doZapłaty" to r.doZaplaty,
        "nrParagonu" to r.nrParagonu.toString(), "sumaPtu" to r.sumaPtu,
        "dokument" to format?.let { document(r.text, it) },
    )

    private fun dailyReport(): Report {
        val since = dailyReports.lastOrNull()?.time ?: 0L
        val sold = receipts.filter { !it.anulowany && it.time > since }
        val now = System.currentTimeMillis()
        val report = Report(nextJpkId++, dailyReports.size + 1L, now, sold.size, sumRates(sold.map { it.byRate }))
        dailyReports += report
        documents[report.jpkId] = header + listOf("RAPORT FISKALNY DOBOWY", "Nr raportu: ${report.number}",
            "Data: ${dateTime(now)}", "Paragony: ${report.receipts}") + totals(report.byRate)
        nextDocNo++
        return report
    }

    private fun periodDocument(p: JsonObject, text: List<String>, toPrint: MutableList<ByteArray>): JsonElement {
        val jpkId = nextJpkId++
        nextDocNo++
        documents[jpkId] = text
        if (p.has("wydrukowanie")) toPrint += escPos(text)
        val format = p.getAsJsonObject("wydruk")?.get("format")?.asInt
        return (format?.let { document(text, it) } ?: JsonObject()).apply { addProperty("jpkId", jpkId) }
    }

    private fun totals(byRate: Map<String, Long>): List<String> =
        byRate.toSortedMap().flatMap { (rate, g) ->
            listOf(pad("SPRZEDAŻ OPODATK. ${rate.uppercase()}", money(g)),
                pad("PTU ${rate.uppercase()} ${money(rates[rate] ?: 0L)}%", money(vat(rate, g))))
        } + listOf(pad("SUMA PTU", money(byRate.entries.sumOf { (r, g) -> vat(r, g) })), pad("SUMA PLN", money(byRate.values.sum())))

    private fun sumRates(maps: List<Map<String, Long>>) = maps.flatMap { it.entries }.groupBy { it.key }.mapValues { (_, e) -> e.sumOf { it.value } }

    private fun vat(rate: String, gross: Long): Long { val r = rates[rate] ?: 0L; return Math.round(gross * r / (10_000.0 + r)) }

    /** format 0 = PDF, 1 = ESC/POS, 2 = PNG; each as a one-element base64 list. */
    private fun document(text: List<String>, format: Int): JsonObject {
        val (key, bytes) = when (format) {
            0 -> "plikiPdf" to pdf(text)
            1 -> "komendyEscPos" to escPos(text)
            2 -> "png" to png(text)
            else -> throw RpcError("303", "Nieobsługiwany format dokumentu $format")
        }
        return obj("rodzaj" to 0, "typ" to format, key to JsonArray().apply { add(Base64.getEncoder().encodeToString(bytes)) })
    }

    /** A receipt-wide page, Helvetica, one text line per line of [text]; the content stream is not compressed. */
    fun pdf(text: List<String>): ByteArray {
        // The callers look for "code" and "error" anywhere in a reply, so the base64 must not hold them.
        var salt = 0
        while (true) {
            val bytes = pdf(text, salt++)
            val b64 = Base64.getEncoder().encodeToString(bytes)
            if (listOf("code", "error", "message").none { b64.contains(it) }) return bytes
        }
    }

    private fun pdf(text: List<String>, salt: Int): ByteArray {
        val height = 40 + 12 * text.size
        val content = buildString {
            append("BT /F1 9 Tf 12 TL 10 ${height - 20} Td\n")
            text.forEach { append("(").append(ascii(it).replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n") }
            append("ET\n")
        }
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 226 $height] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length ${content.length} >>\nstream\n${content}endstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
        )
        val out = StringBuilder("%PDF-1.4\n%stand-in $salt\n")
        val offsets = objects.mapIndexed { i, body ->
            out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.US_ASCII)
    }

    /** ESC/POS: initialise, code page PC852 (Polish letters), the lines, feed and cut. */
    private fun escPos(text: List<String>): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x1B, 0x40, 0x1B, 0x74, 18))
        text.forEachIndexed { i, line ->
            val bold = line == "PARAGON FISKALNY" || line.startsWith("RAPORT")
            if (i < header.size || bold) out.write(byteArrayOf(0x1B, 0x61, 1)) else out.write(byteArrayOf(0x1B, 0x61, 0))
            if (bold) out.write(byteArrayOf(0x1B, 0x45, 1))
            out.write((line + "\n").toByteArray(charset("IBM852")))
            if (bold) out.write(byteArrayOf(0x1B, 0x45, 0))
        }
        out.write(byteArrayOf(0x1B, 0x64, 4, 0x1D, 0x56, 66, 0))
        return out.toByteArray()
    }

    private fun png(text: List<String>): ByteArray {
        val image = BufferedImage(384, 20 + 18 * text.size, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, image.width, image.height)
        g.color = Color.BLACK
        g.font = Font(Font.MONOSPACED, Font.PLAIN, 14)
        text.forEachIndexed { i, line -> g.drawString(line, 4, 18 + 18 * i) }
        g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun sendToPrinter(bytes: ByteArray) {
        try {
            Socket(printHost, printPort).use { it.getOutputStream().write(bytes); it.getOutputStream().flush() }
        } catch (e: Exception) {
            System.err.println("Aplikasa123Stub: printer $printHost:$printPort unavailable: ${e.message}")
        }
    }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (k, v) -> if (v != null) add(k, v as? JsonElement ?: gson.toJsonTree(v)) }
    }

    private fun money(grosze: Long) = "%d,%02d".format(grosze / 100, Math.abs(grosze % 100)).let { if (grosze < 0 && grosze > -100) "-$it" else it }
    private fun qty(thousandths: Long) = if (thousandths % 1000 == 0L) (thousandths / 1000).toString() else "%.3f".format(thousandths / 1000.0)
    private fun pad(left: String, right: String) = left + " ".repeat(maxOf(1, WIDTH - left.length - right.length)) + right
    private fun dateTime(ms: Long) = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault()).format(Instant.ofEpochMilli(ms))
    private fun ymd(ms: Long) = LocalDate.ofInstant(Instant.ofEpochMilli(ms), ZoneId.systemDefault()).format(DateTimeFormatter.BASIC_ISO_DATE).toInt()
    private fun paymentName(forma: Int) = when (forma) { 0 -> "Gotówka"; 1 -> "Karta"; 3 -> "Bon"; 4 -> "Czek"; 5 -> "Kredyt"; 6 -> "Przelew"; 7 -> "Voucher"; 8 -> "Płatność mobilna"; else -> "Inna" }
    private fun ascii(s: String): String {
        val from = "ąćęłńóśźżĄĆĘŁŃÓŚŹŻ"
        val to = "acelnoszzACELNOSZZ"
        return s.map { c -> from.indexOf(c).let { if (it >= 0) to[it] else if (c.code < 128) c else '?' } }.joinToString("")
    }

    companion object {
        const val PACKAGE = "pl.kasa123.aplikasa"
        const val MAIN_ACTIVITY = "pl.kasa123.apl.aplikacja.AktywnoscGlowna"
        private const val WIDTH = 40
        private const val REPORTS_IN_MEMORY = 1830L

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = Aplikasa123Stub(printPort = args.getOrNull(1)?.toInt() ?: 9100)
            val port = stub.start(args.getOrNull(0)?.toInt() ?: 8888)
            println("Aplikasa 123 stand-in: JSON-RPC on 127.0.0.1:$port, printing to ${stub.printHost}:${stub.printPort}")
            Thread.currentThread().join()
        }
    }
}

/**
 * Installs the app on the device, its version named after wersjaKasy as the app names it (300: "3.0").
 * Outside the class, so the command line runs without Android on the class path.
 */
fun Aplikasa123Stub.install(app: Application): Aplikasa123Stub {
    val pm = shadowOf(app.packageManager)
    pm.installPackage(PackageInfo().apply {
        packageName = Aplikasa123Stub.PACKAGE
        versionName = "${wersjaKasy / 100}.${wersjaKasy % 100}"
        applicationInfo = ApplicationInfo().apply { packageName = Aplikasa123Stub.PACKAGE; name = "Aplikasa 123" }
    })
    val main = ComponentName(Aplikasa123Stub.PACKAGE, Aplikasa123Stub.MAIN_ACTIVITY)
    pm.addActivityIfNotPresent(main)
    pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    ActivityManagerStub.register(Aplikasa123Stub.MAIN_ACTIVITY) { _, _ ->
        opened++
        println("Aplikasa123Stub: Aplikasa 123 opened (${main.flattenToShortString()})")
    }
    return this
}
