/*
 * Wraps each cash-register operation as one JSON-RPC request over a loopback TCP socket. Every
 * public function builds a Jsonrpc123In with a method name and a parameter map (client package,
 * cashier credentials, operation data) and serializes it with Gson. It then passes the JSON line
 * to getsocket, which blocks the caller and turns transport failures into error JSON with codes
 * 001 to 004. Each reply is split into an error branch (the inner error object re-serialized) or a
 * result branch (the result re-serialized or mapped into FiscalVcrInfo or PTUTable). Receipt
 * creation runs in a fixed order: register every item with ustawTowar through a process-wide dedup
 * cache, build the V2 or V3 element list chosen from the cached version, then send
 * dodajEltyParagonu. A 15-minute cache of the last successful start reply is shared across calls
 * and is cleared on socket failures.
 */
package com.synezo.rycos

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.ToNumberPolicy
import io.ktor.network.selector.SelectorManager
import io.ktor.network.sockets.aSocket
import io.ktor.network.sockets.openReadChannel
import io.ktor.network.sockets.openWriteChannel
import io.ktor.utils.io.readUTF8Line
import io.ktor.utils.io.writeStringUtf8
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

/**
 * One selector serves every connection. It is created on the first socket call, runs on
 * Dispatchers.IO, and nothing in this file closes it.
 */
private val sharedSelectorManager by lazy { SelectorManager(Dispatchers.IO) }

/**
 * Wall-clock milliseconds at which the last start call began, when its reply had no error text. 0
 * means nothing is cached, which is why startAplikasa123 tests for a value greater than 0.
 */
@Volatile private var lastStartSuccessAt: Long = 0L
/**
 * The reply text startAplikasa123 returns without contacting the register while lastStartSuccessAt
 * is less than 15 minutes old.
 */
@Volatile private var lastStartResult: String = ""
/**
 * Holds keys of items the register confirmed with a true reply to ustawTowar, in the form
 * name_price_ptu_type. It is shared across threads, and nothing in this file removes entries, so a
 * key stays for the life of the process.
 */
val registeredItemsCache = java.util.concurrent.ConcurrentHashMap<String, Boolean>()

/**
 * Forces the next startAplikasa123 call to send a real request. getsocket calls it after timeout,
 * connect and I/O failures so that a cached start reply is not returned once the connection has
 * failed.
 */
fun invalidateStartCache() {
    lastStartSuccessAt = 0L
    lastStartResult = ""
}

/**
 * One JSON-RPC exchange with the Aplikasa 123 app on loopback: the request goes out as one line of
 * JSON and the reply is read up to its newline (or to the end of the stream). The host and port are
 * the settings aplikasa.host and aplikasa.port, defaulting to 127.0.0.1 and the given port.
 */
private suspend fun getsocketBlock(port: Int, args: String): String {
    // The host setting is read on every call, so a change applies to the next request. The
    // aplikasa.port setting takes precedence over the port argument, which is used only when that
    // setting is absent.
    val host = AppSettings.get("aplikasa.host", "127.0.0.1")
    val socket = try {
        // Connecting may take 5 s at most. withTimeout raises TimeoutCancellationException, which
        // is rethrown as SocketTimeoutException so getsocket reports code 002. Left as it is, it
        // would fall into the generic branch and be reported as 001.
        withTimeout(5_000L) { aSocket(sharedSelectorManager).tcp().connect(host, AppSettings.getInt("aplikasa.port", port)) }
    } catch (e: TimeoutCancellationException) {
        throw SocketTimeoutException("Aplikasa connect timed out")
    }
    // use closes the socket on every exit path, including the reply-timeout and no-reply throws
    // below.
    socket.use {
        // autoFlush sends the request at once. The trailing newline is the only framing, so the
        // request JSON itself must be a single line, which Gson's default compact output is.
        it.openWriteChannel(autoFlush = true).writeStringUtf8(args + "\n")
        val input = it.openReadChannel()
        val reply = try {
            // The reply may take up to 30 s. Only the first line is read, so a reply split across
            // several lines would be cut at its first newline.
            withTimeout(30_000L) { input.readUTF8Line() }
        } catch (e: TimeoutCancellationException) {
            throw SocketTimeoutException("Aplikasa reply timed out")
        }
        // readUTF8Line gives null when the stream ends before any text. That becomes an
        // IOException, which getsocket reports as code 004.
        return reply ?: throw IOException("Aplikasa closed the connection without a reply")
    }
}

/**
 * The top-level member [name] of a register reply, or null when the reply has none. Text inside
 * the reply (a Base64 PDF, item names) is not searched.
 */
internal fun String.replyMember(name: String): JsonElement? = Gson().fromJson(this, JsonObject::class.java)?.get(name)

/**
 * Blocking entry point for every request. The calling thread waits in runBlocking while the
 * exchange runs on Dispatchers.IO, so one call can hold its caller for about 35 s (5 s connect
 * plus 30 s reply). It never throws for Exception subclasses; failures come back as error JSON
 * instead.
 */
