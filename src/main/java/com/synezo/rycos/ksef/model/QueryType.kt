package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Kontekst zapytania.
 *
 * Values: Granted,Received
 */
@Serializable
enum class QueryType(val value: String) {

    /**
     * Enum entries.
     */
    Granted("Granted"),
    Received("Received"),
    /**
     * The semicolon is required because members follow the entries.
     */
    ;

    /**
     * Returns the value of this enum entry.
     */
    override fun toString(): String = value

    /**
     * Enum companion object.
     */
    companion object {

        /**
         * Returns an adapter value from the data.
         */
        fun encode(data: Any?): String? = if (data is QueryType) data.toString() else null

        /**
         * Returns an enum value in the enum from the adapter value. This will compare lowercased
         * values. If no enum value matches, will return null.
         */
        fun decode(data: Any?): QueryType? = data?.let {
            val normalizedData = data.toString().lowercase()
            // An entry passed in matches itself, and any other value matches by case-insensitive
            // toString, so "GRANTED" gives Granted. Unmatched or null input gives null.
            return entries.firstOrNull { it == data || it.toString().lowercase() == normalizedData }
        }
    }
}
