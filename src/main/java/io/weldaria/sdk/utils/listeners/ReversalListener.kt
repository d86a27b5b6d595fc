/*
 * Reports a reversal: non-null TransactionData when it finishes, else a ReversalFailure.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.TransactionData

interface ReversalListener {
    fun onReversalFinished(transactionData: TransactionData)
    fun onReversalFailed(reversalFailure: ReversalFailure)
}
