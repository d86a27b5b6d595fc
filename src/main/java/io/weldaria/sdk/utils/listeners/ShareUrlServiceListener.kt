package io.weldaria.sdk.utils.listeners

/**
 * Reports on the NFC share-url service (the phone shows the URL as an NFC tag).
 */
interface ShareUrlServiceListener {
    /** The URL is being offered to NFC readers. */
    fun onServiceStarted()

    /** The URL is no longer offered: stopped, timed out, or replaced by a new URL. */
    fun onServiceStopped()

    /** The service could not start (no NFC, or no card emulation on this device). */
    fun onServiceFailed(message: String)
}
