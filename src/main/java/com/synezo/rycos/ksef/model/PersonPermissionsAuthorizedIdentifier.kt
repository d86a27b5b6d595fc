/*
 * Pairs an authorized identifier kind with its string value, serialized under the keys "type" and
 * "value".
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PersonPermissionsAuthorizedIdentifier(

    @Contextual
    @SerialName(value = "type")
    val type: PersonPermissionsAuthorizedIdentifierType,

    @SerialName(value = "value")
    val value: String

) {

}