fun getsocket(args:String, port: Int = MainActivity.PORT_APLIKASA123_TCP):String{
    // Treść żądania zawiera hasło kasjera, więc logujemy tylko jej długość
    Log.d("TCP", "getsocket (port=$port): request length=${args.length}")
    // Every catch branch below assigns an error JSON, so this initial text is replaced on every
    // path that returns normally.
    var tcpresult = "TCP error"
    runBlocking {
        try {
            tcpresult = withContext(Dispatchers.IO) {
                getsocketBlock(port, args)
            }
        } catch (de: SocketTimeoutException) {
            invalidateStartCache()
            tcpresult = "{\"error\":{\"code\":\"002\",\"message\":\"Timeout error\"}}"
        } catch (ce: ConnectException) {
            invalidateStartCache()
            tcpresult = "{\"error\":{\"code\":\"003\",\"message\":\"Connection error\"}}"
        } catch (e: IOException) {
            invalidateStartCache()
            tcpresult = "{\"error\":{\"code\":\"004\",\"message\":\"I/O error\"}}"
        } catch (e: Exception) {
            tcpresult = "{\"error\":{\"code\":\"001\",\"message\":\"Unknown error\"}}"
        }
    }

    // Debug log - truncuj żeby nie rozpieprzyć Logcata przy dużych dokumentach
    if (tcpresult.length > 1000) {
        Log.d("TCP", "${tcpresult.take(1000)}... [truncated, total length=${tcpresult.length}]")
    } else {
        Log.d("TCP", tcpresult)
    }
    return tcpresult
}

/**
 * Zwraca wersję Aplikasa (wersjaKasy >= 300 → V3, inaczej V2).
 */
fun getVersionAplikasa123(): AplikasaVersion {
    // Sends weźWersję with a default Client and id 7. Any failure yields V2, whether it is a
    // transport error JSON, a reply without a result object, or unparseable text.
    return try {
        val gson = Gson()
        val cmd = Jsonrpc123In(client = Client(), id = 7, method = "weźWersję")
        val json = gson.toJson(cmd, Jsonrpc123In::class.java)
        val response = getsocket(json)
        Log.d("TCP", "getVersionAplikasa123: raw response='$response'")
        // Each field is read in its own runCatching, so a non-numeric wersjaApi does not also lose
        // wersjaKasy. An error reply has no result object and gives null here.
        val parsed = try {
            val root = gson.fromJson(response, com.google.gson.JsonObject::class.java)
            root?.getAsJsonObject("result")?.let { resultObj ->
                WezWersjeResult(
                    wersjaApi = runCatching { resultObj.get("wersjaApi")?.asInt }.getOrNull(),
                    wersjaKasy = runCatching { resultObj.get("wersjaKasy")?.asInt }.getOrNull()
                )
            }
        } catch (_: Exception) { null }
        val wersjaKasy: Int? = parsed?.wersjaKasy
        val wersjaApi: Int? = parsed?.wersjaApi
        Log.d("TCP", "getVersionAplikasa123: wersjaApi=$wersjaApi, wersjaKasy=$wersjaKasy")
        // For example, wersjaKasy 312 gives V3, while 299 or a missing value gives V2. wersjaApi
        // is only logged and never affects the choice.
        if (wersjaKasy != null && wersjaKasy >= 300) AplikasaVersion.V3 else AplikasaVersion.V2
    } catch (e: Exception) {
        Log.w("TCP", "getVersionAplikasa123: error, defaulting to V2")
        AplikasaVersion.V2
    }
}

/**
 * Sends uruchomKasę but reuses the previous successful reply for up to 900 000 ms (15 minutes). A
 * cache hit returns that reply even when this call passes a different client.
 */
fun startAplikasa123(client: Client): String {
    val now = System.currentTimeMillis()
    // For example, a success recorded at t=1 000 000 is reused for calls up to t=1 899 999, and at
    // t=1 900 000 the request is sent again.
    if (lastStartSuccessAt > 0 && (now - lastStartSuccessAt) < 900_000) {
        return lastStartResult
    }

    val gson = Gson()
    val cmd = Jsonrpc123In(
        client = client,
        method = "uruchomKasę"
    )

    val json = gson.toJson(cmd, Jsonrpc123In::class.java)
    val result = getsocket(json)

    // Success means the text error appears nowhere in the reply. The stored time is when this call
    // began, not when the reply arrived.
    if (!result.contains("error")) {
        lastStartResult = result
        lastStartSuccessAt = now
    }

    return result
}

/**
 * Sends wystawRapDob with the cashier under kasjer and returns the raw reply unchanged, error JSON
 * included.
 */
fun createDFRAplikasa123(client: Client, cashier: Cashier): String{
    val gson = Gson()
    val cashierin = mapOf<String, Any?>(
        "nazwa" to cashier.nazwa,
        "hasło" to cashier.haslo
    )
    val cmd = Jsonrpc123In(
        client = mapOf(
            "pakietKlienta" to client.pakietKlienta,
            "kasjer" to cashierin
        ),
        method = "wystawRapDob"
    )
    val json = gson.toJson(cmd, Jsonrpc123In::class.java)

    val result = getsocket(json)

    return result
}

/**
 * Raport dobowy — metoda `wystawRaportDobowy`.
 *
 * @param maksCzasPoprzedniego dodawany do parametrów tylko, gdy podany.
 * @param wydrukowanie true → do parametrów dodawany jest pusty blok `wydrukowanie`.
 */
