package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PersonalPermissionsAuthorizedIdentifier (

    /**
     * Typ identyfikatora albo tożsamości uwierzytelnionej.
     */
    @Contextual
    val type: PersonalPermissionsAuthorizedIdentifierType,

    /**
     * Identyfikator podmiotu albo tożsamości uwierzytelnionej.
     */
    val value: String
)
