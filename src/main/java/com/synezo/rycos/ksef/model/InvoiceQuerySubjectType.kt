/*
 * Four subject roles an invoice query can be made for, each written and read as its own name.
 * Encode and decode convert through toString, which returns that text.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class InvoiceQuerySubjectType(
    val value: String
) {
    @SerialName(value = "Subject1")
    Subject1("Subject1"),
    @SerialName(value = "Subject2")
    Subject2("Subject2"),
    @SerialName(value = "Subject3")
    Subject3("Subject3"),
    @SerialName(value = "SubjectAuthorized")
    SubjectAuthorized("SubjectAuthorized");

    override fun toString(): String = value

    companion object {
        fun encode(data: Any?): String? = if (data is InvoiceQuerySubjectType) "$data" else null

        /**
         * Accepts the enum itself or its text in any case; null or unmatched input yields null.
         */
        fun decode(data: Any?): InvoiceQuerySubjectType? = data?.let {
            val normalizedData = "$it".lowercase()
            // firstOrNull scans the four constants in declared order: decode("subject3") returns
            // Subject3, decode("Subject4") returns null, and an instance passed in is returned by
            // the equality check.
            values().firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
