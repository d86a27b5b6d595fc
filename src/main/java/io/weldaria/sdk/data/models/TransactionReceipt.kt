package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
Transaction Receipt contains all receipt details

@property receipt_id the receipt id
@property transaction_uuid the transaction uuid
@property merchant the merchant details
@property start_date transaction started date
@property start_time transaction start time
@property card_scheme_sponsor the card scheme sponsor
@property tid terminal ID
@property system_trace_audit_number system trace audit number
@property pos_software_version_number pos software version number
@property retrieval_reference_number retrieval reference number
@property card_scheme card scheme type
@property transaction_type transaction type
@property pan the card pan
@property card_expiration the card expiry date
@property amount_authorized authorized amount details
@property amount_other other amount details
@property currency currency details
@property status_message the status message details
@property is_approved the transaction approved status
@property is_refunded the transaction refunded status
@property is_reversed the transaction reversed status
@property approval_code approval code
@property verification_method verification method details
@property end_date transaction end date
@property end_time transaction end time
@property receipt_line_one receipt line one text details
@property receipt_line_two receipt line two text details
@property thanks_message thanks recipt message
@property save_receipt_message save receipt message
@property entry_mode the card entry mode
@property action_code the action code
@property application_identifier the application identifier
@property terminal_verification_result the terminal verification result text
@property transaction_state_information transaction state information
@property cardholader_verfication_result the cardholader verification result
@property cryptogram_information_data cryptogram information data
@property application_cryptogram application cryptogram
@property kernel_id the kernel id
@property payment_account_reference the payment account reference
@property pan_suffix the pan suffix
@property created_at creation time
@property updated_at last update time
@property qr_code the qr code
@constructor Creates an instance of TransactionReceipt
 */
@Serializable
@Parcelize
data class TransactionReceipt(
    @SerializedName("id") @SerialName("id") val receipt_id:String,
    @SerializedName("transaction_uuid") val transaction_uuid:String,
    @SerializedName("merchant") val merchant: Merchant,
    @SerializedName("start_date") val start_date:String,
    @SerializedName("start_time") val start_time:String,
    @SerializedName("card_scheme_sponsor") val card_scheme_sponsor:String,
    @SerializedName("tid") val tid:String,
    @SerializedName("system_trace_audit_number") val system_trace_audit_number:String,
    @SerializedName("pos_software_version_number") val pos_software_version_number:String,
    @SerializedName("retrieval_reference_number") val retrieval_reference_number:String,
    @SerializedName("card_scheme") val card_scheme: NameField<String>,
    @SerializedName("transaction_type") val transaction_type: NameField<String>,
    @SerializedName("pan") val pan:String,
    @SerializedName("card_expiration") val card_expiration:String,
    @SerializedName("amount_authorized") val amount_authorized: LabelField<String>,
    @SerializedName("amount_other") val amount_other: LabelField<String>,
    @SerializedName("currency") val currency: LocalizationField,
    @SerializedName("status_message") val status_message: LocalizationField,
    @SerializedName("is_approved") val is_approved:Boolean,
    @SerializedName("is_refunded") val is_refunded:Boolean,
    @SerializedName("is_reversed") val is_reversed:Boolean,
    @SerializedName("approval_code") val approval_code: LabelField<String>?,
    @SerializedName("verification_method") val verification_method: LocalizationField,
    @SerializedName("end_date") val end_date:String,
    @SerializedName("end_time") val end_time:String,
    @SerializedName("receipt_line_one") val receipt_line_one: LocalizationField,
    @SerializedName("receipt_line_two") val receipt_line_two: LocalizationField,
    @SerializedName("thanks_message") val thanks_message: LocalizationField,
    @SerializedName("save_receipt_message") val save_receipt_message: LocalizationField,
    @SerializedName("entry_mode") val entry_mode:String,
    @SerializedName("action_code") val action_code:String,
    @SerializedName("application_identifier") val application_identifier:String,
    @SerializedName("terminal_verification_result") val terminal_verification_result:String,
    @SerializedName("transaction_state_information") val transaction_state_information:String,
    @SerializedName("cardholader_verfication_result") val cardholader_verfication_result:String,
    @SerializedName("cryptogram_information_data") val cryptogram_information_data:String,
    @SerializedName("application_cryptogram") val application_cryptogram:String,
    @SerializedName("kernel_id") val kernel_id:String,
    @SerializedName("payment_account_reference") val payment_account_reference:String?,
    @SerializedName("pan_suffix") val pan_suffix:String?,
    @SerializedName("created_at") val created_at: String? =  "",
    @SerializedName("updated_at") val updated_at: String? = "",
    @SerializedName("qr_code") val qr_code:String
    ) : Parcelable
