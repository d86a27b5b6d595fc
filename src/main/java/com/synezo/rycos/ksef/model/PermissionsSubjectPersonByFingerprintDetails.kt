/*
 * Holds a person subject's detail type, name and optional identifier, birth date and identity
 * document, mapped to JSON keys through kotlinx.serialization.
 */
package com.synezo.rycos.ksef.model

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both Contextual fields need serializers registered in the runtime SerializersModule or
 * serialization fails; the three optional fields decode to null when their keys are absent.
 */
@Serializable
data class PermissionsSubjectPersonByFingerprintDetails(
    @SerialName(value = "subjectDetailsType")
    @Contextual
    val subjectDetailsType: PersonSubjectByFingerprintDetailsType,
    @SerialName(value = "firstName")
    val firstName: String,
    @SerialName(value = "lastName")
    val lastName: String,
    @SerialName(value = "personIdentifier")
    val personIdentifier: PersonIdentifier? = null,
    @SerialName(value = "birthDate")
    @Contextual
    val birthDate: LocalDate? = null,
    @SerialName(value = "idDocument")
    val idDocument: IdDocument? = null
)
