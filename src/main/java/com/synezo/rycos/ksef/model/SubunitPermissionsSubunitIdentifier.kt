/*
 * Pairs a subunit identifier kind with its text value under keys "type" and "value"; type uses a
 * contextual serializer.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubunitPermissionsSubunitIdentifier (
    @Contextual @SerialName(value = "type")
    val type: SubunitPermissionsSubunitIdentifierType,
    @SerialName(value = "value")
    val value: kotlin.String
)
