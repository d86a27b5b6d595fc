package io.weldaria.sdk.utils

/**
 * Texts the payment plugin shows while waiting for the card, in Arabic and English. A null text
 * leaves the plugin's own default in place.
 */
class PaymentText @JvmOverloads constructor(
    val paymentTextAr: String? = null,
    val paymentTextEn: String? = null
)
