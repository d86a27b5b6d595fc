package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Details of the subject given EU-entity permissions; the block matching subjectDetailsType is set.
 */
@Serializable
data class EuEntityPermissionSubjectDetails(
    @Contextual
    @SerialName("subjectDetailsType")
    val subjectDetailsType: EuEntityPermissionSubjectDetailsType,
    @SerialName("personByFpWithId")
    val personByFpWithId: PersonByFingerprintWithIdentifierDetails? = null,
    @SerialName("personByFpNoId")
    val personByFpNoId: PersonByFingerprintWithoutIdentifierDetails? = null,
    @SerialName("entityByFp")
    val entityByFp: EntityByFingerprintDetails? = null,
)
