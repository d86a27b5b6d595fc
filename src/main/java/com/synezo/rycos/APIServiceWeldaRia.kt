package com.synezo.rycos

import android.os.Handler
import android.os.Looper
import io.weldaria.sdk.Environments
import io.weldaria.sdk.WeldaRia
import io.weldaria.sdk.utils.PaymentText
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.UIPosition
import kotlinx.coroutines.CompletableDeferred
import java.util.Locale
import java.util.UUID

/**
 * The service's side of LinkActivity.near_pay_setup: a WeldaRia SoftPOS purchase of [amount] (minor units),
 * started on the main thread as the SDK expects; [WeldaRiaPurchaseListener] completes the deferred.
 */
fun APIService.near_pay(amount: Long): CompletableDeferred<String> {
    val result = CompletableDeferred<String>()
    Handler(Looper.getMainLooper()).post {
        WeldaRia.Builder()
            .context(this)
            .authenticationData(AuthenticationData.UserEnter)
            .environment(Environments.SANDBOX)
            .paymentText(PaymentText(" ", "Tap the card..."))
            .loadingUi(true)
            .uiPosition(UIPosition.CENTER)
            .locale(Locale.getDefault())
            .build()
            .purchase(amount, "RYCOS API", true, false, 90L, UUID.randomUUID(), true, WeldaRiaPurchaseListener(result))
    }
    return result
}
