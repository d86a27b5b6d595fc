/*
 * Serializable certificate type, either Authentication or Offline. Decode turns any value's string
 * form back into a constant.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
enum class KsefCertificateType(val value: String) {
    Authentication("Authentication"),
    Offline("Offline");

    override fun toString() =
        value

    companion object {
        fun encode(data: Any?) =
            (data as? KsefCertificateType)?.toString()

        fun decode(data: Any?) =
            data?.let { normalizedData ->
                val str = normalizedData.toString().lowercase()
                // Both sides are lowercased, so "authentication" yields Authentication. No match,
                // or null input, gives null.
                entries.firstOrNull { it === data || it.toString().lowercase() == str }
            }
    }
}
