/*
 * Holds the certificate subject fields returned for enrollment, decoded from JSON with
 * kotlinx.serialization.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

/**
 * Only commonName and countryName must be present; the other fields default to null when absent.
 */
@Serializable
data class CertificateEnrollmentDataResponse(
    val commonName: String,
    val countryName: String,
    val givenName: String? = null,
    val surname: String? = null,
    val serialNumber: String? = null,
    val uniqueIdentifier: String? = null,
    val organizationName: String? = null,
    val organizationIdentifier: String? = null
)
