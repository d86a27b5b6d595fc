/*
 * Serializable record holding only a person's first and last name.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class PersonDetails(
    val firstName: String,
    val lastName: String,
)
