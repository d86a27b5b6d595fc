/*
 * Describes an authentication method by category, code and display name. The category's serializer
 * is taken from the runtime SerializersModule.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class AuthenticationMethodInfo(
    @Contextual
    val category: AuthenticationMethodCategory,
    val code: String,
    val displayName: String,
)
