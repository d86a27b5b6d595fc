package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Gson skips this constructor, so a missing "transactions" leaves the list null.
 */
data class TransactionBannerList(
    @SerializedName("total") val total: Int,
    @SerializedName("transactions") val transactionBanners: List<TransactionBanner> = emptyList()
)