fun createDailyReportAplikasa123(
    client: Client,
    cashier: Cashier,
    maksCzasPoprzedniego: Long? = null,
    wydrukowanie: Boolean = false
): String {
    val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

    val cashierin: Map<String, Any?> = mapOf("nazwa" to cashier.nazwa, "hasło" to cashier.haslo)
    val dane: MutableMap<String, Any?> = mutableMapOf(
        "pakietKlienta" to client.pakietKlienta,
        "kasjer" to cashierin
    )
    // When maksCzasPoprzedniego is null the key is never put into the map, so the request carries
    // no such member at all.
    if (maksCzasPoprzedniego != null) dane["maksCzasPoprzedniego"] = maksCzasPoprzedniego
    if (wydrukowanie) dane["wydrukowanie"] = emptyMap<String, Any>()

    val cmd = Jsonrpc123In(
        method = "wystawRaportDobowy",
        client = dane
    )

    // Without a type token, Gson serializes by runtime class, so the nested maps are written as
    // plain JSON objects beside the method name.
    val json = gson.toJson(cmd)
    return getsocket(json)
}

/**
 * Raport okresowy / sprzedaży — metody `wystawRaportOkresowy` oraz
 * `wystawRaportSprzedaży`.
 *
 * @param kind [PeriodReportKind.FISCAL_PERIOD] → wystawRaportOkresowy,
 *   wymaga fromEpochMs/toEpochMs. [PeriodReportKind.SALES] →
 *   wystawRaportSprzedaży, wymaga fromYmd/toYmd (format RRRRMMDD).
 * @param aggregate tylko FISCAL_PERIOD, przekazywany jako `łączny`.
 * @param pdfFormat null = bez bloku `wydruk`; w przeciwnym razie format w bloku `wydruk`.
 * @param wydrukowanie true → do parametrów dodawany jest pusty blok `wydrukowanie`.
 */
fun createPeriodReportAplikasa123(
    client: Client,
    cashier: Cashier,
    kind: PeriodReportKind,
    fromEpochMs: Long? = null,
    toEpochMs: Long? = null,
    fromYmd: Int? = null,
    toYmd: Int? = null,
    aggregate: Boolean = false,
    pdfFormat: Int? = 0,
    wydrukowanie: Boolean = false
): String {
    val gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

    val cashierin: Map<String, Any?> = mapOf("nazwa" to cashier.nazwa, "hasło" to cashier.haslo)

    val dane: MutableMap<String, Any?> = mutableMapOf(
        "pakietKlienta" to client.pakietKlienta,
        "kasjer" to cashierin
    )
    // pdfFormat defaults to 0, so a wydruk block is sent unless the caller explicitly passes null.
    // The width and image-height values are fixed.
    if (pdfFormat != null) {
        dane["wydruk"] = mapOf(
            "format" to pdfFormat,
            "szerokość" to 384,
            "maksWysokośćObrazka" to 1000
        )
    }
    if (wydrukowanie) {
        dane["wydrukowanie"] = emptyMap<String, Any>()
    }

    val method: String
    // requireNotNull throws IllegalArgumentException before any request is built or sent, so a
    // missing bound fails locally instead of coming back as an error reply.
    when (kind) {
        PeriodReportKind.FISCAL_PERIOD -> {
            requireNotNull(fromEpochMs) { "FISCAL_PERIOD wymaga fromEpochMs" }
            requireNotNull(toEpochMs) { "FISCAL_PERIOD wymaga toEpochMs" }
            // The epoch bounds are nested under raportyDobowe.okres, while the SALES day numbers
            // sit directly under datyParagonów.
            dane["raportyDobowe"] = mapOf(
                "okres" to mapOf(
                    "początek" to fromEpochMs,
                    "koniec" to toEpochMs
                )
            )
            dane["łączny"] = aggregate
            method = "wystawRaportOkresowy"
        }
        PeriodReportKind.SALES -> {
            requireNotNull(fromYmd) { "SALES wymaga fromYmd (RRRRMMDD)" }
            requireNotNull(toYmd) { "SALES wymaga toYmd (RRRRMMDD)" }
            dane["datyParagonów"] = mapOf(
                "początek" to fromYmd,
                "koniec" to toYmd
            )
            method = "wystawRaportSprzedaży"
        }
    }

    val cmd = Jsonrpc123In(
        method = method,
        client = dane
    )

    val json = gson.toJson(cmd)
    return getsocket(json)
}

/**
 * Wyszukuje paragon po identyfikatorze klienta
 * @param client Pakiet klienta
 * @param idFR Własny identyfikator paragonu (idWłasnyKlienta)
 * @return String z wynikiem lub błędem w formacie JSON
 * */
fun findFRAplikasa123(client: Client, idFR: String):String{
    // Looks up a receipt by the caller's own id. It returns either the bare result JSON or the
    // bare inner error object, never the full reply envelope.
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    val cmd = Jsonrpc123In(
        method = "znajdźParagon",
        client = mapOf(
            "pakietKlienta" to client.pakietKlienta,
            "idWłasnyKlienta" to idFR
        )
    )

    val json = gson.toJson(cmd)
    val out = getsocket(json)

    // A response with a non-null top-level "error" member is parsed as Jsonrpc123OutError, and only
    // its inner error object is returned. Otherwise the bare result is returned as JSON text.
    if (out.replyMember("error")?.isJsonNull == false) {
        // For example, a connect failure makes getsocket return the error envelope with code 003,
        // and this function returns only {"code":"003","message":"Connection error"}.
        val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
        val elements = gson.toJsonTree(error.error)
        return elements.toString()
    }
    // If the reply has no result member, gson.toJsonTree(null) yields the JSON null literal, so
    // the caller receives the text null.
    val load = gson.fromJson(out, Jsonrpc123Out::class.java)
    val elements = gson.toJsonTree(load.result)
    return elements.toString()
}

