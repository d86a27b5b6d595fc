/*
 * Callbacks for one install run: its start, a failure with its reason, and its completion.
 */
package io.weldaria.sdk.install

import io.weldaria.sdk.utils.enums.InstallationFailure

interface InstallationListener {
    fun onInstallationStart()
    fun onInstallationFailed(installationFailure: InstallationFailure)
    fun onInstallationCompleted()
}
