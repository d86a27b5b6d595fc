/*
 * Lists six entity roles as enum entries whose serialized name, value and toString are the same
 * string. encode and decode turn entries into those strings and back for callers holding untyped
 * data.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EntityRoleType(val value: String) {

    @SerialName(value = "CourtBailiff")
    CourtBailiff("CourtBailiff"),
    @SerialName(value = "EnforcementAuthority")
    EnforcementAuthority("EnforcementAuthority"),
    @SerialName(value = "LocalGovernmentUnit")
    LocalGovernmentUnit("LocalGovernmentUnit"),
    @SerialName(value = "LocalGovernmentSubUnit")
    LocalGovernmentSubUnit("LocalGovernmentSubUnit"),
    @SerialName(value = "VatGroupUnit")
    VatGroupUnit("VatGroupUnit"),
    @SerialName(value = "VatGroupSubUnit")
    VatGroupSubUnit("VatGroupSubUnit");


    /**
     * Returning value makes this the string that encode emits and that decode compares against.
     */
    override fun toString(): String {
        return this.value
    }


    companion object {

        fun encode(data: Any?): String? = if (data is EntityRoleType) data.toString() else null


        /**
         * Returns the entry that is [data] itself or whose value equals [data] ignoring case.
         */
        fun decode(data: Any?): EntityRoleType? {
            data ?: return null

            // Lowercasing both sides makes "vatgroupunit" or "VATGROUPUNIT" decode to
            // VatGroupUnit; text matching no value yields null.
            val normalizedData = data.toString().lowercase()

            return entries.firstOrNull {
                data == it || normalizedData == it.toString().lowercase()
            }
        }
    }
}