/**
 * Builds the receipt with wkf_to_123 and sends it as dodajEltyParagonu. The cached version is read
 * only for the log line, and no item registration step runs first.
 */
fun createFRfromWKFAplikasa123(client: Client, cashier: Cashier, wkfPayload: WkfPayload):String{
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    // Pobierz wersję Aplikasy
    val aplikasaVersion = AplikasaVersionCache.get()
    Log.d("TCP", "createFRfromWKFAplikasa123: using $aplikasaVersion (port=8888)")

    val cmdin = wkf_to_123(wkfPayload, client, cashier)
    cmdin.method = "dodajEltyParagonu"

    val json = gson.toJson(cmdin)
    val out = getsocket(json, port = MainActivity.PORT_APLIKASA123_TCP)
    // Takes the error branch whenever the reply text contains error anywhere, then returns only
    // the inner error object.
    if (out.contains("error")) {
        val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
        val elements = gson.toJsonTree(error.error)
        return elements.toString()
    }
    val load = gson.fromJson(out, Jsonrpc123Out::class.java)
    val elements = gson.toJsonTree(load.result)
    return elements.toString()
}

/**
 * Fetches the item list with weźTowary using the cashier credentials.
 */
fun getItemsAplikasa123(client: Client, cashier: Cashier):String{
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
    val cashierin = mapOf<String, Any?>(
        "nazwa" to cashier.nazwa,
        "hasło" to cashier.haslo
    )

    val cmd = Jsonrpc123In(
        client = mapOf(
            "pakietKlienta" to client.pakietKlienta,
            "kasjer" to cashierin
        ),
        method = "weźTowary"
    )
    val json = gson.toJson(cmd)
    val out = getsocket(json)
    if (out.replyMember("error")?.isJsonNull == false) {
        val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
        // This branch serializes the whole error object, not error.error, so callers get
        // {"error":{...}} rather than the inner object returned by the other functions.
        val elements = gson.toJsonTree(error)
        return elements.toString()
    }
    val load = gson.fromJson(out, Jsonrpc123Out::class.java)
    val elements = gson.toJsonTree(load.result)
    return elements.toString()
}

/**
 * Registers one receipt item with ustawTowar unless its key is already in registeredItemsCache.
 * fr_to_items uses the reply to detect failures through the text code.
 */
fun setItemAplikasa123(client: Client, cashier: Cashier, item:FRItem):String{
    // Klucz deduplikacji: "nazwa_cena_ptu_typ"
    val cacheKey = "${item.nameItem}_${item.priceItem}_${item.ptuCode?.value?.lowercase() ?: ""}_${item.typeItem?.value ?: ""}"

    // Jeśli towar już zarejestrowany — pomiń wywołanie ustawTowar
    if (registeredItemsCache.containsKey(cacheKey)) {
        Log.d("TCP", "setItemAplikasa123: Item cache hit for key '$cacheKey', skipping ustawTowar")
        // A cache hit returns the same text true that a fresh confirmed registration returns, so
        // callers cannot tell the two cases apart.
        return "true"
    }

    val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
    val item123in = Towar()
    item123in.nazwa = item.nameItem
    // Type values up to 19 register as typ 1 with the item's lower-cased PTU letter. Higher values
    // register as typ 2 with PTU no. A null typeItem throws at the !! before any request is sent.
    item123in.typ = when {
        item.typeItem?.value!! <=19 -> 1
        else                        -> 2
    }
    item123in.cena = item.priceItem
    item123in.stawkaPtu = when {
        item.typeItem?.value!!<=19 -> item.ptuCode?.value?.lowercase()
        else                       -> "no"
    }
    item123in.jednostka = Jednostki.szt.value

    val cmd = Jsonrpc123In(
        client = mapOf(
            "pakietKlienta" to client.pakietKlienta,
            "towar" to item123in,
            "kasjer" to mapOf("nazwa" to cashier.nazwa, "hasło" to cashier.haslo)
        ),
        method = "ustawTowar"
    )
    val json = gson.toJson(cmd)
    val out = getsocket(json)
    // An error reply is not cached, so the same item is sent again on the next receipt.
    if (out.contains("error")) {
        val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
        val elements = gson.toJsonTree(error.error)
        return elements.toString()
    }
    else {
        val load = gson.fromJson(out, Jsonrpc123Out::class.java)
        val elements = gson.toJsonTree(load.result)
        val resStr = elements.toString()
        // Dodaj do cache tylko jeśli Aplikasa potwierdziła rejestrację
        if (resStr == "true") {
            registeredItemsCache[cacheKey] = true
        }
        return resStr
    }
}

/**
 * Rejestruje pozycję WKF jako towar w Aplikasie (ustawTowar), bez cache'owania.
 */
