/*
 * Drives one card payment through the payment SDK and turns its outcome into a route answer. All
 * calls share one lazily built, process-wide SDK connection. launchCalderexAndAwait converts minor
 * units into a Money, starts the transaction on the main thread, and suspends on a deferred that
 * the SDK callback completes through toCalderexResult. mapCalderexToPayResponse then reads that
 * result into a PayResponse, including the terminal result, which it parses back from the JSON
 * string stored in it.
 */
package com.synezo.rycos

import android.os.Handler
import android.os.Looper
import com.calderex.phoneposapi.PhonePosApi
import com.calderex.phoneposapi.PhonePosFactory
import com.calderex.phoneposapi.transactionapi.callback.TransactionCallback
import com.calderex.phoneposapi.transactionapi.data.BaseResponse
import com.calderex.phoneposapi.transactionapi.data.FailureReason
import com.calderex.phoneposapi.transactionapi.data.Money
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse
import com.calderex.phoneposapi.transactionapi.data.TransactionResult
import com.calderex.phoneposapi.transactionapi.factory.TransactionDataFactory
import com.calderex.phoneposapi.utils.JsonUtils
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import io.ktor.util.date.getTimeMillis
import kotlinx.coroutines.CompletableDeferred
import java.math.BigDecimal
import java.util.Currency

/**
 * The PhonePos app the Calderex SDK talks to. Its package is nowhere in the code; the default is the
 * namespace of its TerminalHelperService (com.calderex.sdkphonepos), settings rycos.phonepos.*.
 */
private const val PHONEPOS_APPLICATION_ID = "com.calderex.sdkphonepos"

/** One PhonePos connection for the service; built on the main thread (its Messenger handler needs a Looper). */
@Volatile
private var phonePosApi: PhonePosApi? = null
private val phonePosApiLock = Any()

/**
 * Double-checked locking: the volatile read skips the lock once the connection exists, and the
 * second read inside the lock stops two threads from building two connections. The settings are
 * read only on that first build, and a blank key or secret is passed as null.
 */
private fun APIService.phonePosApi(): PhonePosApi = phonePosApi ?: synchronized(phonePosApiLock) {
    phonePosApi ?: PhonePosFactory.getPhonePosApi(
        PhonePosFactory.getEnvironment(
            AppSettings.get("phonepos.applicationId", PHONEPOS_APPLICATION_ID),
            AppSettings.get("phonepos.apiKey", "").ifBlank { null },
            AppSettings.get("phonepos.apiSecret", "").ifBlank { null }
        ),
        applicationContext
    ).also { phonePosApi = it }
}

/**
 * Runs one Calderex PhonePos payment of [amount] minor units in [currency] and suspends until the
 * SDK reports its end (success, failure or unknown result).
 */
suspend fun APIService.launchCalderexAndAwait(amount: Int, currency: String, reference: String?, idPay: String?): CalderexResult {
    val money = try {
        val cur = Currency.getInstance(currency)
        // Minor units become major units by using the currency's fraction digits as the scale:
        // 1250 in EUR becomes 12.50, while 1250 in JPY stays 1250. coerceAtLeast(0) covers
        // currencies whose fraction digits are -1.
        Money(BigDecimal.valueOf(amount.toLong(), cur.defaultFractionDigits.coerceAtLeast(0)), cur)
    } catch (e: IllegalArgumentException) {
        // Currency.getInstance throws IllegalArgumentException for an unknown code, so the payment
        // is refused before the SDK is touched.
        return CalderexResult(status = "FAILURE", reason = FailureReason.INCORRECT_PAYMENT_DATA.name, errorMessage = "Unknown currency: $currency")
    }
    logManager.log("Calderex", "payment $money, reference=$reference, idPay=$idPay")
    // The first callback to complete this deferred decides the result; any later completion is
    // ignored.
    val done = CompletableDeferred<CalderexResult>()
    val callback = object : TransactionCallback {
        override fun onTransactionSuccess(response: TransactionResponse) {
            done.complete(toCalderexResult(response, response.transactionResult))
        }

        override fun onTransactionFailed(errorResponse: TransactionApiErrorResponse) {
            done.complete(toCalderexResult(errorResponse, errorResponse.transactionResult))
        }

        override fun onTransactionResultUnknown(errorResponse: TransactionApiErrorResponse) {
            done.complete(toCalderexResult(errorResponse, errorResponse.transactionResult))
        }
    }
    // If building the connection or starting the transaction throws, the deferred is completed as
    // FAILURE, so the await below does not hang on a transaction that never began.
    Handler(Looper.getMainLooper()).post {
        try {
            phonePosApi().transactionApi.startTransaction(TransactionDataFactory.getPaymentData(money), callback, applicationContext)
        } catch (e: Exception) {
            done.complete(CalderexResult(status = "FAILURE", errorMessage = e.toString()))
        }
    }
    // There is no timeout: this suspends until one of the callbacks or the catch above completes
    // the deferred.
    return done.await()
}

