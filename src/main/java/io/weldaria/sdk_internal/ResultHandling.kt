/*
 * Turns result Bundles for login, purchase, refund, reversal, reconciliation, data queries, logout
 * and sessions into calls on the SDK listener interfaces. Each handler switches to the main
 * dispatcher, checks the bundle's flags in a fixed priority order, and ends in one outcome: a
 * listener method or one of the caller's callbacks, such as onNotAuthenticated or
 * onPluginUpdateRequired. Payloads are URL-encoded JSON strings decoded with
 * kotlinx.serialization, and a failed decode becomes null, not an exception. Health-check codes
 * arrive as an int array and pass through getHealthCheckErrors, and an update-required error wins
 * over any other status error.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.data.models.ReconciliationList
import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.data.models.Session
import io.weldaria.sdk.data.models.SessionInfo
import io.weldaria.sdk.data.models.TransactionBannerList
import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import io.weldaria.sdk.utils.listeners.GetReconcileListener
import io.weldaria.sdk.utils.listeners.GetReconciliationPageListener
import io.weldaria.sdk.utils.listeners.GetTransactionListener
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import io.weldaria.sdk.utils.listeners.LogoutListener
import io.weldaria.sdk.utils.listeners.PurchaseListener
import io.weldaria.sdk.utils.listeners.ReconcileListener
import io.weldaria.sdk.utils.listeners.RefundListener
import io.weldaria.sdk.utils.listeners.ReversalListener
import io.weldaria.sdk.utils.listeners.SessionListener
import io.weldaria.sdk_internal.hiddenApp.HealthCheckTypes
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

// Maps raw health check codes to status errors; returns null when nothing is left.
internal fun IntArray.getHealthCheckErrors(): List<StatusCheckError>? {
    // Each code goes through HealthCheckTypes.valueOf and then this when, and mapNotNull drops the
    // None entries while keeping input order, so codes for None, NfcDisable and VpnDetected give
    // [NFC_DISABLED, VPN_DETECTED].
    val statusErrors = this.toList().mapNotNull {
        // The when is used as a value with no else branch, so it must cover every HealthCheckTypes
        // entry, and a new entry will not compile until it is mapped here.
        when (HealthCheckTypes.valueOf(it)) {
            HealthCheckTypes.None -> null
            HealthCheckTypes.BaseLineFailed -> StatusCheckError.UNSUPPORTED_DEVICE
            HealthCheckTypes.AppUpdateRequired -> StatusCheckError.UPDATED_REQUIRED
            HealthCheckTypes.TerminalUpdating -> StatusCheckError.TERMINAL_UPDATING
            HealthCheckTypes.TerminalReconciling -> StatusCheckError.TERMINAL_RECONCILING
            HealthCheckTypes.NfcDisable -> StatusCheckError.NFC_DISABLED
            HealthCheckTypes.NfcNotFound -> StatusCheckError.NFC_NOT_FOUND
            HealthCheckTypes.LocationMissing -> StatusCheckError.LOCATION_MISSING
            HealthCheckTypes.NoConnectivity -> StatusCheckError.CONNECTIVITY_UNAVAILABLE
            HealthCheckTypes.NotSecure -> StatusCheckError.NOT_SECURE
            HealthCheckTypes.DeveloperModeOn -> StatusCheckError.DEV_MODE_ON
            HealthCheckTypes.LocationPermissionMissing -> StatusCheckError.LOCATION_PERMISSION_MISSING
            HealthCheckTypes.VpnDetected -> StatusCheckError.VPN_DETECTED
            HealthCheckTypes.OperationNotSupported -> StatusCheckError.OPERATION_NOT_SUPPORTED
            HealthCheckTypes.PhoneStateDisabled -> StatusCheckError.PHONE_STATE_DISABLED
        }
    }
    // An empty list becomes null, so a missing array and an array of only None codes both reach
    // callers as one null case.
    return statusErrors.takeIf { it.isNotEmpty() }
}

/**
 * Reads the list of receipts from the "receiptJson" key, URL-decodes it and then parses it; a
 * missing key, a bad encoding or bad JSON all give null, never a thrown exception.
 */
