/*
 * Identifier pairing a type with its string value, serialized under the keys "type" and "value".
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when either key is missing; the Contextual type
 * takes its serializer from the serializers module at runtime.
 */
@Serializable

data class SubordinateRoleSubordinateEntityIdentifier (

    @Contextual @SerialName(value = "type") val type : SubordinateRoleSubordinateEntityIdentifierType,

    @SerialName(value = "value") val value : kotlin.String

)
