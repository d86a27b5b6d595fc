/*
 * Request body with one optional subordinate entity identifier; it defaults to null, so the
 * request can be built without arguments.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SubordinateEntityRolesQueryRequest(

    @SerialName(value = "subordinateEntityIdentifier") val subordinateEntityIdentifier: EntityPermissionsSubordinateEntityIdentifier? = null

)
