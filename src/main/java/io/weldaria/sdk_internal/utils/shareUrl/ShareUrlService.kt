package io.weldaria.sdk_internal.utils.shareUrl

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import io.weldaria.sdk.utils.listeners.ShareUrlServiceListener

/**
 * Shares a URL over NFC: while it runs, the phone answers as an NFC Forum Type 4 tag whose NDEF
 * message is the URL, so a customer's phone held against it opens the link. It must be declared
 * in the manifest as a host APDU service for the NDEF application AID D2760000850101.
 */
class ShareUrlService : HostApduService() {

    private var selectedFile: ByteArray? = null

    override fun processCommandApdu(commandApdu: ByteArray, extras: Bundle?): ByteArray {
        val ndef = ndefFile ?: return FILE_NOT_FOUND
        return when {
            commandApdu.startsWith(SELECT_NDEF_APPLICATION) -> { selectedFile = null; OK }
            commandApdu.startsWith(SELECT_CC_FILE) -> { selectedFile = capabilityContainer(ndef.size); OK }
            commandApdu.startsWith(SELECT_NDEF_FILE) -> { selectedFile = ndef; OK }
            commandApdu.size >= 5 && commandApdu[1] == READ_BINARY -> {
                val file = selectedFile ?: return FILE_NOT_FOUND
                val offset = ((commandApdu[2].toInt() and 0xFF) shl 8) or (commandApdu[3].toInt() and 0xFF)
                val length = commandApdu[4].toInt() and 0xFF
                if (offset > file.size) return WRONG_OFFSET
                file.copyOfRange(offset, minOf(file.size, offset + length)) + OK
            }
            else -> INS_NOT_SUPPORTED
        }
    }

    override fun onDeactivated(reason: Int) {
        selectedFile = null
    }

    private fun ByteArray.startsWith(prefix: ByteArray): Boolean =
        size >= prefix.size && prefix.indices.all { this[it] == prefix[it] }

    internal companion object {
        private val OK = byteArrayOf(0x90.toByte(), 0x00)
        private val FILE_NOT_FOUND = byteArrayOf(0x6A, 0x82.toByte())
        private val WRONG_OFFSET = byteArrayOf(0x6B, 0x00)
        private val INS_NOT_SUPPORTED = byteArrayOf(0x6D, 0x00)
        private const val READ_BINARY = 0xB0.toByte()
        private val SELECT_NDEF_APPLICATION = byteArrayOf(
            0x00, 0xA4.toByte(), 0x04, 0x00, 0x07, 0xD2.toByte(), 0x76, 0x00, 0x00, 0x85.toByte(), 0x01, 0x01
        )
        private val SELECT_CC_FILE = byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x0C, 0x02, 0xE1.toByte(), 0x03)
        private val SELECT_NDEF_FILE = byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x0C, 0x02, 0xE1.toByte(), 0x04)

        /** The NDEF file (2-byte length, then the message) while a URL is shared, else null. */
        @Volatile
        var ndefFile: ByteArray? = null

        /** Mapping version 2.0, read-only NDEF file E104 of the given size. */
        private fun capabilityContainer(ndefFileSize: Int) = byteArrayOf(
            0x00, 0x0F, 0x20, 0x00, 0x3B, 0x00, 0x34, 0x04, 0x06, 0xE1.toByte(), 0x04,
            (ndefFileSize shr 8).toByte(), ndefFileSize.toByte(), 0x00, 0xFF.toByte()
        )

        fun ndefFileOf(url: String): ByteArray {
            val message = NdefMessage(NdefRecord.createUri(url)).toByteArray()
            return byteArrayOf((message.size shr 8).toByte(), message.size.toByte()) + message
        }
    }
}

private val handler = Handler(Looper.getMainLooper())
private var activeListener: ShareUrlServiceListener? = null
private var activeContext: Context? = null
private val stopOnTimeout = Runnable { stopSharing(activeContext) }

/**
 * Offers [url] to NFC readers until [stopShareUrlService] or, when given, [timeoutMillis] passes.
 * A URL already being shared is replaced, and its listener told it stopped.
 */
fun startShareUrlService(
    context: Context,
    url: String,
    timeoutMillis: Long?,
    listener: ShareUrlServiceListener
) {
    val packageManager = context.packageManager
    if (NfcAdapter.getDefaultAdapter(context) == null ||
        !packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
    ) {
        listener.onServiceFailed("NFC card emulation is not available on this device")
        return
    }
    val enabled = runCatching { setServiceEnabled(context, true) }
    if (enabled.isFailure) {
        listener.onServiceFailed("share url service unavailable: ${enabled.exceptionOrNull()?.message}")
        return
    }
    stopSharing(null)
    ShareUrlService.ndefFile = ShareUrlService.ndefFileOf(url)
    activeListener = listener
    activeContext = context.applicationContext
    listener.onServiceStarted()
    if (timeoutMillis != null) handler.postDelayed(stopOnTimeout, timeoutMillis)
}

fun stopShareUrlService(context: Context) {
    stopSharing(context)
}

private fun stopSharing(context: Context?) {
    handler.removeCallbacks(stopOnTimeout)
    ShareUrlService.ndefFile = null
    if (context != null) runCatching { setServiceEnabled(context, false) }
    val listener = activeListener
    activeListener = null
    activeContext = null
    listener?.onServiceStopped()
}

/** While disabled, the phone does not route tag reads to this app at all. */
private fun setServiceEnabled(context: Context, enabled: Boolean) {
    context.packageManager.setComponentEnabledSetting(
        ComponentName(context, ShareUrlService::class.java),
        if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP
    )
}
