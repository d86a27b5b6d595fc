/*
 * Renders a reconciliation receipt off-screen into a bitmap and hands it to a caller's listener.
 * linkToBitmap stores its inputs both in companion statics and in a Request under a new id, then
 * starts this activity with that id. onCreate takes the matching Request, falling back to the
 * statics if none is found. It then fills the layout, measures it at receiptWidth, passes the
 * bitmap to the callback and finishes at once. The callback moves into pendingAction and the
 * static action is reset, so a later launch cannot invoke it again.
 */
package io.weldaria.sdk.receipt.reconcile

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.databinding.ActivityReconciliationReceiptBinding
import io.weldaria.sdk.utils.setFont
import io.weldaria.sdk.utils.listeners.BitmapListener

import kotlinx.coroutines.launch

class ReconcileReceiptActivity : AppCompatActivity() {

    /**
     * Inputs reach onCreate through these statics rather than the intent extras. Each
     * linkToBitmap call also keeps its own request under an id passed in the intent, which
     * onCreate restores before rendering.
     */
    companion object {
        /**
         * A snapshot of one call's inputs, so a second linkToBitmap before the first activity
         * starts does not replace the first's receipt or callback.
         */
        private class Request(
            val receipt: ReconciliationReceipt,
            val action: (Bitmap?) -> Unit,
            val fontSize: Int,
            val receiptWidth: Int
        )

        /**
         * Keyed by the id sent as the requestId extra; onCreate removes the entry it uses.
         */
        private val requests = mutableMapOf<Int, Request>()
        /**
         * Ids start at 0 and only grow, so the -1 default read in onCreate never matches a stored
         * request.
         */
        private var nextRequestId = 0
        private var reconciliationReceipt: ReconciliationReceipt? = null

        private var action: (Bitmap?) -> Unit = {}

        private var fontSize = 1
        fun linkToBitmap(
            context: Context,
            reconciliationReceipt: ReconciliationReceipt,
            receiptWidth: Int?,
            listener: BitmapListener,
            fontSize: Int,
        ) {
            action = { listener.result(it) }
            this.fontSize = fontSize
            // A null width keeps the previous static value, carried over from an earlier call or
            // starting at 384.
            if (receiptWidth != null)
                ReconcileReceiptActivity.receiptWidth = receiptWidth
            this.reconciliationReceipt =
                reconciliationReceipt
            val requestId = nextRequestId++
            requests[requestId] = Request(reconciliationReceipt, action, fontSize, ReconcileReceiptActivity.receiptWidth)
            val intent = Intent(context, ReconcileReceiptActivity::class.java)
            intent.putExtra("requestId", requestId)
            intent.putExtra("fontSize", fontSize)
            intent.putExtra("receiptWidth", receiptWidth)
            // The caller's context may not be an Activity, and starting an activity from one
            // without FLAG_ACTIVITY_NEW_TASK throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }


        /**
         * Default used until a call passes a non-null width; it becomes the exact measure width in
         * getBitmapFromView.
         */
        private var receiptWidth = 384

    }

    lateinit var binding: ActivityReconciliationReceiptBinding

    private var pendingAction: (Bitmap?) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // When no Request matches, rendering uses whatever the latest linkToBitmap left in the
        // statics.
        requests.remove(intent.getIntExtra("requestId", -1))?.let {
            reconciliationReceipt = it.receipt
            action = it.action
            fontSize = it.fontSize
            receiptWidth = it.receiptWidth
        }
        pendingAction = action
        action = {}
        // Keeping the current orientation stops a rotation from recreating the activity while it
        // renders.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        super.onCreate(savedInstanceState)
        binding = ActivityReconciliationReceiptBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setFont(fontSize)
        // With no receipt, the view is captured with its layout defaults.
        reconciliationReceipt?.let { receipt ->
            fillReceipt(receipt)
            binding.merchantInfo.apply {
                merchantNameAr.text = receipt.merchant.name.arabic
                merchantNameEn.text = receipt.merchant.name.english
                merchantAddressAr.text = receipt.merchant.address.arabic
                merchantAddressEn.text = receipt.merchant.address.english
            }
        }
        // Resetting pendingAction after delivery stops onDestroy from also sending null, so the listener
        // receives exactly one result; if the bitmap was never delivered, onDestroy reports null.
        pendingAction.invoke(binding.root.getBitmapFromView())
        pendingAction = {}
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingAction.invoke(null)
    }

    /**
     * Measures at exactly receiptWidth with an unspecified height, so width 384 gives a
     * 384-pixel-wide bitmap as tall as the content needs. Manual measure and layout are needed
     * because onCreate runs before any layout pass.
     */
    private fun View.getBitmapFromView(): Bitmap? {
        measure(View.MeasureSpec.makeMeasureSpec(receiptWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)

        // ARGB_8888 uses 4 bytes per pixel, so 384 by 2000 pixels takes about 3 MB.
        val returnedBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(returnedBitmap)

        val paint = Paint()
        canvas.drawBitmap(returnedBitmap, 0f, returnedBitmap.height.toFloat(), paint)
        // draw paints the whole view tree into the bitmap through the canvas.
        draw(canvas)

        return returnedBitmap
    }


    private fun fillReceipt(receipt: ReconciliationReceipt) {
        binding.apply {
            startDate.text = receipt.date
            startTime.text = receipt.time
            merchantId.text = receipt.merchant.id
            terminalId.text = receipt.tid
            merchantCategoryCode.text = receipt.merchant.category_code
            systemTraceAuditNumber.text =
                receipt.system_trace_audit_number
            posSoftwareVersionNumber.text =
                receipt.pos_software_version_number
            // lifecycleScope dispatches on Main.immediate, so from onCreate on the main thread
            // this block runs at once, before the bitmap is taken.
            lifecycleScope.launch {
                val adapter = ReconcileSchemeAdapter(receipt.schemes)
                val rv = binding.layoutReconcileContent.rvCardScheme
                rv.adapter = adapter
            }
            // Hides the contactless block, the star lines and both merchant messages, which this
            // receipt does not fill.
            binding.receiptTransactionMessage.apply {
                contactless.apply {
                    contactlessLayout.visibility = View.GONE
                }
                textviewStarsFirst.visibility = View.GONE
                textviewStarsTwo.visibility = View.GONE
                firstMerchantMessageEn.visibility = View.GONE
                firstMerchantMessageAr.visibility = View.GONE
                secondMerchantMessageAr.visibility = View.GONE
                secondMerchantMessageEn.visibility = View.GONE
            }
        }
    }


}