/**
 * A null status gives UNKNOWN with no reason. The status's answerCode wins over the result's
 * errorCode. The whole terminal result is kept as JSON so that mapCalderexToPayResponse can read
 * it again.
 */
private fun toCalderexResult(response: BaseResponse, result: TransactionResult?): CalderexResult {
    val status = response.transactionStatus
    return CalderexResult(
        status = status?.name ?: "UNKNOWN",
        reason = status?.reason?.name,
        errorCode = status?.answerCode ?: result?.errorCode,
        errorMessage = result?.errorText,
        resultJson = result?.let { JsonUtils.toJson(it) },
        merchantReceipt = response.merchantReceipt?.plainTextLines,
        customerReceipt = response.customerReceipt?.plainTextLines
    )
}

/**
 * The route answer for a Calderex result: the SDK status as result, the failure reason (unless NONE)
 * as errorCondition, amount (minor units), currency, STAN and card circuit from the terminal's
 * result, the customer receipt as text; both receipts in formattedReceipt when [returnReceipt].
 */
fun APIService.mapCalderexToPayResponse(idPay: String?, result: CalderexResult, returnReceipt: Boolean): PayResponse {
    val response = PayResponse()
    response.idPay = idPay
    response.timestamp = convertTimestampToDate(getTimeMillis())
    response.result = result.status
    // The reason is used unless it is NONE; otherwise the error code is used, but only when the
    // status is not SUCCESS. For example, FAILURE with reason NONE and code X gives X, and SUCCESS
    // with a code gives null.
    response.errorCondition = result.reason?.takeIf { it != FailureReason.NONE.name } ?: result.errorCode?.takeIf { result.status != "SUCCESS" }
    response.remark = result.errorMessage
    // JSON that cannot be parsed, or is not an object, counts as no terminal result.
    val terminalResult = result.resultJson?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
    if (terminalResult != null) {
        val money = terminalResult.obj("amount")
        // Uses the fraction digits of the reported currency, and 2 when the currency is missing,
        // unknown or negative.
        val digits = money?.str("currencyCode")?.let { runCatching { Currency.getInstance(it).defaultFractionDigits }.getOrNull() }?.takeIf { it >= 0 } ?: 2
        // Converts back to minor units: a value of 12.50 in EUR moves two places to 1250, and
        // toInt drops any fraction still left.
        response.amount = money?.str("value")?.let { BigDecimal(it).movePointRight(digits).toInt() }
        response.currency = money?.str("currencyCode")
        // The STAN is used when present, otherwise the request id.
        response.paymentSolutionReference = terminalResult.str("paymentSTAN") ?: terminalResult.str("requestId")
        response.brandName = terminalResult.obj("card")?.str("cardCircuit")
        response.applicationId = terminalResult.str("terminalId")
    } else {
        // Only the amount is cleared here; the other terminal fields stay as PayResponse created
        // them.
        response.amount = null
    }
    // Receipt lines are joined with newlines; receipt stays null when the SDK gave no customer
    // receipt.
    response.receipt = result.customerReceipt?.joinToString("\n")
    if (returnReceipt) {
        response.formattedReceipt = FReceipt(
            merchant = result.merchantReceipt?.joinToString("\n"),
            client = result.customerReceipt?.joinToString("\n")
        )
    }
    return response
}

/**
 * Both helpers return null when the member is missing or not of the expected JSON kind, so an
 * unexpected shape gives null fields rather than an exception. asString also turns numeric
 * primitives into text.
 */
private fun JsonObject.obj(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString
