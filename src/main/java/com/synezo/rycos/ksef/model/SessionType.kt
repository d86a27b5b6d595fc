/*
 * Two session kinds whose text form is their value string; the companion converts to and from that
 * text.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class SessionType(val value: String) {
    Online("Online"),
    Batch("Batch");

    override fun toString(): String = value

    companion object {
        /**
         * Returns null for anything that is not a SessionType, including plain strings.
         */
        fun encode(data: Any?): String? =
                if (data is SessionType) data.toString() else null

        // Matches either the same instance or its value, ignoring case
        fun decode(data: Any?): SessionType? {
            data ?: return null
            // Any input is stringified, so "BATCH" becomes "batch" and matches Batch; input
            // matching neither entry yields null.
            val normalizedData = data.toString().lowercase()
            return entries.firstOrNull {
                data === it || normalizedData == it.toString().lowercase()}
        }
    }
}
