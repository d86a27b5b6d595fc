/*
 * Serializable request body listing the serial numbers of certificates to retrieve.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class RetrieveCertificatesRequest(val certificateSerialNumbers: List<String>)