fun setItemWKFAplikasa123(client: Client, item: PosPosition): String {
    // Registers without a kasjer block and without checking registeredItemsCache, so every call
    // sends a request. A null returnPack throws at the !!, true registers typ 2 and false
    // registers typ 1.
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    val item123in = Towar()
    item123in.nazwa = item.productName
    item123in.typ = when {
        item.returnPack!! -> 2                                       // typ zwrotnego opakowania
        else                -> 1
    }
    item123in.cena = item.priceGross
    item123in.stawkaPtu = item.vatLetter?.lowercase() ?: "a"           // "a" domyślnie
    item123in.jednostka = Jednostki.szt.value

    val cmd = Jsonrpc123In(
        client = mapOf(
            "pakietKlienta" to client.pakietKlienta,
            "towar" to item123in
        ),
        method = "ustawTowar"
    )
    val json = gson.toJson(cmd)
    val out = getsocket(json)
    if (out.contains("error")) {
        val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
        return gson.toJsonTree(error.error).toString()
    } else {
        val load = gson.fromJson(out, Jsonrpc123Out::class.java)
        return gson.toJsonTree(load.result).toString()
    }
}

/**
 * Reads register information with weźInformacjeOKasie and maps it onto FiscalVcrInfo.
 */
fun getInfoAplikasa123(client: Client):FiscalVcrInfo {
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
    val cmd = Jsonrpc123In(
        client = mapOf("pakietKlienta" to client.pakietKlienta),
        method = "weźInformacjeOKasie",
    )
    val json = gson.toJson(cmd)
    val out = getsocket(json)

    if (out.contains("error")) {
        val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
        val elements = gson.toJsonTree(error.error)
        // Errors come back as an otherwise empty FiscalVcrInfo whose idVCR holds the inner error
        // JSON, so callers have to inspect idVCR to spot a failure.
        return FiscalVcrInfo().apply { this.idVCR = elements.toString() }
    }
    val load = gson.fromJson(out, Jsonrpc123Out::class.java)
    val elements = gson.toJsonTree(load.result)
    // The result tree is decoded a second time, into InfoKasa. The epoch-millisecond fields then
    // go through convertTimestampToDate and stay null when absent.
    val info = gson.fromJson(elements, InfoKasa::class.java)
    return info.let {
        FiscalVcrInfo().apply {
            currencyVCR = info.waluta
            idVCR = info.nrUnikatowy
            lastDFR = info.czasOstRapDob?.let { timestamp -> convertTimestampToDate(timestamp) }
            licenseEnd = info.doKiedyLicencjaWazna?.let { timestamp -> convertTimestampToDate(timestamp) }
            // modelVCR and versionVCR below are both filled from nazwaWersji.
            modelVCR = info.nazwaWersji
            nipVCR = info.nip
            readonlyVCR = info.czyTrybDoOdczytu
            timeofVCR = info.czasKasy?.let { timestamp -> convertTimestampToDate(timestamp) }
            versionVCR = info.nazwaWersji
        }
    }

}

/**
 * Zwraca tabelę stawek PTU kasy
 * @param client Pakiet klienta
 * @param cashier Kasjer
 * @return PTUTable ze stawkami lub z opisem błędu
 * */
fun getPTUAplikasa123(client: Client, cashier: Cashier):PTUTable{
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
    val cashierin = mapOf<String, Any?>(
        "nazwa" to cashier.nazwa,
        "hasło" to cashier.haslo
    )

    val cmd = Jsonrpc123In(
        client = mapOf(
            "pakietKlienta" to client.pakietKlienta,
            "kasjer" to cashierin
        ),
        method = "weźStawkiPtu"
    )

    val json = gson.toJson(cmd)
    val out = getsocket(json)
    if (out.contains("error")) {
        val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
        // On error the returned PTUTable has only error set; every rate field stays null.
        val PTUerror = PTUTable().apply {
            this.error = gson.toJsonTree(error.error).toString()
        }
        return PTUerror
    }
    val load = gson.fromJson(out, Jsonrpc123Out::class.java)
    val elements = gson.toJsonTree(load.result)
    val stawkiPtu = gson.fromJson(elements, StawkiPtu::class.java)
    // Keys are the enum names of stawkaPtu and values are wart divided by 100, so a wart of 2300
    // gives 23. If two entries share a letter, associateBy keeps the later one.
    val result = stawkiPtu.stawkiPtu?.associateBy({it.stawkaPtu?.name}, {it.wart?.div(100)} )
    val ptutable = PTUTable().apply {
        // Only letters a through g are copied. A letter missing from the reply stays null, and any
        // other letter is dropped.
        this.a = result?.get("a")?.toString()
        this.b = result?.get("b")?.toString()
        this.c = result?.get("c")?.toString()
        this.d = result?.get("d")?.toString()
        this.e = result?.get("e")?.toString()
        this.f = result?.get("f")?.toString()
        this.g = result?.get("g")?.toString()
    }

    return ptutable
}

/**
 * Zwraca pozostałe zmiany PTU
 * @param client Pakiet klienta
 * @param cashier Kasjer
 * @return pozostałe zmiany PTU lub PTUTable z opisem błędu
 * */
fun getPTUremainsAplikasa123(client: Client, cashier: Cashier):Any{
    // Sends the same weźStawkiPtu request as getPTUAplikasa123 but returns only pozostaleZmiany.
    // The return type is Any because the error path returns a PTUTable instead.
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
    val cashierin = mapOf<String, Any?>(
        "nazwa" to cashier.nazwa,
        "hasło" to cashier.haslo
    )

    val cmd = Jsonrpc123In(
        client = mapOf(
            "pakietKlienta" to client.pakietKlienta,
            "kasjer" to cashierin
        ),
        method = "weźStawkiPtu"
    )

    val json = gson.toJson(cmd)
    val out = getsocket(json)
    if (out.contains("error")) {
        val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
        val PTUerror = PTUTable().apply {
            this.error = gson.toJsonTree(error.error).toString()
        }
        return PTUerror
    }
    val load = gson.fromJson(out, Jsonrpc123Out::class.java)
    val elements = gson.toJsonTree(load.result)
    val stawkiPtu = gson.fromJson(elements, StawkiPtu::class.java)
    val result = stawkiPtu.pozostaleZmiany
    return result
}