internal fun Bundle.getTransactionReceiptsData(): List<TransactionReceipt>? {
    return runCatching {
        val receiptJson: String =
            getString("receiptJson", "") ?: ""

        // URL decoding runs before JSON parsing, so the sender must URL-encode the JSON, and an
        // unencoded '+' would turn into a space.
        Json.decodeFromString<List<TransactionReceipt>>(
            URLDecoder.decode(
                receiptJson,
                StandardCharsets.UTF_8.name()
            )
        )
    }.getOrNull()
}

/**
 * Decodes a Session from the same "receiptJson" key, in the same way as the receipt list, and
 * returns null on any failure.
 */
internal fun Bundle.getSessionData(): Session? {
    return runCatching {
        val sessionJson: String =
            getString("receiptJson", "") ?: ""

        Json.decodeFromString<Session>(
            URLDecoder.decode(
                sessionJson,
                StandardCharsets.UTF_8.name()
            )
        )
    }.getOrNull()
}

/**
 * Success is checked first; on failure, status errors come before the server message, and the
 * server message is the fallback.
 */
internal suspend fun handleLoginResponse(
    bundle: Bundle,
    onSuccess: suspend (loginSessionUuid: String, terminalId: String) -> Unit,
    onInvalidStatus: suspend (errors: List<StatusCheckError>) -> Unit,
    onError: suspend (message: String) -> Unit,
    onPluginUpdateRequired: suspend () -> Unit
): Unit = withContext(Dispatchers.Main) {

    // Login reads its own flag key, "isLoginSucceed", and not the "isSucceed" key the other result
    // handlers use.
    val isSucceed: Boolean = bundle.getBoolean("isLoginSucceed", false)
    // A missing loginSessionUuid reads as an empty string, so a failed login bundle need not
    // carry it.
    val loginSessionUuid: String = bundle.getString("loginSessionUuid", "") ?: ""
    val terminalId: String = bundle.getString("terminalId", "")

    if (isSucceed) {
        // On success the status array and the server message are never read.
        return@withContext onSuccess(loginSessionUuid, terminalId)
    }

    // ?.run skips the block when the array is missing or maps only to None, which leaves the
    // server-message path.
    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()?.run {
        // Update-required wins: codes that map to NfcDisable and AppUpdateRequired call
        // onPluginUpdateRequired, not onInvalidStatus.
        if (contains(StatusCheckError.UPDATED_REQUIRED)) {
            return@withContext onPluginUpdateRequired()
        }
        return@withContext onInvalidStatus(this)
    }

    // When serverMessage is absent, onError still fires, with an empty string.
    val message = bundle.getString("serverMessage", "") ?: ""
    onError(message)
}

/**
 * Decision order: cancel-with-reverse, success, declined receipts, invalid arguments, server
 * message, not authenticated, health errors, and then a general failure.
 */
internal suspend fun handlePurchaseResponse(
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onPluginUpdateRequired: suspend () -> Unit,
    listener: PurchaseListener
): Unit = withContext(Dispatchers.Main) {
    val isSucceed = bundle.getBoolean("isSucceed", false)
    val data = bundle.getTransactionReceiptsData()
    // An absent isNewTransaction flag counts as true.
    val isNewTransaction = bundle.getBoolean("isNewTransaction", true)
    // A missing networkType becomes the literal string "null", not a Kotlin null.
    val networkType = bundle.getString("networkType", "null")
    val isCancelledWithReverse = bundle.getBoolean("isCancelledWithReverse", false)
    // Built up front so the approved and declined paths pass the same receipts, new-transaction
    // flag and network type.
    val transactionData = TransactionData(
        data,
        isNewTransaction,
        networkType
    )
    // The cancel-with-reverse flag is checked before isSucceed, so a bundle with both set reports
    // UserCancelled.
    if (isCancelledWithReverse) {
        return@withContext listener.onPurchaseFailed(
            PurchaseFailure.UserCancelled("cancelledWithReverse")
        )
    }
    if (isSucceed) {
        return@withContext listener.onPurchaseApproved(transactionData)
    }
    // Receipts with no success flag are reported as PurchaseDeclined with those receipts; a null
    // or empty list falls through to the next check.
    if (data.isNullOrEmpty().not()) {
        return@withContext listener.onPurchaseFailed(
            PurchaseFailure.PurchaseDeclined(transactionData)
        )
    }
    // invalidArgs gives GeneralFailure with the fixed text "invalid amount".
    if (bundle.getBoolean("invalidArgs", false)) {
        return@withContext listener.onPurchaseFailed(
            PurchaseFailure.GeneralFailure("invalid amount")
        )
    }

    // The default is null rather than "", so an absent message and a blank one are both skipped by
    // the check below.
    val serverMessage: String? = bundle.getString("serverMessage", null)

    // The !! below cannot throw, because this check already excludes null.
    if (serverMessage.isNullOrBlank().not()) {
        return@withContext listener.onPurchaseFailed(
            PurchaseFailure.PurchaseRejected(serverMessage!!)
        )
    }

    // Not-authenticated goes to the caller's callback, not the listener, and is checked only after
    // the server message.
    if (bundle.getBoolean("notAuth", false)) {
        return@withContext onNotAuthenticated()
    }

    // ?.run skips the block for a missing or all-None array, so that case ends at the
    // GeneralFailure below.
    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()?.run {
        if (contains(StatusCheckError.UPDATED_REQUIRED)) return@withContext onPluginUpdateRequired()
        if (isNotEmpty()) {
            return@withContext listener.onPurchaseFailed(
                PurchaseFailure.InvalidStatus(this)
            )
        }
    }
    // The last fallback, reached when no flag, message, receipt or status error applied.
    listener.onPurchaseFailed(PurchaseFailure.GeneralFailure())
}

