/*
 * Pairing outcome: success with token, company and app type, or an error.
 */
package com.synezo.rycos

sealed class PairingResult {
    data class Success(val deviceToken: String, val companyId: String, val appType: String) : PairingResult()
    data class Error(val message: String) : PairingResult()
}
