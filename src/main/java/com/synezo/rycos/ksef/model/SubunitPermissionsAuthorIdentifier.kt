/*
 * Pairs an author identifier type with its string value, serialized under the keys "type" and
 * "value".
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The type field is contextual, so a serializer registered in the serializers module for its enum
 * is used first.
 */
@Serializable
data class SubunitPermissionsAuthorIdentifier (@Contextual @SerialName(value = "type") val `type`: SubunitPermissionsAuthorIdentifierType,@SerialName(value = "value") val `value`: String)
