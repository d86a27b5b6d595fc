/*
 * Serializable record of a person's names, birth date and identity document.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PersonByFingerprintWithoutIdentifierDetails(
    val firstName: String,
    val lastName: String,
    @Contextual val birthDate: LocalDate,
    val idDocument: IdDocument,
)