fun createFRAplikasa123(client: Client, cashier: Cashier, apiPayload: FRCreateRequest):String {
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(com.google.gson.ToNumberPolicy.LONG_OR_DOUBLE)
        .create()
    // pobierz ewentualne błędy rejestracji pozycji
    val outitem = fr_to_items(apiPayload, client, cashier)

    if (outitem == "") {

        // Pobierz wersję Aplikasy
        val aplikasaVersion = AplikasaVersionCache.get()
        Log.d("TCP", "createFRAplikasa123: using $aplikasaVersion (port=8888)")

        // The V3 builder moves the document request into the closing element and always adds print
        // parameters. The V2 builder keeps the document request at the top level.
        val cmdin = if (aplikasaVersion == AplikasaVersion.V3) {
            fr_to_123_v3(apiPayload, client, cashier)
        } else {
            fr_to_123(apiPayload, client, cashier)
        }
        cmdin.method = "dodajEltyParagonu"


        val json = gson.toJson(cmdin)
        val out = getsocket(json, port = MainActivity.PORT_APLIKASA123_TCP)
        if (out.replyMember("error")?.isJsonNull == false) {
            val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
            val elements = gson.toJsonTree(error.error)
            return elements.toString()
        }
        val load = gson.fromJson(out, Jsonrpc123Out::class.java)
        val elements = gson.toJsonTree(load.result)
        return elements.toString()

    }
    else {
        // When an item fails the receipt is never sent, and the caller receives the error JSON of
        // the last failing item.
        return outitem
    }
}

/**
 * Tries every item even after one fails and keeps only the last error. If three items fail, the
 * caller sees the third item's error.
 */
fun fr_to_items(apiPayload: FRCreateRequest, client:Client, cashier: Cashier):String {
    var lastItemError = ""
    apiPayload.items?.forEach { item ->
            // zarejestruj bazowe pozycje jako produkty
            val out = setItemAplikasa123(client, cashier, item)
            if (out.contains("code")) {
                lastItemError = out
            }

    }
    return lastItemError
}

/**
 * Builds the V2 element list. Numbering runs lp 0 for the start element, 1 to n for the items and
 * n+1 onward for the payments. Each later element uses elements.size as its lp, which continues
 * the sequence because every earlier lp equals its own list index. For example, two items and one
 * payment give lp 0 to 3, then NIP at 4 when present and the advert next.
 */
