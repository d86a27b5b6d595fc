package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Item in a certificate list.
 *
 * @param certificateSerialNumber Certificate serial number.
 * @param name Certificate name.
 * @param type Certificate type.
 * @param commonName Certificate subject common name.
 * @param status Certificate status.
 * @param validFrom Certificate validity start date.
 * @param validTo Certificate validity end date.
 * @param lastUseDate Last authentication date (if any).
 * @param requestDate Date of certificate enrollment request.
 * @param subjectIdentifier Certificate subject identifier details.
 */
@Serializable
data class CertificateListItem(
    @SerialName(value = "certificateSerialNumber") val certificateSerialNumber: String,
    @SerialName(value = "name") val name: String,
    @Contextual @SerialName(value = "type") val type: KsefCertificateType,
    @SerialName(value = "commonName") val commonName: String,
    @Contextual @SerialName(value = "status") val status: CertificateListItemStatus,
    @SerialName(value = "subjectIdentifier") val subjectIdentifier: CertificateSubjectIdentifier,
    @Contextual @SerialName(value = "validFrom") val validFrom: Instant,
    @Contextual @SerialName(value = "validTo") val validTo: Instant,
    @Contextual @SerialName(value = "requestDate") val requestDate: Instant,
    @Contextual @SerialName(value = "lastUseDate") val lastUseDate: Instant? = null,
)