/**
 * Same order as purchase, except there is no cancel-with-reverse flag and invalidAdminPin comes
 * before invalidArgs.
 */
internal suspend fun handleRefundResponse(
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onPluginUpdateRequired: suspend () -> Unit,
    listener: RefundListener
): Unit = withContext(Dispatchers.Main) {

    val isSucceed = bundle.getBoolean("isSucceed", false)
    val networkType: String? = bundle.getString("networkType", "null")
    val data = bundle.getTransactionReceiptsData()

    // Refunds always pass null for isNewTransaction.
    val transactionData = TransactionData(
        receipts = data,
        isNewTransaction = null,
        networkType = networkType
    )

    if (isSucceed) return@withContext listener.onRefundApproved(transactionData)

    if (data.isNullOrEmpty().not()) {
        return@withContext listener.onRefundFailed(
            RefundFailure.RefundDeclined(transactionData)
        )
    }

    // Checked before invalidArgs, so a bundle with both flags set reports InvalidAdminPin.
    if (bundle.getBoolean("invalidAdminPin", false)) {
        return@withContext listener.onRefundFailed(
            RefundFailure.InvalidAdminPin
        )
    }

    if (bundle.getBoolean("invalidArgs", false)) {
        return@withContext listener.onRefundFailed(
            RefundFailure.GeneralFailure("invalid amount")
        )
    }

    val serverMessage: String? = bundle.getString("serverMessage", null)

    if (serverMessage.isNullOrBlank().not()) {
        return@withContext listener.onRefundFailed(
            RefundFailure.RefundRejected(serverMessage!!)
        )
    }

    if (bundle.getBoolean("notAuth", false)) {
        return@withContext onNotAuthenticated()
    }

    // Unlike purchase, apply runs even on a null receiver; isNullOrEmpty sends a missing or
    // all-None array to GeneralFailure, and every branch returns.
    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors().apply {
        if (isNullOrEmpty()) {
            return@withContext listener.onRefundFailed(
                RefundFailure.GeneralFailure()
            )
        } else if (contains(StatusCheckError.UPDATED_REQUIRED)) {
            // Update-required wins over any other status codes in the same array.
            return@withContext onPluginUpdateRequired()
        }
        return@withContext listener.onRefundFailed(
            RefundFailure.InvalidStatus(this)
        )
    }

}

/**
 * Reconcile order: success, invalid admin PIN, server message, not authenticated, and then status
 * errors or a general failure.
 */
