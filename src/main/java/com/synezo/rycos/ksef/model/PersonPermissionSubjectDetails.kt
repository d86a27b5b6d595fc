/*
 * Serializable person permission subject: a type tag plus three optional detail variants, each
 * defaulting to null.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class PersonPermissionSubjectDetails (
	@Contextual val subjectDetailsType: PersonPermissionSubjectDetailsType,
	val personById: PersonDetails? = null,
	val personByFpWithId: PersonByFingerprintWithIdentifierDetails? = null,
	val personByFpNoId: PersonByFingerprintWithoutIdentifierDetails? = null,
)
