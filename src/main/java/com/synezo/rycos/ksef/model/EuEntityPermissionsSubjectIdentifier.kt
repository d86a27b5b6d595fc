/*
 * Pairs a required identifier type, marked for contextual serialization, with its required string
 * value under keys "type" and "value".
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EuEntityPermissionsSubjectIdentifier(

    @SerialName(value = "type") val type: @Contextual EuEntityPermissionsSubjectIdentifierType,

    @SerialName(value = "value") val `value`: kotlin.String

)
