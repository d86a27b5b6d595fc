/*
 * Receives whether a dismiss succeeded, or why it failed.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.DismissFailure

interface DismissListener {
    fun onDismiss(isDismissed: Boolean)
    fun onDismissFailure(dismissFailure: DismissFailure)
}
