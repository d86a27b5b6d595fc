package com.synezo.rycos.ksef.model

import kotlinx.datetime.Instant
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Pojedynczy grant uprawnienia nadanego podmiotowi.
 */
@Serializable
data class EntityAuthorizationGrant(
    val id: String,
    val authorizedEntityIdentifier: EntityAuthorizationsAuthorizedEntityIdentifier,
    val authorizingEntityIdentifier: EntityAuthorizationsAuthorizingEntityIdentifier,
    @Contextual val authorizationScope: InvoicePermissionType,
    val description: String,
    @Contextual val startDate: Instant,
    val authorIdentifier: EntityAuthorizationsAuthorIdentifier? = null,
    val subjectEntityDetails: PermissionsSubjectEntityByIdentifierDetails? = null,
)
