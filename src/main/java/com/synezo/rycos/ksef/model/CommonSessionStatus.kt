package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Represents the common session status values in the KSeF API.
 *
 * This enum defines the possible states that a session can have during its lifecycle.
 *
 * @property value The string representation of the session status
 */
@Serializable
enum class CommonSessionStatus(val value: kotlin.String) {

    /**
     * Each value equals its constant name, so encode output matches the name that kotlinx
     * serialization writes; keep them equal.
     */
    InProgress("InProgress"),

    Succeeded("Succeeded"),

    Failed("Failed"),

    Cancelled("Cancelled");

    /**
     * Returns the string representation of this [CommonSessionStatus].
     *
     * @return The string value that represents this session status
     */
    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Converts a CommonSessionStatus enum to its string representation.
         *
         * @param data The CommonSessionStatus enum to convert
         * @return The string representation of the status or null if data is not a CommonSessionStatus
         */
        fun encode(data: kotlin.Any?): kotlin.String? = if (data is CommonSessionStatus) "$data" else null

        /**
         * Creates a CommonSessionStatus enum from its string representation.
         *
         * The conversion is case-insensitive.
         *
         * @param data The string data to convert
         * @return A CommonSessionStatus enum value or null if the conversion fails
         */
        fun decode(data: kotlin.Any?): CommonSessionStatus? {
            if (data == null) {
                return null
            }

            // Any input is matched by its text, so "succeeded" and "SUCCEEDED" both give
            // Succeeded.
            val normalizedData = "$data".lowercase()
            // An enum value passed in is returned as is; unmatched text gives null rather than
            // throwing.
            return CommonSessionStatus.entries.firstOrNull { it -> data == it || "$it".lowercase() == normalizedData }
        }
    }
}
