/*
 * Serializable person details: type and names are required, while identifier, birth date and
 * document default to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PermissionsSubjectPersonDetails(
    @Contextual
    val subjectDetailsType: PersonSubjectDetailsType,
    val firstName: String,
    val lastName: String,
    val personIdentifier: PersonIdentifier? = null,
    @Contextual
    val birthDate: LocalDate? = null,
    val idDocument: IdDocument? = null,
)
