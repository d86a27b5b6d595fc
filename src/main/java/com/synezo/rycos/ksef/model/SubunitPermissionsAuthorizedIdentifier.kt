package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Identyfikator uprawnionego:
@Serializable
data class SubunitPermissionsAuthorizedIdentifier (@Contextual @SerialName(value = "type") val `type`: SubunitPermissionsSubjectIdentifierType,@SerialName(value = "value") val `value`: String)
