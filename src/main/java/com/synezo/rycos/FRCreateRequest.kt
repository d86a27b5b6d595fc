package com.synezo.rycos

import com.google.gson.annotations.SerializedName

/**
 * Body of the fiscal receipt routes (/fiscal/create, createWithQR, issue, fastissue, fastissue3), e.g.
 * {"header":{...}, "items":[...], "payment":[...], "output":{"print":true,"pdf":false,"email":null}}.
 */
data class FRCreateRequest(
    @SerializedName("header") var header: FRHeader? = null,
    @SerializedName("items") var items: List<FRItem>? = null,
    @SerializedName("payment") var payment: List<PAYItem>? = null,
    @SerializedName("output") var output: FROutputR? = null,
    @SerializedName("authVCR") var authVCR: AuthVCR? = null,
    /** /fiscal/create: forward the print captured on port 9100 to the default Bluetooth printer. */
    @SerializedName("autoPrint") var autoPrint: Boolean? = null,
    /** /fiscal/createWithQR: QR code options (the other routes read them from output). */
    @SerializedName("returnQrCodeBase64") var returnQrCodeBase64: Boolean? = null,
    @SerializedName("showQrScreen") var showQrScreen: Boolean? = null,
    @SerializedName("qrDisplaySeconds") var qrDisplaySeconds: Int? = null
)