fun fr_to_123(apiPayload: FRCreateRequest, client:Client, cashier: Cashier):Jsonrpc123In{
    val cashierIn = mapOf<String, Any?>(
        "nazwa" to cashier.nazwa,
        "hasło" to cashier.haslo
    )
    val output = apiPayload.output
    val convert123 = mutableMapOf<String, Any?>(
            "pakietKlienta" to client.pakietKlienta,
            "guiKasy" to false,
            "żądanieDokumentu" to mapOf(
                "oryginał" to false,
                "pdf" to when (output?.pdf == true || output?.returnPdfBase64 == true){true -> 1 else -> 0}
            )
    )
    apiPayload.header?.externalrefFR?.let { convert123["idWłasnyKlienta"] = it }
    convert123["początek"] = mapOf("kasjer"    to cashierIn,
            "drukować"  to (output?.print ?: true))

    val elements = mutableListOf<Map<String, Any?>>()
    var typofFR = 1
    // rodzaj is 0 when any item is General and 1 otherwise. The NIP element further down is added
    // only when rodzaj is 0.
    apiPayload.items?.forEach { if(it.typeItem == TypeItem.General) typofFR = 0 }
    elements.add(fr_to_123_createElement(0, TypElementu.ROZPOCZECIE_PARAGONU.value, mapOf(
        "rodzaj"     to typofFR)))
    var indexafteritems = 0
    apiPayload.items?.forEachIndexed { index, item ->
        item.ptuCode?.let {item.ptuCode!!.value = item.ptuCode?.value?.lowercase().toString()}
        // Returnable_minus sends wydanie true and Returnable_plus sends false. Returnables pass
        // qty unchanged under ile with PTU no. Sale items send ilość as qty times 1000, so qty 2
        // becomes 2000.
        if ((item.typeItem==TypeItem.Returnable_minus) || (item.typeItem==TypeItem.Returnable_plus)) {
            elements.add(
                fr_to_123_createElement(
                    index + 1,
                    TypElementu.ROZLICZENIE_OPAKOWAN.value,
                    mapOf(
                        "wydanie" to (item.typeItem == TypeItem.Returnable_minus),
                        "towar" to mapOf(
                            "nazwa" to item.nameItem
                        ),
                        "cena"  to item.priceItem,
                        "stawkaPtu" to "no",
                        "ile" to (item.qty ?: 0)
                    )
                )
            )

        } else {
            elements.add(
                fr_to_123_createElement(
                    index + 1,
                    TypElementu.POZYCJA_SPRZEDAZY.value,
                    mapOf(
                        "towar" to mapOf(
                            "nazwa" to item.nameItem
                        ),
                        "cena" to item.priceItem,
                        "ilość"  to (item.qty?.times(1000) ?: 0),
                        "akcjaZaliczki" to 0
                    )
                )
            )

        }
        indexafteritems= index+1
    }
    apiPayload.payment?.forEachIndexed {index, payitem ->
        //tradycyjne płatności
        elements.add(fr_to_123_createElement(index + indexafteritems + 1, TypElementu.PLATNOSC.value, mapOf(
            "nazwa"     to payitem.description,
            "forma" to (if (payitem.amount!!<=0) 0 else (payitem.paymentMethod?.value ?: 0)),
            "kwota"     to (if (payitem.amount!!<=0) null else payitem.amount),
            "waluta"    to payitem.currency,
            "kursWaluty" to payitem.exchangeRate,
            "reszta"    to (payitem.amount!!<=0)
        )))
    }

    // Skips the NIP when it is null, empty or the literal text null.
    if ((typofFR==0)&&(apiPayload.header?.customerNIP!="")&&(apiPayload.header?.customerNIP!="null")&&(apiPayload.header?.customerNIP!=null)) elements.add(fr_to_123_createElement(elements.size, TypElementu.NIP_NABYWCY.value, mapOf(
            "nipNabywcy" to apiPayload.header?.customerNIP.toString()
            )))
    val adinfo = apiPayload.header?.additionalInfo ?: " "
    // The advert carries two text lines: the reference after No:, then additionalInfo, or a single
    // space when that is absent.
    elements.add(fr_to_123_createElement(elements.size, TypElementu.REKLAMA.value, mapOf(
        "reklama"  to listOf(mapOf("typ" to 0, "tekst" to "No: ${apiPayload.header?.externalrefFR}"),mapOf("typ" to 0, "tekst" to adinfo))
        )))
    val toemail = output?.email ?: "empty"
    val emailsubject = output?.esubject ?: "Your fiscal receipt"
    val defaultbody = "Hi \nPlease find as attachment your new fiscal receipt. \nRegards\nAcme Team"
    val emailbody = output?.ebody ?: defaultbody
    // This element is added only when output.email is set. A missing subject or body falls back to
    // the fixed texts above.
    if (toemail!="empty") elements.add(fr_to_123_createElement(elements.size, TypElementu.PARAMETRY_WYDANIA.value, mapOf(
        "rodzaj" to 2,
        "anulowanyTeż" to false,
        "email" to mapOf(
            "adresat" to toemail,
            "temat" to emailsubject,
            "treść"  to emailbody
        )
    )))
    elements.add(fr_to_123_createElement(elements.size, TypElementu.WYSTAWIENIE_PARAGONU.value, mapOf(
            "anulowany" to false
        )))
    convert123["elementy"] = elements
    return Jsonrpc123In(
        client = convert123
    )
}


/**
 * Common element shape {lp, typ, dane}. fr_to_123_v3_createElement builds an identical map.
 */
private fun fr_to_123_createElement(lp: Int, typ: Int, dane: Map<String, Any?>):Map<String, Any> {
    return mapOf("lp" to lp,
        "typ" to typ,
        "dane" to dane)
}

// ==================== V3 ====================

