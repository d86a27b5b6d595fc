package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Permission of an EU entity.
 */
@Serializable
data class EuEntityPermission(
    @SerialName("id")
    val id: String,
    @SerialName("authorIdentifier")
    val authorIdentifier: EuEntityPermissionsAuthorIdentifier,
    @SerialName("vatUeIdentifier")
    val vatUeIdentifier: String,
    @SerialName("euEntityName")
    val euEntityName: String,
    @SerialName("authorizedFingerprintIdentifier")
    val authorizedFingerprintIdentifier: String,
    @Contextual
    @SerialName("permissionScope")
    val permissionScope: EuEntityPermissionsQueryPermissionType,
    @SerialName("description")
    val description: String,
    @Contextual
    @SerialName("startDate")
    val startDate: Instant,
    @SerialName("subjectPersonDetails")
    val subjectPersonDetails: PermissionsSubjectPersonByFingerprintDetails? = null,
    @SerialName("subjectEntityDetails")
    val subjectEntityDetails: PermissionsSubjectEntityByFingerprintDetails? = null,
    @SerialName("euEntityDetails")
    val euEntityDetails: PermissionsEuEntityDetails? = null,
)
