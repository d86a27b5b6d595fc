/*
 * Identifier kinds whose toString gives the wire string; companion helpers convert loosely typed
 * values to and from that string.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class PersonIdentifierType(val value: String) {
    Pesel("Pesel"), Nip("Nip");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = (data as? PersonIdentifierType)?.toString()

        /**
         * Matching ignores case, so "PESEL" or the Pesel constant itself both give Pesel; null or
         * unmatched input gives null.
         */
        fun decode(data: Any?): PersonIdentifierType? {
            if (data == null) return null
            val d = data.toString().lowercase()
            return entries.firstOrNull { data === it || d == it.toString().lowercase() }
        }
    }
}