fun fr_to_123_v3(apiPayload: FRCreateRequest, client: Client, cashier: Cashier): Jsonrpc123In {
    val cashierIn = mapOf<String, Any?>(
        "nazwa" to cashier.nazwa,
        "hasło" to cashier.haslo
    )
    val output = apiPayload.output

    // V3: bez żądanieDokumentu na poziomie głównym
    val convert123 = mutableMapOf<String, Any?>(
        "pakietKlienta" to client.pakietKlienta,
        "guiKasy" to false
    )
    apiPayload.header?.externalrefFR?.let { convert123["idWłasnyKlienta"] = it }
    convert123["początek"] = mapOf(
        "kasjer" to cashierIn,
        "drukować" to (output?.print ?: true)
    )

    val elements = mutableListOf<Map<String, Any?>>()
    var typofFR = 1
    apiPayload.items?.forEach { if (it.typeItem == TypeItem.General) typofFR = 0 }

    elements.add(fr_to_123_v3_createElement(0, TypElementu.ROZPOCZECIE_PARAGONU.value, mapOf("rodzaj" to typofFR)))
    var indexafteritems = 0
    apiPayload.items?.forEachIndexed { index, item ->
        item.ptuCode?.let { item.ptuCode!!.value = item.ptuCode?.value?.lowercase().toString() }
        if ((item.typeItem == TypeItem.Returnable_minus) || (item.typeItem == TypeItem.Returnable_plus)) {
            elements.add(fr_to_123_v3_createElement(
                index + 1, TypElementu.ROZLICZENIE_OPAKOWAN.value,
                mapOf(
                    "wydanie" to (item.typeItem == TypeItem.Returnable_minus),
                    "towar" to mapOf("nazwa" to item.nameItem),
                    "cena" to item.priceItem,
                    "stawkaPtu" to "no",
                    "ile" to (item.qty ?: 0)
                )
            ))
        } else {
            elements.add(fr_to_123_v3_createElement(
                index + 1, TypElementu.POZYCJA_SPRZEDAZY.value,
                mapOf(
                    "towar" to mapOf("nazwa" to item.nameItem),
                    "cena" to item.priceItem,
                    "ilość" to (item.qty?.times(1000) ?: 0),
                    "akcjaZaliczki" to 0
                )
            ))
        }
        indexafteritems = index + 1
    }
    apiPayload.payment?.forEachIndexed { index, payitem ->
        elements.add(fr_to_123_v3_createElement(
            index + indexafteritems + 1, TypElementu.PLATNOSC.value,
            mapOf(
                "nazwa" to payitem.description,
                "forma" to (if (payitem.amount!! <= 0) 0 else (payitem.paymentMethod?.value ?: 0)),
                "kwota" to (if (payitem.amount!! <= 0) null else payitem.amount),
                "waluta" to payitem.currency,
                "kursWaluty" to payitem.exchangeRate,
                "reszta" to (payitem.amount!! <= 0)
            )
        ))
    }

    // Unlike V2, isNullOrBlank also skips a NIP made only of spaces.
    if ((typofFR == 0) && !apiPayload.header?.customerNIP.isNullOrBlank() && apiPayload.header?.customerNIP != "null") {
        elements.add(fr_to_123_v3_createElement(elements.size, TypElementu.NIP_NABYWCY.value,
            mapOf("nipNabywcy" to apiPayload.header?.customerNIP.toString())))
    }
    val adinfo = apiPayload.header?.additionalInfo ?: " "
    elements.add(fr_to_123_v3_createElement(elements.size, TypElementu.REKLAMA.value, mapOf(
        "reklama" to listOf(
            mapOf("typ" to 0, "tekst" to "No: ${apiPayload.header?.externalrefFR}"),
            mapOf("typ" to 0, "tekst" to adinfo)
        )
    )))

    // V3: rodzaj wydania dokumentu i parametry wydruku
    val toemail = output?.email ?: "empty"
    val rodzajWydania = if (toemail != "empty") 2 else 5  // 2 = email
    // V3 always adds this element with a wydruk block; rodzaj is 5 when no email is given. The
    // email block is attached only when there is an address.
    val parametryWydaniaDane: MutableMap<String, Any?> = mutableMapOf(
        "rodzaj" to rodzajWydania,
        "anulowanyTeż" to false,
        "wydruk" to mapOf(
            "format" to 0,
            "szerokość" to 384,
            "maksWysokośćObrazka" to 1000
        )
    )
    if (toemail != "empty") {
        parametryWydaniaDane["email"] = mapOf(
            "adresat" to toemail,
            "temat" to (output?.esubject ?: "Your fiscal receipt"),
            "treść" to (output?.ebody
                ?: "Hi \nPlease find as attachment your new fiscal receipt. \nRegards\nAcme Team")
        )
    }
    elements.add(fr_to_123_v3_createElement(elements.size, TypElementu.PARAMETRY_WYDANIA.value, parametryWydaniaDane))

    // V3: guiKasy i żądanieDokumentu w elemencie wystawienia paragonu
    val zadanieDok = ZadanieDokumentuV3(
        oryginal = false,
        wydruk = WydrukRequest(format = 0, szerokosc = 384, maksWysokoscObrazka = 1000)
    )
    elements.add(fr_to_123_v3_createElement(elements.size, TypElementu.WYSTAWIENIE_PARAGONU.value, mapOf(
        "anulowany" to false,
        "guiKasy" to false,
        "żądanieDokumentu" to zadanieDok
    )))

    convert123["elementy"] = elements
    return Jsonrpc123In(
        client = convert123
    )
}

private fun fr_to_123_v3_createElement(lp: Int, typ: Int, dane: Map<String, Any?>):Map<String, Any> {
    return mapOf("lp" to lp,
        "typ" to typ,
        "dane" to dane)
}

/**
 * Formats epoch milliseconds in the device's default time zone with millisecond precision. For
 * example, 1500 ms after the epoch in a UTC zone ends in 00:00:01.500.
 */
fun convertTimestampToDate(timestamp: Long): String {
    val instant = Instant.ofEpochMilli(timestamp)
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS")
        .withZone(ZoneId.systemDefault())
    return formatter.format(instant)
}

/**
 * Fetches a stored document with weźDokument in the requested print format.
 */
fun getDocumentAplikasa123(client: Client, cashier: Cashier, jpkId: String, format: Int): String {
    val gson = GsonBuilder()
        .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
        .create()

    val cashierin = mapOf<String, Any?>(
        "nazwa" to cashier.nazwa,
        "hasło" to cashier.haslo
    )

    val cmd = Jsonrpc123In(
        method = "weźDokument",
        client = mapOf(
            "pakietKlienta" to client.pakietKlienta,
            "kasjer" to cashierin,
            "jpkId" to jpkId.toLongOrNull(),
            "oryginał" to false,
            "wydruk" to mapOf(
                "format" to format,
                "szerokość" to 384,
                "maksWysokośćObrazka" to 1000
            )
        )
    )

    val json = gson.toJson(cmd)
    val out = getsocket(json)
    // Logs only the length here; getsocket has already logged up to 1000 characters of the reply.
    Log.d("TCP", "getDocumentAplikasa123: raw response length=${out.length}")

    if (out.replyMember("error")?.isJsonNull == false) {
        val error = gson.fromJson(out, Jsonrpc123OutError::class.java)
        val elements = gson.toJsonTree(error.error)
        return elements.toString()
    }
    val load = gson.fromJson(out, Jsonrpc123Out::class.java)
    val elements = gson.toJsonTree(load.result)
    return elements.toString()
}
