/*
 * Holds a system code, schema version and value, serializable through kotlinx.serialization.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class FormCode(
    val systemCode: String,
    val schemaVersion: String,
    val value: String,
)
