/*
 * Serializable request combining form code, batch file and encryption details; offlineMode is
 * nullable and defaults to false when omitted.
 */
package com.synezo.rycos.ksef.model

import kotlinx.serialization.Serializable

@Serializable
data class OpenBatchSessionRequest(
    val formCode: FormCode,
    val batchFile: BatchFileInfo,
    val encryption: EncryptionInfo,
    val offlineMode: Boolean? = false,
)
