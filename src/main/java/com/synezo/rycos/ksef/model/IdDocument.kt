/*
 * Serializable data holder pairing a document type and number with its country.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class IdDocument(
    val type: String,
    val number: String,
    val country: String,
)
