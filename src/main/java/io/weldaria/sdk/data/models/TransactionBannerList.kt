/*
 * Wraps a total count and a list of transaction banners, mapped for both Gson and
 * kotlinx.serialization.
 */
package io.weldaria.sdk.data.models

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransactionBannerList(
    @SerializedName("total") val total: Int,
    @SerializedName("transactions") @SerialName("transactions") val transactionBanners: List<TransactionBanner> = emptyList()
)
