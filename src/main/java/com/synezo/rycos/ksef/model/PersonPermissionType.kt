package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Values: CredentialsManage,CredentialsRead,InvoiceWrite,InvoiceRead,Introspection,SubunitManage,EnforcementOperations
 */
@Serializable
enum class PersonPermissionType(val value: kotlin.String) {

    /**
     * Keep each SerialName equal to its constructor value, since toString, encode and decode use
     * the value.
     */
    @SerialName(value = "CredentialsManage") CredentialsManage("CredentialsManage"),
    @SerialName(value = "CredentialsRead") CredentialsRead("CredentialsRead"),
    @SerialName(value = "InvoiceWrite") InvoiceWrite("InvoiceWrite"),
    @SerialName(value = "InvoiceRead") InvoiceRead("InvoiceRead"),
    @SerialName(value = "Introspection") Introspection("Introspection"),
    @SerialName(value = "SubunitManage") SubunitManage("SubunitManage"),
    @SerialName(value = "EnforcementOperations") EnforcementOperations("EnforcementOperations");

    /**
     * Override [toString()] to use the value defined in the API spec file instead of the enum
     * variable name.
     */
    override fun toString(): String = value

    /**
     * encode only accepts enum instances. Passing the string "InvoiceRead" returns null.
     */
    companion object {
        /**
         * Converts the provided [data] to a [String] on success, null otherwise.
         */
        fun encode(data: Any?): kotlin.String? = if (data is PersonPermissionType) "$data" else null

        /**
         * Returns a valid [PersonPermissionType] for [data], null otherwise.
         */
        @OptIn(ExperimentalStdlibApi::class)
        fun decode(data: Any?): PersonPermissionType? = data?.let {
            // Case is ignored, so "INVOICEREAD" decodes to InvoiceRead. Unknown input returns null
            // rather than throwing.
            val normalizedData = "$it".lowercase()
            PersonPermissionType.entries.firstOrNull { value ->
                it == value || normalizedData == "$value".lowercase()
            }
        }
    }
}
