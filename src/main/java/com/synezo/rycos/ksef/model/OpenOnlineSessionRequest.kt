/*
 * Serializable online-session request pairing a form code with encryption info.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class OpenOnlineSessionRequest(
    val formCode: FormCode,
    val encryption: EncryptionInfo,
)