internal suspend fun handleReconcileResponse(
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onPluginUpdateRequired: suspend () -> Unit,
    listener: ReconcileListener
): Unit = withContext(Dispatchers.Main) {

    val isSucceed = bundle.getBoolean("isSucceed", false)
    if (isSucceed) {
        // If the receipt fails to decode, onReconcileFinished still fires, with null.
        return@withContext listener.onReconcileFinished(
            getDecodedDataFromBundle<ReconciliationReceipt?>(bundle, "receiptJson")
        )
    }
    // This runs before the server-message check, so a bundle with both reports InvalidAdminPin.
    if (bundle.getBoolean("invalidAdminPin", false)) {
        return@withContext listener.onReconcileFailed(
            ReconcileFailure.InvalidAdminPin
        )
    }

    val serverMessage: String? = bundle.getString("serverMessage", null)

    if (serverMessage.isNullOrBlank().not()) {
        return@withContext listener.onReconcileFailed(
            ReconcileFailure.FailureMessage(serverMessage!!)
        )
    }

    if (bundle.getBoolean("notAuth", false)) {
        return@withContext onNotAuthenticated()
    }

    // A missing or all-None array gives GeneralFailure, update-required calls the plugin callback,
    // and any other errors give InvalidStatus.
    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors().apply {
        if (isNullOrEmpty()) {
            return@withContext listener.onReconcileFailed(
                ReconcileFailure.GeneralFailure
            )
        } else if (contains(StatusCheckError.UPDATED_REQUIRED)) {
            return@withContext onPluginUpdateRequired()
        }
        return@withContext listener.onReconcileFailed(
            ReconcileFailure.InvalidStatus(this)
        )
    }

}

/**
 * Same order as reconcile without the admin-PIN check, and failures are reported as
 * GetDataFailure.
 */
internal suspend fun handleGetReconcileResponse(
    listener: GetReconcileListener,
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onPluginUpdateRequired: suspend () -> Unit
): Unit = withContext(Dispatchers.Main) {
    val isSucceed = bundle.getBoolean("isSucceed", false)

    if (isSucceed) {
        // A receipt that fails to decode still reaches onSuccess, as null.
        return@withContext listener.onSuccess(
            getDecodedDataFromBundle<ReconciliationReceipt?>(bundle, "receiptJson")
        )
    }
    val serverMessage: String? = bundle.getString("serverMessage", null)

    if (serverMessage.isNullOrBlank().not()) {
        return@withContext listener.onFailure(
            GetDataFailure.FailureMessage(serverMessage!!)
        )
    }

    if (bundle.getBoolean("notAuth", false)) {
        return@withContext onNotAuthenticated()
    }

    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors().apply {
        if (isNullOrEmpty()) {
            return@withContext listener.onFailure(
                GetDataFailure.GeneralFailure
            )
        } else if (contains(StatusCheckError.UPDATED_REQUIRED)) {
            return@withContext onPluginUpdateRequired()
        }
        return@withContext listener.onFailure(
            GetDataFailure.InvalidStatus(this)
        )
    }
}

/**
 * On success, the receipt list is decoded with the generic helper and wrapped in TransactionData,
 * with null as the second argument.
 */
internal suspend fun handleGetTransactionByUuidResponse(
    listener: GetTransactionListener,
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onPluginUpdateRequired: suspend () -> Unit
): Unit = withContext(Dispatchers.Main) {
    val isSucceed = bundle.getBoolean("isSucceed", false)

    if (isSucceed) {
        // Reads "receiptJson" like getTransactionReceiptsData, but through
        // getDecodedDataFromBundle, which also gives null on failure.
        val receipts =
            getDecodedDataFromBundle<List<TransactionReceipt>?>(bundle, "receiptJson")
        return@withContext listener.onSuccess(
            TransactionData(receipts, null)
        )
    }
    val serverMessage: String? = bundle.getString("serverMessage", null)

    if (serverMessage.isNullOrBlank().not()) {
        return@withContext listener.onFailure(
            GetDataFailure.FailureMessage(serverMessage!!)
        )
    }

    if (bundle.getBoolean("notAuth", false)) {
        return@withContext onNotAuthenticated()
    }

    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors().apply {
        if (isNullOrEmpty()) {
            return@withContext listener.onFailure(
                GetDataFailure.GeneralFailure
            )
        } else if (contains(StatusCheckError.UPDATED_REQUIRED)) {
            return@withContext onPluginUpdateRequired()
        }
        return@withContext listener.onFailure(
            GetDataFailure.InvalidStatus(this)
        )
    }
}

/**
 * The page result is read from "reconciliationPageResultJson", not from "receiptJson".
 */
