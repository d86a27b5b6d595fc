/*
 * Renders a transaction receipt off-screen into a bitmap and hands it to a caller's listener.
 * linkToBitmap stores a request in the companion under a new id and starts the activity with that
 * id. onCreate removes the request and copies it into the companion fields, then inflates the
 * layout and fills the merchant and receipt views. It measures the layout at receiptWidth, draws
 * it into a bitmap, delivers the bitmap and finishes. The listener callback moves from the
 * companion into a per-instance pendingAction, and onDestroy sends null through it if delivery
 * never ran.
 */
package io.weldaria.sdk.receipt.transaction

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk.databinding.ActivityTransactionReceiptBinding
import io.weldaria.sdk.databinding.LayoutReceiptContentBinding
import io.weldaria.sdk.utils.formatNumberToArabic
import io.weldaria.sdk.utils.setFont
import io.weldaria.sdk.utils.setTextOrHide
import io.weldaria.sdk.utils.listeners.BitmapListener

class TransactionReceiptActivity : AppCompatActivity() {

    /**
     * Request state lives in the companion, not the activity, and onCreate reads it from there.
     * Each linkToBitmap call also keeps its own request under an id passed in the intent, which
     * onCreate restores before rendering.
     */
    companion object {
        /**
         * Holds the values captured when linkToBitmap ran, so onCreate can use them even if a
         * later call has changed the companion fields in the meantime.
         */
        private class Request(
            val receipt: TransactionReceipt,
            val action: (Bitmap?) -> Unit,
            val fontSize: Int,
            val receiptWidth: Int
        )

        /**
         * Requests waiting for their activity, keyed by id. onCreate removes each entry as it
         * reads it, so an entry is consumed at most once.
         */
        private val requests = mutableMapOf<Int, Request>()
        /**
         * The post-increment in linkToBitmap hands out 0, 1, 2, … in call order.
         */
        private var nextRequestId = 0
        private var transactionReceipt: TransactionReceipt? = null
        private var action: (Bitmap?) -> Unit = {}
        private var fontSize = 1
        /**
         * Width in pixels, used as an EXACTLY measure spec. It persists across calls: after a call
         * with 512, a later call passing null also renders at 512.
         */
        private var receiptWidth = 384

        /**
         * Returns as soon as the activity is started, and the bitmap arrives later through
         * listener.result. FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity.
         */
        fun linkToBitmap(
            context: Context,
            receipt: TransactionReceipt,
            receiptWidth: Int?,
            listener: BitmapListener,
            fontSize: Int
        ) {
            action = listener::result
            Companion.fontSize = fontSize
            if (receiptWidth != null) Companion.receiptWidth = receiptWidth
            transactionReceipt = receipt
            val requestId = nextRequestId++
            requests[requestId] = Request(receipt, action, fontSize, Companion.receiptWidth)
            val intent = Intent(context, TransactionReceiptActivity::class.java)
            intent.putExtra("requestId", requestId)
            intent.putExtra("fontSize", fontSize)
            intent.putExtra("receiptWidth", receiptWidth)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private var pendingAction: (Bitmap?) -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        super.onCreate(savedInstanceState)
        // A missing extra yields -1, which no request uses. When nothing is found, the companion
        // fields from the most recent linkToBitmap call are used unchanged.
        requests.remove(intent.getIntExtra("requestId", -1))?.let {
            transactionReceipt = it.receipt
            action = it.action
            fontSize = it.fontSize
            receiptWidth = it.receiptWidth
        }
        // Clearing the companion action after the move keeps a later instance that finds no
        // request from calling the same listener again.
        pendingAction = action
        action = {}

        val binding = ActivityTransactionReceiptBinding.inflate(layoutInflater)
        val view = binding.root
        setFont(view, fontSize)

        // With no receipt, the layout is rendered with whatever its views already hold.
        transactionReceipt?.let {

            // fill the receipt views only when a transactionReceipt is set
            setReceiptData(it, binding.receiptsContent)
            val merchantInfoBinding = binding.merchantInfo
            merchantInfoBinding.merchantNameAr.text = it.merchant.name.arabic
            merchantInfoBinding.merchantNameEn.text = it.merchant.name.english
            merchantInfoBinding.merchantAddressAr.text = it.merchant.address.arabic
            merchantInfoBinding.merchantAddressEn.text = it.merchant.address.english
        }
        // binding.root is never passed to setContentView, so it is measured and drawn here without
        // being shown.
        val bitmap = getBitmapFromView(binding.root)
        pendingAction(bitmap)
        // Resetting pendingAction here means the pendingAction(null) call in onDestroy does not
        // reach a listener that has already received the bitmap.
        pendingAction = {}
        // Finishing right after delivery leads to onDestroy, where pendingAction is now a no-op.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reaches the listener with null only when onCreate did not get as far as resetting
        // pendingAction after delivery.
        pendingAction(null)
    }

    /**
     * The width is fixed and the height is unspecified, so the view takes its full content height.
     * For example, receiptWidth 384 with content 1200 tall gives a 384×1200 ARGB_8888 bitmap of 4
     * bytes per pixel, about 1.8 MB.
     */
    private fun getBitmapFromView(view: View): Bitmap {

        view.measure(
            View.MeasureSpec.makeMeasureSpec(receiptWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // Layout must run before draw so that child views have positions. Without it, they would
        // be drawn at zero size.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        val bitmap =
            Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()

        canvas.drawBitmap(bitmap, 0f, bitmap.height.toFloat(), paint)

        view.draw(canvas)
        return bitmap
    }

    /**
     * Fills the header, body and message sections, then the amount and contactless rows. Numeric
     * values shown in the Arabic views go through formatNumberToArabic, while the English views
     * get the raw string.
     */
    private fun setReceiptData(
        response: TransactionReceipt,
        receiptsContent: LayoutReceiptContentBinding
    ) {
        val headerBinding = receiptsContent.receiptTransactionHeader
        headerBinding.startDate.text = response.start_date
        headerBinding.startTime.text = response.start_time
        headerBinding.bankId.text = response.card_scheme_sponsor
        headerBinding.merchantId.text = response.merchant.id
        headerBinding.terminalId.text = response.tid
        headerBinding.merchantCategoryCode.text = response.merchant.category_code
        headerBinding.systemTraceAuditNumber.text = response.system_trace_audit_number
        headerBinding.posSoftwareVersionNumber.text = response.pos_software_version_number
        headerBinding.retrievalReferenceNumber.text = response.retrieval_reference_number

        val body = receiptsContent.receiptTransactionBody

        body.cardSchemeAr.text = response.card_scheme.name.arabic
        body.cardSchemeEn.text = response.card_scheme.name.english

        body.paymentTypeAr.text = response.transaction_type.name.arabic
        body.paymentTypeEn.text = response.transaction_type.name.english

        body.pan.text = response.pan
        body.cardExpireDate.text = response.card_expiration
        body.statusMessageAr.text = response.status_message.arabic
        body.statusMessageEn.text = response.status_message.english
        body.verificationMethodAr.text = response.verification_method.arabic
        body.verificationMethodEn.text = response.verification_method.english

        // approval_code and its parts are optional, and any missing link leaves the label and
        // value views empty.
        body.approveCodeLabelAr.text = response.approval_code?.label?.arabic ?: ""
        body.approveCodeLabelEn.text = response.approval_code?.label?.english ?: ""

        body.approveCodeValueAr.text =
            response.approval_code?.value?.formatNumberToArabic() ?: ""

        body.approveCodeValueEn.text =
            response.approval_code?.value ?: ""

        body.endDate.text = response.end_date
        body.endTime.text = response.end_time

        val messageBinding = receiptsContent.receiptTransactionMessage

        messageBinding.thanksForUsingMadaAr.text = response.thanks_message.arabic
        messageBinding.thanksForUsingMadaEn.text = response.thanks_message.english

        messageBinding.pleaseRetainReceiptAr.text = response.save_receipt_message.arabic
        messageBinding.pleaseRetainReceiptEn.text = response.save_receipt_message.english

        setTextOrHide(messageBinding.firstMerchantMessageAr, response.receipt_line_one.arabic)
        setTextOrHide(messageBinding.firstMerchantMessageEn, response.receipt_line_one.english)

        setTextOrHide(messageBinding.secondMerchantMessageAr, response.receipt_line_two.arabic)
        setTextOrHide(messageBinding.secondMerchantMessageEn, response.receipt_line_two.english)

        // Only the Arabic merchant lines decide this; the stars separator stays visible if either
        // Arabic line has text, whatever the English lines hold.
        if (
            response.receipt_line_one.arabic.isEmpty()
            && response.receipt_line_two.arabic.isEmpty()
        ) messageBinding.textviewStarsTwo.visibility = View.GONE

        setPurchaseAmountRows(response, receiptsContent)
        setContactlessData(response, receiptsContent)
    }

    private fun setPurchaseAmountRows(
        response: TransactionReceipt,
        receiptsContent: LayoutReceiptContentBinding
    ) {
        val body = receiptsContent.receiptTransactionBody
        body.purchaseAmountLabelAr.text = response.amount_authorized.label.arabic
        body.purchaseAmountValueAr.text =
            response.amount_authorized.value.formatNumberToArabic()
        body.purchaseAmountCurrencyAr.text = response.currency.arabic

        body.purchaseAmountLabelEn.text = response.amount_authorized.label.english
        body.purchaseAmountValueEn.text = response.amount_authorized.value
        body.purchaseAmountCurrencyEn.text = response.currency.english

    }

    private fun setContactlessData(
        response: TransactionReceipt,
        receiptsContent: LayoutReceiptContentBinding
    ) {
        // Fields are joined with three spaces. Each of data1 and data2 forms a single text row.
        val data1 = "${response.entry_mode}   ${response.action_code}   ${
            response.application_identifier
        }   ${response.terminal_verification_result}"
        val data2 = "${response.transaction_state_information}   ${response.cardholader_verfication_result}" +
                "   ${response.cryptogram_information_data}" +
                "   ${response.application_cryptogram}" +
                "   ${response.kernel_id}"
        // Missing values become empty strings, so with both null data3 is three spaces rather than
        // an empty string.
        val data3 = "${response.payment_account_reference ?: ""}   ${response.pan_suffix ?: ""}"

        receiptsContent.receiptTransactionMessage.contactless.data1.text = data1
        receiptsContent.receiptTransactionMessage.contactless.data2.text = data2
        setTextOrHide(
            receiptsContent.receiptTransactionMessage.contactless.data3,
            data3
        )
    }

    /**
     * Builds a ConstraintSet from the layout's current constraints for each of three widths, 256,
     * 384 and 512. Only the one selected by receiptWidth is applied.
     */
    private fun applyWidthLayout(layout: ConstraintLayout) {
        val smallReceipt = ConstraintSet().apply {
            clone(layout)
            constrainWidth(layout.id, 256)
        }
        val mediumReceipt = ConstraintSet().apply {
            clone(layout)
            constrainWidth(layout.id, 384)
        }
        val largeReceipt = ConstraintSet().apply {
            clone(layout)
            constrainWidth(layout.id, 512)
        }

        // receiptWidth here is read as a code: 2 applies the 384 set, while a pixel value such as
        // 384 falls to else and leaves the layout unchanged.
        when (receiptWidth) {
            1 -> smallReceipt
            2 -> mediumReceipt
            3 -> largeReceipt
            else -> null
        }?.applyTo(layout)
    }
}
