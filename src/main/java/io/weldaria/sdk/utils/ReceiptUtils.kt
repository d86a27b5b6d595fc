/*
 * Turns the two receipt models into either a bitmap or a JSON string. Rendering is delegated to
 * the matching activity's linkToBitmap, which receives the receipt, an optional width, the font
 * step and a listener. The image comes back through the BitmapListener, not as a return value.
 */
package io.weldaria.sdk.utils

import android.content.Context
import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk.receipt.reconcile.ReconcileReceiptActivity
import io.weldaria.sdk.receipt.transaction.TransactionReceiptActivity
import io.weldaria.sdk.utils.listeners.BitmapListener
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

internal fun ReconciliationReceipt.toImage(
    context: Context,
    receiptWidth: Int?,
    fontSize: Int,
    listener: BitmapListener,
) {
    // The extension takes fontSize before the listener, but linkToBitmap receives it last, so keep
    // the argument order in step if either signature changes.
    return ReconcileReceiptActivity.linkToBitmap(
        context,
        this,
        receiptWidth,
        listener,
        fontSize,
    )
}

internal fun TransactionReceipt.toImage(
    context: Context,
    receiptWidth: Int?,
    fontSize: Int,
    listener: BitmapListener,
) {
    return TransactionReceiptActivity.linkToBitmap(
        context,
        this,
        receiptWidth,
        listener,
        fontSize,
    )
}

/**
 * Encodes with the default Json instance and its default settings, so the output follows the
 * receipt's generated serializer.
 */
internal fun TransactionReceipt.toJson(): String {
    return Json.encodeToString(this)
}

internal fun ReconciliationReceipt.toJson(): String {
    return Json.encodeToString(this)
}