internal suspend fun handleGetReconciliationListPageResponse(
    listener: GetReconciliationPageListener,
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onPluginUpdateRequired: suspend () -> Unit
): Unit = withContext(Dispatchers.Main) {
    val isSucceed = bundle.getBoolean("isSucceed", false)

    if (isSucceed) {
        // A page that fails to decode still reaches onSuccess, as null.
        return@withContext listener.onSuccess(
            getDecodedDataFromBundle<ReconciliationList?>(bundle, "reconciliationPageResultJson")
        )
    }
    val serverMessage: String? = bundle.getString("serverMessage", null)

    if (serverMessage.isNullOrBlank().not()) {
        return@withContext listener.onFailure(
            GetDataFailure.FailureMessage(serverMessage!!)
        )
    }

    if (bundle.getBoolean("notAuth", false)) {
        return@withContext onNotAuthenticated()
    }

    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors().apply {
        if (isNullOrEmpty()) {
            return@withContext listener.onFailure(
                GetDataFailure.GeneralFailure
            )
        } else if (contains(StatusCheckError.UPDATED_REQUIRED)) {
            return@withContext onPluginUpdateRequired()
        }
        return@withContext listener.onFailure(
            GetDataFailure.InvalidStatus(this)
        )
    }
}

/**
 * Same flow as the reconciliation page, except the success payload is a TransactionBannerList from
 * "transactionPageResultJson".
 */
internal suspend fun handleTransactionListPageResponse(
    listener: GetTransactionPageListener,
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onPluginUpdateRequired: suspend () -> Unit,
): Unit = withContext(Dispatchers.Main) {
    val isSucceed = bundle.getBoolean("isSucceed", false)

    if (isSucceed) {
        return@withContext listener.onSuccess(
            getDecodedDataFromBundle<TransactionBannerList?>(bundle, "transactionPageResultJson")
        )
    }
    val serverMessage: String? = bundle.getString("serverMessage", null)

    if (serverMessage.isNullOrBlank().not()) {
        return@withContext listener.onFailure(
            GetDataFailure.FailureMessage(serverMessage!!)
        )
    }

    if (bundle.getBoolean("notAuth", false)) {
        return@withContext onNotAuthenticated()
    }

    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors().apply {
        if (isNullOrEmpty()) {
            return@withContext listener.onFailure(
                GetDataFailure.GeneralFailure
            )
        } else if (contains(StatusCheckError.UPDATED_REQUIRED)) {
            return@withContext onPluginUpdateRequired()
        }
        return@withContext listener.onFailure(
            GetDataFailure.InvalidStatus(this)
        )
    }
}

/**
 * Reversal follows the query order: success with decoded receipts, server message, not
 * authenticated, and then status errors or a general failure.
 */
internal suspend fun handleReverseResponse(
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onPluginUpdateRequired: suspend () -> Unit,
    listener: ReversalListener
): Unit = withContext(Dispatchers.Main) {
    val isSucceed = bundle.getBoolean("isSucceed", false)

    if (isSucceed) {
        // Receipts that fail to decode give TransactionData with null receipts, and this is still
        // reported as finished.
        val receipts = getDecodedDataFromBundle<List<TransactionReceipt>?>(bundle, "receiptJson")
        return@withContext listener.onReversalFinished(
            TransactionData(receipts, null)
        )
    }
    val serverMessage = bundle.getString("serverMessage", null)

    if (serverMessage.isNullOrBlank().not()) {
        return@withContext listener.onReversalFailed(
            ReversalFailure.FailureMessage(serverMessage!!)
        )
    }

    if (bundle.getBoolean("notAuth", false)) {
        return@withContext onNotAuthenticated()
    }

    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors().apply {
        if (isNullOrEmpty()) {
            return@withContext listener.onReversalFailed(
                ReversalFailure.GeneralFailure
            )
        } else if (contains(StatusCheckError.UPDATED_REQUIRED)) {
            return@withContext onPluginUpdateRequired()
        }
        return@withContext listener.onReversalFailed(
            ReversalFailure.InvalidStatus(this)
        )
    }
}

/**
 * Only the "isLoggedOutSucceed" and "notLoggedIn" flags are read, and success is checked first, so
 * a bundle with both set completes the logout.
 */
