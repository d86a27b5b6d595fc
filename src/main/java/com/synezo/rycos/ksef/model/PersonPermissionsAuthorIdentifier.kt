/*
 * Pairs an author identifier kind with an optional string value, serialized under the keys "type"
 * and "value".
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * type must be present, but value defaults to null, so input without it still decodes.
 */
@Serializable
data class PersonPermissionsAuthorIdentifier(

    @Contextual
    @SerialName(value = "type")
    val type: PersonPermissionsAuthorIdentifierType,

    @SerialName(value = "value")
    val value: String? = null

) {

}
