/*
 * Pairs an identifier value with its kind, whose serializer is looked up contextually at runtime.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
public data class CertificateSubjectIdentifier(@Contextual val type: CertificateSubjectIdentifierType, val value: kotlin.String)