internal suspend fun handleLogoutResponse(
    onSuccess: suspend () -> Unit,
    bundle: Bundle,
    listener: LogoutListener
) = withContext(Dispatchers.Main) {
    val isSucceed = bundle.getBoolean("isLoggedOutSucceed", false)
    val notLoggedIn = bundle.getBoolean("notLoggedIn", false)
    if (isSucceed) {
        // onSuccess finishes before the listener is told, so any state the caller changes is
        // already set when onLogoutCompleted fires.
        onSuccess()
        return@withContext listener.onLogoutCompleted()
    }
    if (notLoggedIn) {
        // notLoggedIn is reported as AlreadyLoggedOut, not as a general failure.
        return@withContext listener.onLogoutFailed(
            LogoutFailure.AlreadyLoggedOut
        )
    }
    listener.onLogoutFailed(
        LogoutFailure.GeneralFailure
    )
}

/**
 * Three outcomes, in priority order: a non-empty tid gives session info, then a non-empty package
 * gives busy, and anything else gives free.
 */
internal suspend fun handleCheckSessionResponse(
    bundle: Bundle,
    listener: CheckSessionListener
) = withContext(Dispatchers.Main) {
    // orEmpty turns a missing tid into "", so only a non-empty tid counts as an open session; the
    // other SessionInfo fields may be null.
    bundle.getString("tid").orEmpty().run {
        if (this.isNotEmpty()) {
            return@withContext listener.getSessionInfo(
                SessionInfo(
                    userName = bundle.getString("userName"),
                    phone = bundle.getString("phone"),
                    email = bundle.getString("email"),
                    tid = this,
                    merchantEn = bundle.getString("merchantEn"),
                    merchantAr = bundle.getString("merchantAr")
                )
            )
        }
    }
    // Reached only without a tid; a package value p gives the busy message "Already connected to
    // p".
    bundle.getString("package").orEmpty().run {
        if (this.isNotEmpty()) {
            return@withContext listener.onSessionBusy("Already connected to $this")
        }
    }
    listener.onSessionFree()
}

internal suspend fun handleSessionResponse(
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onPluginUpdateRequired: suspend () -> Unit,
    listener: SessionListener
): Unit = withContext(Dispatchers.Main) {
    // isTransactionObject defaults to false; when it is set, receipts go to onSessionOpen, and
    // receipts that fail to decode arrive as null.
    if (bundle.getBoolean("isTransactionObject")) {
        val receipts = bundle.getTransactionReceiptsData()
        return@withContext listener.onSessionOpen(
            TransactionData(receipts, null)
        )
    }
    // Status values are compared as exact, case-sensitive strings.
    val status = bundle.getString("status", null)
    // Decoded before the status checks but used only for "closed", where a failed decode passes
    // null to onSessionClosed.
    val data = bundle.getSessionData()
    if (status == "closed") {
        return@withContext listener.onSessionClosed(data)
    }
    // "dismiss" is reported as a failure with the fixed message "User Dismiss".
    if (status == "dismiss") {
        return@withContext listener.onSessionFailed(
            SessionFailure.FailureMessage("User Dismiss")
        )
    }
    if (bundle.getBoolean("notAuth", false)) {
        return@withContext onNotAuthenticated()
    }

    // A missing or all-None array gives GeneralFailure, update-required calls the plugin callback,
    // and any other errors give InvalidStatus.
    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors().apply {
        if (isNullOrEmpty()) {
            return@withContext listener.onSessionFailed(
                SessionFailure.GeneralFailure
            )
        } else if (contains(StatusCheckError.UPDATED_REQUIRED)) {
            return@withContext onPluginUpdateRequired()
        }
        return@withContext listener.onSessionFailed(
            SessionFailure.InvalidStatus(this)
        )
    }
}

/**
 * reified lets each call site supply the serializer for T, such as List<TransactionReceipt>? or
 * ReconciliationList?, without passing one in.
 */
internal inline fun <reified T> getDecodedDataFromBundle(bundle: Bundle, key: String): T? {
    return runCatching {
        // A missing key becomes "", and URLDecoder turns %XX sequences into UTF-8 bytes and '+'
        // into a space.
        val decoded = URLDecoder.decode(
            bundle.getString(key) ?: "",
            StandardCharsets.UTF_8.name()
        )
        // Any exception from decoding or parsing is caught by runCatching and returned as null, so
        // callers cannot tell a missing key from malformed data.
        Json.decodeFromString<T>(decoded)
    }.getOrNull()
}
