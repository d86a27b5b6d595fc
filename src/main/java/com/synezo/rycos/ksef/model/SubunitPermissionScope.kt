package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Typ zakresu uprawnienia:
//   CredentialsManage = Zarządzanie uprawnieniami
@Serializable
enum class SubunitPermissionScope(val value: String) {
    @SerialName(value = "CredentialsManage")
    CredentialsManage("CredentialsManage");

    override fun toString(): String = value

    companion object {
        /**
         * Input other than this enum, including raw strings, encodes to null.
         */
        fun encode(data: Any?): String? = (data as? SubunitPermissionScope)?.toString()
        fun decode(data: Any?): SubunitPermissionScope? {
            if (data == null) {return null}
            // Try to find an instance, accepting both the enum instance and the raw value
            val normalizedData = data.toString().lowercase()
            // Matches the enum itself or its value in any case, so "credentialsmanage" yields
            // CredentialsManage; unmatched input yields null.
            return entries.firstOrNull { it == data || normalizedData == it.toString().lowercase() }
        }
    }
}
