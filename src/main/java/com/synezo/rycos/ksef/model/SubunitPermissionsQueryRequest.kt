/*
 * Serializable query body whose only field, subunitIdentifier, is optional and defaults to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class SubunitPermissionsQueryRequest(
    val subunitIdentifier: SubunitPermissionsSubunitIdentifier? = null
)
