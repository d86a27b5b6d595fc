/*
 * Request body for querying entity authorization permissions: a required query type, plus optional
 * identifier and permission-type filters that default to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class EntityAuthorizationPermissionsQueryRequest(
    @Contextual val queryType: QueryType,
    val authorizingIdentifier: EntityAuthorizationsAuthorizingEntityIdentifier? = null,
    val authorizedIdentifier: EntityAuthorizationsAuthorizedEntityIdentifier? = null,
    val permissionTypes: List<@Contextual InvoicePermissionType>? = null
)
