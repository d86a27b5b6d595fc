package io.weldaria.sdk.install

/**
 * Implemented by the install activity for the fragments it hosts.
 */
interface GoogleInstallListener {
    /** The plugin package to install. */
    val name: String

    /** Marks the install as done; the activity reports it when it finishes. */
    fun updateValue(value: Boolean)
}
