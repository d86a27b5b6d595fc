/*
 * Bundles transaction receipts with two flags, both serializable and parcelable.
 */
package io.weldaria.sdk.utils.enums

import android.os.Parcelable
import io.weldaria.sdk.data.models.TransactionReceipt
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * networkType defaults to the text "null", not a null reference.
 */
@Serializable
@Parcelize
data class TransactionData (
    val receipts:List<TransactionReceipt>?,
    val isNewTransaction: Boolean?,
    val networkType:String? = "null")
    : Parcelable
