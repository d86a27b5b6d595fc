/*
 * Enum of two subordinate-unit role types whose serial name, value and toString output are the
 * same string; the companion helpers convert to and from that string.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class SubordinateEntityRoleType(val value: String) {
    @SerialName("LocalGovernmentSubUnit") LocalGovernmentSubUnit("LocalGovernmentSubUnit"), @SerialName("VatGroupSubUnit") VatGroupSubUnit("VatGroupSubUnit");
    override fun toString(): String = value

    companion object {
        /**
         * Any input that is not this enum, including null, yields null.
         */
        fun encode(data: Any?): String? = if (data is SubordinateEntityRoleType) "$data" else null
        // Matches by identity or by case-insensitive string form
        fun decode(data: Any?): SubordinateEntityRoleType? {
            if (data == null) return null
            val normalizedData = "${data}".lowercase()
            // For example, "VATGROUPSUBUNIT" yields VatGroupSubUnit, while unmatched input yields
            // null.
            return entries.firstOrNull { it -> it == data || "$it".lowercase() == normalizedData }
        }
    }
}
