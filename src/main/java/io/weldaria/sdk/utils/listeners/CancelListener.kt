/*
 * Cancel results: a plain cancel and a cancel with reversal, each as a flag, or a failure.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.CancelFailure

interface CancelListener {
    fun onCancel(isCancelled: Boolean)
    fun onCancelWithReverse(isCancelledWithReverse: Boolean)
    fun onCancelFailure(cancelFailure: CancelFailure)
}
