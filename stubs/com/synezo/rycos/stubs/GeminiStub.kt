/*
 * Stands in for: the Gemini API (generativelanguage.googleapis.com) as the google-genai client
 * calls it from AIService: POST /{version}/models/{model}:generateContent with the key in the
 * x-goog-api-key header and {"contents":[{"role":"user","parts":[{"text":…} | {"inlineData":
 * {"mimeType":…,"data":<base64>}}]}]}. A JDK HttpServer on 127.0.0.1.
 *
 * The answer is a candidates/content/parts text computed from the request: the model, the
 * prompt's text and its word count, and for each inline image its MIME type and size in bytes.
 * A missing key answers 400 INVALID_ARGUMENT "API key not valid", like the real API (a 4xx, so
 * the client does not retry). Point the app at it with the setting gemini.url = baseUrl.
 */
package com.synezo.rycos.stubs

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Handles each request in a fixed order: method and path, then API key, then JSON body. Any
 * failure at a step is answered by reply() in the error() shape and ends the request. A request
 * that passes all three becomes a Call in calls, and its answer text is wrapped in a one-candidate
 * response.
 */
class GeminiStub(private val port: Int = 0) {

    /** One answered generateContent call. */
    class Call(val model: String, val apiKey: String?, val prompt: String, val imageBytes: List<Int>, val answer: String)

    private var server: HttpServer? = null
    private val calls = CopyOnWriteArrayList<Call>()

    val baseUrl: String
        get() = "http://127.0.0.1:${server!!.address.port}"

    fun start(): GeminiStub {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { exchange -> exchange.use { handle(it) } }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "GeminiStub").apply { isDaemon = true } }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    fun calls(): List<Call> = calls.toList()

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        // Only generateContent matches here, so streamGenerateContent, countTokens and the other
        // methods the real API serves all get 404 from this stub.
        val match = Regex("^/[^/]+/models/([^/:]+):generateContent$").find(path)
        if (exchange.requestMethod != "POST" || match == null) {
            reply(exchange, 404, error(404, "NOT_FOUND", "No such method: ${exchange.requestMethod} $path"))
            return
        }
        val apiKey = exchange.requestHeaders.getFirst("x-goog-api-key")
            ?: Regex("(?:^|&)key=([^&]*)").find(exchange.requestURI.rawQuery.orEmpty())?.groupValues?.get(1)
        // Any non-blank key is accepted, whereas the real API answers this same 400 for a key it
        // does not recognise.
        if (apiKey.isNullOrBlank()) {
            reply(exchange, 400, error(400, "INVALID_ARGUMENT", "API key not valid. Please pass a valid API key."))
            return
        }
        val body = try {
            JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject
        } catch (e: Exception) {
            reply(exchange, 400, error(400, "INVALID_ARGUMENT", "Invalid JSON payload received. ${e.message}"))
            return
        }

        val model = match.groupValues[1]
        val texts = mutableListOf<String>()
        val images = mutableListOf<Pair<String, Int>>()
        // Only contents is read, so systemInstruction, generationConfig and the other request
        // fields are ignored, unlike the real API, where they shape the answer.
        body.getAsJsonArray("contents")?.forEach { content ->
            content.asJsonObject.getAsJsonArray("parts")?.forEach { p ->
                val part = p.asJsonObject
                part.get("text")?.let { texts += it.asString }
                part.getAsJsonObject("inlineData")?.let { data ->
                    val bytes = Base64.getDecoder().decode(data.get("data")?.asString.orEmpty()).size
                    images += (data.get("mimeType")?.asString ?: "application/octet-stream") to bytes
                }
            }
        }
        val prompt = texts.joinToString("\n")
        val words = prompt.split(Regex("\\s+")).count { it.isNotEmpty() }
        val answer = buildString {
            append("[$model] Prompt ($words word${if (words == 1) "" else "s"}): \"$prompt\".")
            images.forEachIndexed { i, (mime, size) -> append(" Image ${i + 1}: $mime, $size bytes.") }
        }
        calls += Call(model, apiKey, prompt, images.map { it.second }, answer)

        val response = JsonObject().apply {
            add("candidates", JsonArray().apply {
                add(JsonObject().apply {
                    add("content", JsonObject().apply {
                        addProperty("role", "model")
                        add("parts", JsonArray().apply { add(JsonObject().apply { addProperty("text", answer) }) })
                    })
                    addProperty("finishReason", "STOP")
                    addProperty("index", 0)
                })
            })
            add("usageMetadata", JsonObject().apply {
                // These counts come from whitespace-separated words plus a fixed figure per image,
                // not from a tokenizer as the real API's counts do.
                addProperty("promptTokenCount", words + images.size * 258)
                addProperty("candidatesTokenCount", answer.split(' ').size)
                addProperty("totalTokenCount", words + images.size * 258 + answer.split(' ').size)
            })
            addProperty("modelVersion", model)
        }
        reply(exchange, 200, response)
    }

    private fun error(code: Int, status: String, message: String) = JsonObject().apply {
        add("error", JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            addProperty("status", status)
        })
    }

    private fun reply(exchange: HttpExchange, status: Int, json: JsonObject) {
        val bytes = json.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
