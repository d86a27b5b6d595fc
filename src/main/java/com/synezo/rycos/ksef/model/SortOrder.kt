/*
 * Sort direction whose toString gives its wire value; the companion's encode and decode convert
 * between loosely typed data and the enum.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class SortOrder(val value: kotlin.String) {
    Asc("Asc"),
    Desc("Desc");

    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Input that is not a SortOrder encodes to null.
         */
        fun encode(data: Any?): String? = (data as? SortOrder)?.toString()
        fun decode(data: Any?): SortOrder? {
            if (data == null) {
                return null
            }
            // Matching ignores case, so "desc" or "DESC" gives Desc; text with no match returns
            // null.
            val normalizedData = data.toString().lowercase()
            return entries.find {
                data === it || it.toString().lowercase() == normalizedData
            }
        }
    }
}
