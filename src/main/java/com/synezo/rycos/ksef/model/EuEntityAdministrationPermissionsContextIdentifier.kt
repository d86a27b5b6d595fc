package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @param type
 * @param value
 */

@Serializable
data class EuEntityAdministrationPermissionsContextIdentifier(

    @Contextual @SerialName(value = "type") val type: EuEntityAdministrationPermissionsContextIdentifierType,

    @SerialName(value = "value") val value: kotlin.String
) {

}
