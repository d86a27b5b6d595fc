/*
 * Install failures; the single case carries the text GoogleInstallFragment shows.
 */
package io.weldaria.sdk.utils.enums

sealed class InstallationFailure {
    data class InstallFailed(val message: String) : InstallationFailure()
}
