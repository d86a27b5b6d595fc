/*
 * Carries the filters of an EU entity permissions query; all three fields are optional and default
 * to null, and the permission-type elements are marked for contextual serialization.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EuEntityPermissionsQueryRequest(

    @SerialName(value = "vatUeIdentifier") val vatUeIdentifier: String? = null,

    @SerialName(value = "authorizedFingerprintIdentifier") val authorizedFingerprintIdentifier: String? = null,

    @SerialName(value = "permissionTypes") val permissionTypes: List<@Contextual EuEntityPermissionsQueryPermissionType>? = null

)
