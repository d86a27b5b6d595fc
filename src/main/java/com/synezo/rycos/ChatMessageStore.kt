/*
 * Keeps a bounded chat history for the whole process in memory and mirrors it to a JSON file in
 * the app's files directory. getInstance builds the single instance lazily under double-checked
 * locking and loads the file once, on creation. addMessage and clear each rewrite the whole file.
 * Readers filter by timestamp and take the newest entries.
 */
package com.synezo.rycos

import android.content.Context
import android.util.Log

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONArray
import org.json.JSONObject

import java.io.File

/**
 * Lokalny magazyn historii czatów między urządzeniami.
 * Singleton przechowujący ostatnie wiadomości w pamięci i na dysku.
 */
class ChatMessageStore private constructor(private val context: Context) {

    companion object {
        private const val TAG = "ChatStore"
        private const val MAX_MESSAGES = 200
        private const val STORE_FILE = "chat_messages.json"

        /**
         * Volatile so the unlocked first read in getInstance sees an instance published by another
         * thread.
         */
        @Volatile private var instance: ChatMessageStore? = null

        fun getInstance(context: Context): ChatMessageStore {
            return instance ?: synchronized(this) {
                // Only the application context is kept, so the long-lived singleton holds no
                // short-lived component.
                instance ?: ChatMessageStore(context.applicationContext).also {
                    instance = it
                    it.loadFromFile()
                }
            }
        }
    }

    data class ChatMessage(
        val id: String = UUID.randomUUID().toString(),
        val from: String,
        val to: String,
        val text: String,
        val ts: Long = System.currentTimeMillis(),
        val direction: String,
        val transport: String = "unknown"
    ) {
        fun toJson(): JSONObject {
            return JSONObject().apply {
                put("id", id)
                put("from", from)
                put("to", to)
                put("text", text)
                put("ts", ts)
                put("direction", direction)
                put("transport", transport)
            }
        }

        companion object {
            /**
             * Missing fields fall back to defaults. An entry without id or ts gets a fresh random
             * id or the current time, so it sorts as new.
             */
            fun fromJson(json: JSONObject): ChatMessage {
                return ChatMessage(
                    id = json.optString("id", UUID.randomUUID().toString()),
                    from = json.optString("from", "unknown"),
                    to = json.optString("to", "unknown"),
                    text = json.optString("text", ""),
                    ts = json.optLong("ts", System.currentTimeMillis()),
                    direction = json.optString("direction", "received"),
                    transport = json.optString("transport", "unknown")
                )
            }
        }
    }

    /**
     * Copy-on-write, so readers iterate a snapshot without locking while each add or remove copies
     * the backing array.
     */
    private val messages = CopyOnWriteArrayList<ChatMessage>()

    fun addMessage(message: ChatMessage) {
        messages.add(message)
        // Usuń najstarsze jeśli przekroczymy limit
        while (messages.size > MAX_MESSAGES) {
            messages.removeAt(0)
        }
        saveToFile()
        Log.d(TAG, "[${message.direction}] ${message.from} → ${message.to}: ${message.text.take(50)}")
    }

    /**
     * The comparison is strictly greater, so passing the last seen ts returns only newer messages.
     * takeLast then keeps the newest limit in insertion order; a negative limit throws.
     */
    fun getMessages(limit: Int = 50, since: Long = 0): List<ChatMessage> {
        return messages
            .filter { it.ts > since }
            .takeLast(limit)
    }

    fun getMessagesAsJson(limit: Int = 50, since: Long = 0): JSONArray {
        val arr = JSONArray()
        getMessages(limit, since).forEach { arr.put(it.toJson()) }
        return arr
    }

    fun clear() {
        messages.clear()
        saveToFile()
        Log.i(TAG, "Historia czatu wyczyszczona")
    }

    fun count(): Int = messages.size

    /**
     * Failures are logged and swallowed, so memory can hold messages the file lacks.
     */
    private fun saveToFile() {
        try {
            val file = File(context.filesDir, STORE_FILE)
            val arr = JSONArray()
            messages.takeLast(MAX_MESSAGES).forEach { arr.put(it.toJson()) }
            file.writeText(arr.toString())
        } catch (e: Exception) {
            Log.w(TAG, "Błąd zapisu historii czatu: ${e.message}")
        }
    }

    private fun loadFromFile() {
        try {
            val file = File(context.filesDir, STORE_FILE)
            if (!file.exists()) return
            // If parsing fails, nothing loads. If a later element fails, entries added before it
            // stay in memory.
            val arr = JSONArray(file.readText())
            for (i in 0 until arr.length()) {
                // Entries are appended without trimming; the cap holds only because saveToFile
                // writes at most MAX_MESSAGES.
                messages.add(ChatMessage.fromJson(arr.getJSONObject(i)))
            }
            Log.i(TAG, "Załadowano ${messages.size} wiadomości z historii")
        } catch (e: Exception) {
            Log.w(TAG, "Błąd odczytu historii czatu: ${e.message}")
        }
    }
}
