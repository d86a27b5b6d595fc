/*
 * Why a cancel request failed; its single case carries the failure message.
 */
package io.weldaria.sdk.utils.enums

sealed class CancelFailure {
    data class GeneralFailure(val message: String) : CancelFailure()
}
