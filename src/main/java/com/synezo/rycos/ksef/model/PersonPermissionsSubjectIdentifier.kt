/*
 * Pairs a subject identifier kind with its required string value; the kind is serialized through a
 * contextual serializer.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PersonPermissionsSubjectIdentifier(

    @Contextual
    val type: PersonPermissionsSubjectIdentifierType,

    val value: String
)
