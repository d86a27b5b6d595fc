/*
 * Routes each payment-terminal request from the host app to an external plugin app through
 * ServiceCommunication. At call time it chooses between sending the request, an install path and a
 * not-authenticated path. Construction picks the plugin package from the data environment, cancels
 * and prunes queued WorkManager jobs in the background, loads the stored login session and
 * terminal id from private SharedPreferences, and passes the UI, network and dev settings to
 * ServiceCommunication. Most operations build two suspend fallbacks that switch to the main
 * thread. They send the request on the IO dispatcher only when the plugin package is installed and
 * isUpdateNeeded is false, passing the in-memory loginSession. A successful login persists the
 * returned session and terminal id, and a successful logout overwrites both with empty strings, so
 * later requests use whatever the last of these wrote.
 */
package io.weldaria.sdk_internal

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import androidx.work.WorkManager
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.DevApi
import io.weldaria.sdk.utils.enums.DeviceCompatibility
import io.weldaria.sdk.utils.enums.NetworkConfiguration
import io.weldaria.sdk.utils.enums.SetupFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.CancelListener
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import io.weldaria.sdk.utils.listeners.CompatibilityListener
import io.weldaria.sdk.utils.listeners.DismissListener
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
import io.weldaria.sdk.utils.listeners.SetupListener
import io.weldaria.sdk.utils.listeners.ShareUrlServiceListener
import io.weldaria.sdk_internal.data.DataEnvironments
import io.weldaria.sdk_internal.hiddenApp.ServiceCommunication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.time.LocalDateTime
import java.util.Locale
import java.util.UUID

/**
 * Holds the shared request routing, while subclasses supply install() and can write the protected
 * update flags that steer it. Constructor parameters not marked val are used only during
 * construction: dataEnvironment picks paymentPlugin, and the others go to ServiceCommunication in
 * init.
 */
@Suppress("SpellCheckingInspection")
abstract class WeldaRiaLogicBase(
    private val context: Context,
    private val authenticationData: AuthenticationData,
    private val locale: Locale,
    dataEnvironment: DataEnvironments,
    uiConfiguration: UIConfiguration,
    loadingUi: Boolean,
    networkConfiguration: NetworkConfiguration,
    devApi: DevApi
) {

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this is set
     * before init reads it. It is computed once, so a plugin installed after construction is not
     * picked up by this instance.
     */
    protected val paymentPlugin: String = backwardSupportPluginPackageName(dataEnvironment)

    /**
     * In-memory copy of the stored session. It is null when nothing was ever stored, and that null
     * is passed on unchanged to login and the other calls.
     */
    private var loginSession: String? = null
    /**
     * In-memory copy of the stored terminal id. It is loaded in init and replaced only by
     * updateLoginSession.
     */
    private var termialId: String? = null


    init {

        // Runs on an IO thread at the same time as the rest of init, so construction does not wait
        // for it. The scope is not tied to any lifecycle, and any Throwable from WorkManager is
        // caught and dropped so it never reaches the constructor's caller.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Cancels all unfinished WorkManager work of the app, then prunes the records of
                // finished work.
                WorkManager.getInstance(context).cancelAllWork()
                WorkManager.getInstance(context).pruneWork()
            } catch (e: Throwable) {

            }
        }


        // Both reads run synchronously on the constructing thread and use the same preferences
        // file that updateLoginSession writes.
        loginSession = retrieveLastLoginSession()
        termialId = retrieveTerminalId()

        // Hands the plugin package and the loading, UI, network and dev settings to
        // ServiceCommunication on each construction. Every later request goes through that object.
        ServiceCommunication.setConfigurationValue(
            paymentPlugin, loadingUi, uiConfiguration, networkConfiguration, devApi
        )
    }

    private fun retrieveLastLoginSession(): String? {
        val sharedPreferences = getSharedPreferences()
        // An absent key gives null here, and loginSession keeps that null.
        return sharedPreferences.getString(LOGIN_SESSION_UUID, null)
    }

    private fun retrieveTerminalId(): String? {
        val sharedPreferences = getSharedPreferences()
        // Unlike the session, the default here is an empty string, so a missing key gives ""
        // rather than null.
        return sharedPreferences.getString(TERMINAL_ID, "")

    }

    protected fun getSharedPreferences(): SharedPreferences {

        // MODE_PRIVATE limits the file to this app. Every accessor here uses the same file name,
        // so the session and the terminal id share one file.
        val sharedPreferences: SharedPreferences =
            context.getSharedPreferences("weldaria-sdk-shared-preferences", Context.MODE_PRIVATE)

        return sharedPreferences
    }

    /**
     * Persists the pair and caches it. Each commit() writes synchronously and blocks the calling
     * thread until the write ends, and the two keys are committed as separate edits rather than
     * one. It is called with the values from a successful login and with two empty strings after
     * logout.
     */
    private fun updateLoginSession(loginSession: String, terminalId: String) {
        getSharedPreferences().edit().putString(LOGIN_SESSION_UUID, loginSession).commit()
        getSharedPreferences().edit().putString(TERMINAL_ID, terminalId).commit()
        // The in-memory copies change only after both commits, so requests issued afterwards carry
        // the new session.
        this.loginSession = loginSession
        termialId = terminalId
    }


    private fun isSupportedSdk(): Boolean {
        // no support check
        return true
    }

    /**
     * Checks presence only. getPackageInfo throws NameNotFoundException for a package that is not
     * installed, which maps to false. No version is inspected, which is why callers also consult
     * isUpdateNeeded.
     */
    protected fun isPackageExist(): Boolean {
        val packageManager = context.packageManager
        return try {
            packageManager.getPackageInfo(paymentPlugin, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * True when the plugin is missing or flagged for update; setup uses it to decide whether to
     * call install(). Example: package present and isUpdateNeeded true gives !true || true = true.
     */
    private fun isInstallRequired(): Boolean {
        return !isPackageExist() || isUpdateNeeded
    }

    /**
     * setup calls this on the main dispatcher and treats a false result as
     * SetupFailure.NotInstalled.
     */
    internal abstract suspend fun install(): Boolean

    protected var isForceUpdate = false

    /**
     * Checked by the methods that route on plugin presence. When true, they take the install path
     * even if the package is installed.
     */
    protected var isUpdateNeeded = false


    /**
     * Sends the stored session, which may be null, together with the credentials and locale to the
     * plugin without first checking that the package exists. Each response goes to
     * login_onResponse with the callbacks built below. finishTimeOut is 30 when callers omit it.
     */
    internal suspend fun login(
        finishTimeOut: Long = 30, enableUiDismiss: Boolean,
        onSuccess: suspend () -> Unit,
        onInvalidStatus: suspend (List<StatusCheckError>) -> Unit,
        onError: suspend (String) -> Unit,
    ) {
        // Wraps the caller's onSuccess so that the returned session and terminal id are committed
        // to preferences and memory before the caller is told. A request made inside onSuccess
        // therefore already carries the new session.
        val onSuccessLoginReturnUuid: suspend (String, String) -> Unit = { loginSession, terminalId ->
            updateLoginSession(loginSession, terminalId)
            onSuccess()
        }
        // When the response asks for a plugin update, switches to the main dispatcher and hands
        // the caller's own callbacks and settings to login_onPluginUpdateRequired.
        val onPluginUpdateRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                login_onPluginUpdateRequired(finishTimeOut, enableUiDismiss, onSuccess, onInvalidStatus, onError)
            }
        }

        ServiceCommunication.login(
            context,
            loginSession,
            authenticationData,
            locale,
            finishTimeOut,
            enableUiDismiss,
            { login_onResponse(
                it, onSuccessLoginReturnUuid, onInvalidStatus,
                onError, onPluginUpdateRequired
            ) }
        )
    }


    /**
     * Most routed methods below share this shape: two main-dispatcher fallbacks, a supported-SDK
     * guard, then either a call on IO or the install path. The response handler receives both
     * fallbacks and the listener, so a reply can lead to either fallback or to a listener call.
     */
    suspend fun purchase(
        requestId: UUID?,
        amount: Long,
        customerReferenceNumber: String?,
        enableReceiptUi: Boolean,
        enableReversal: Boolean,
        enableUiDismiss: Boolean,
        finishTimeOut: Long,
        listener: PurchaseListener
    ) {
        // installAndPurchase receives every purchase argument and returns a function, which the
        // trailing () calls at once on the main dispatcher.
        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                installAndPurchase(
                    requestId,
                    amount,
                    customerReferenceNumber,
                    enableReceiptUi,
                    enableReversal,
                    enableUiDismiss,
                    finishTimeOut,
                    listener
                )()
            }
        }
        // Never called directly by purchase; only the response handler can trigger it. run {
        // invoke() } calls the handler object's invoke operator.
        val onNotAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                PurchaseNotAuthenticatedHandler(
                    this@WeldaRiaLogicBase,
                    enableUiDismiss,
                    requestId,
                    amount,
                    customerReferenceNumber,
                    enableReceiptUi,
                    enableReversal,
                    finishTimeOut,
                    listener
                ).run { invoke() }
            }
        }
        if (!isSupportedSdk()) {
            PurchaseUnsupportedVersionHandler(listener)()
            return
        }
        when {
            // Example: plugin installed and isUpdateNeeded false sends the request; plugin
            // missing, or installed with isUpdateNeeded true, goes to onInstallRequired.
            isPackageExist() && !isUpdateNeeded ->
                withContext(Dispatchers.IO) {
                    // Shared payment entry point. Purchase passes the type "purchase" and null
                    // where refund passes the original transaction UUID. It also passes false for
                    // the editable-refund-amount flag and null for the admin PIN. Arguments are
                    // positional, so their order must match refund's call below.
                    ServiceCommunication.payment(
                        context,
                        this@WeldaRiaLogicBase.loginSession,
                        requestId,
                        "purchase",
                        amount,
                        locale,
                        null,
                        customerReferenceNumber,
                        enableReceiptUi,
                        enableReversal,
                        false,
                        enableUiDismiss,
                        finishTimeOut,
                        null,
                        purchaseResponseHandler(
                            onNotAuthenticated, onInstallRequired, listener
                        )
                    )
                }

            else -> onInstallRequired()
        }

    }


    /**
     * Routed like purchase and sent through the same ServiceCommunication.payment call with the
     * type "refund". transactionUuid, the editable-amount flag and adminPin fill the slots
     * purchase leaves empty, and both fallbacks receive the full argument set.
     */
    suspend fun refund(
        requestId: UUID?,
        amount: Long,
        transactionUuid: String?,
        customerReferenceNumber: String?,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        enableEditableRefundAmountUi: Boolean,
        enableReversal: Boolean,
        finishTimeOut: Long,
        adminPin: String?,
        listener: RefundListener
    ) {
        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                refundInstallRequiredUi(
                    requestId,
                    amount,
                    transactionUuid,
                    customerReferenceNumber,
                    enableReceiptUi,
                    enableUiDismiss,
                    enableEditableRefundAmountUi,
                    enableReversal,
                    finishTimeOut,
                    adminPin,
                    listener
                )
            }
        }
        val onNotAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                refundNotAuthenticatedUi(
                    enableUiDismiss,
                    requestId,
                    amount,
                    transactionUuid,
                    customerReferenceNumber,
                    enableReceiptUi,
                    enableEditableRefundAmountUi,
                    enableReversal,
                    finishTimeOut,
                    adminPin,
                    listener
                )
            }
        }
        if (!isSupportedSdk()) {
            refundUnsupportedVersion(listener)
            return
        }
        when {
            isPackageExist() && !isUpdateNeeded ->
                withContext(Dispatchers.IO) {
                    ServiceCommunication.payment(
                        context,
                        this@WeldaRiaLogicBase.loginSession,
                        requestId,
                        "refund",
                        amount,
                        locale,
                        transactionUuid,
                        customerReferenceNumber,
                        enableReceiptUi,
                        enableReversal,
                        enableEditableRefundAmountUi,
                        enableUiDismiss,
                        finishTimeOut,
                        adminPin,
                        refundPaymentCallback(
                            onNotAuthenticated,
                            onInstallRequired,
                            listener,
                        )
                    )
                }

            else -> onInstallRequired()
        }


    }

    /**
     * Routed like purchase but sent through ServiceCommunication.reconcile, where reconcileId
     * comes before the session in the argument order.
     */
    suspend fun reconcile(
        reconcileId: UUID,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        adminPin: String?,
        finishTimeOut: Long,
        listener: ReconcileListener
    ) {
        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                ReconcileInstallRequiredHandler(
                    this@WeldaRiaLogicBase,
                    reconcileId,
                    enableReceiptUi,
                    enableUiDismiss,
                    adminPin,
                    finishTimeOut,
                    listener
                ).run { invoke() }
            }
        }
        val onNotAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                reconcileNotAuthenticatedUi(
                    enableUiDismiss,
                    reconcileId,
                    enableReceiptUi,
                    adminPin,
                    finishTimeOut,
                    listener
                )
            }
        }
        if (!isSupportedSdk()) {
            reconcileUnsupportedVersion(listener)
            return
        }
        when {
            isPackageExist() && !isUpdateNeeded ->
                withContext(Dispatchers.IO) {
                    // The reply callback is a reference to ReconcileBundleHandler.invoke. One
                    // handler instance, built with both fallbacks and the listener, therefore
                    // serves the reply.
                    ServiceCommunication.reconcile(
                        context,
                        reconcileId,
                        this@WeldaRiaLogicBase.loginSession,
                        enableReceiptUi,
                        enableUiDismiss,
                        adminPin,
                        finishTimeOut,
                        locale,
                        ReconcileBundleHandler(
                            onNotAuthenticated, onInstallRequired, listener
                        )::invoke
                    )
                }

            else -> onInstallRequired()
        }
    }

    /**
     * Fetches one reconciliation by UUID with the same presence-and-update routing. Its callback
     * factory takes the listener first and the fallbacks after it, the reverse of the payment
     * handlers' order.
     */
    suspend fun getReconciliationByUuid(
        reconciliationUuid: String,
        enableReceiptUi: Boolean,
        finishTimeOut: Long,

        listener: GetReconcileListener
    ) {
        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                getReconciliationByUuidInstallRequiredUi(
                    reconciliationUuid,
                    enableReceiptUi,
                    finishTimeOut,
                    listener
                )
            }
        }
        val onNotAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                getReconciliationByUuidNotAuthenticatedUi(
                    reconciliationUuid,
                    enableReceiptUi,
                    finishTimeOut,
                    listener
                )
            }
        }
        if (!isSupportedSdk()) {
            getReconciliationByUuidUnsupportedVersion(listener)
            return
        }
        when {
            isPackageExist() && !isUpdateNeeded ->
                withContext(Dispatchers.IO) {
                    ServiceCommunication.getReconciliationByUuid(
                        context,
                        this@WeldaRiaLogicBase.loginSession,
                        reconciliationUuid,
                        locale,
                        enableReceiptUi,
                        finishTimeOut,
                        getReconciliationByUuidCallback(
                            listener, onNotAuthenticated, onInstallRequired
                        )
                    )
                }

            else -> onInstallRequired()
        }
    }

    suspend fun getTransactionByUuid(
        transactionUuid: String,
        enableReceiptUi: Boolean,
        finishTimeOut: Long,
        listener: GetTransactionListener
    ) {
        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                transactionInstallRequired(
                    transactionUuid,
                    enableReceiptUi,
                    finishTimeOut,
                    listener
                )
            }
        }
        val onNotAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                transactionNotAuthenticated(
                    transactionUuid,
                    enableReceiptUi,
                    finishTimeOut,
                    listener
                )
            }
        }
        if (!isSupportedSdk()) {
            transactionUnsupportedVersion(listener)
            return
        }
        when {
            isPackageExist() && !isUpdateNeeded ->
                withContext(Dispatchers.IO) {
                    // The reply lambda forwards each response to transactionBundleResponse with
                    // the listener and both fallbacks.
                    ServiceCommunication.getTransactionByUuid(
                        context,
                        this@WeldaRiaLogicBase.loginSession,
                        transactionUuid,
                        locale,
                        enableReceiptUi,
                        finishTimeOut,
                        { transactionBundleResponse(
                            it, listener, onNotAuthenticated, onInstallRequired
                        ) }
                    )

                }

            else -> onInstallRequired()
        }
    }

    /**
     * Fetches one page of reconciliations. Both date bounds are nullable and are forwarded
     * unchanged.
     */
    suspend fun getReconciliationListPage(
        page: Int,
        pageSize: Int,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,
        listener: GetReconciliationPageListener
    ) {
        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                getReconciliationListPageInstallRequiredUi(
                    page,
                    pageSize,
                    startDate,
                    endDate,
                    listener,

                    )
            }
        }
        val onNotAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                getReconciliationListPageNotAuthenticatedUi(
                    page,
                    pageSize,
                    startDate,
                    endDate,
                    listener
                )
            }
        }

        if (!isSupportedSdk()) {
            reconciliationPageUnsupportedVersion(listener)
            return
        }
        when {
            isPackageExist() && !isUpdateNeeded ->
                withContext(Dispatchers.IO) {
                    // ServiceCommunication takes page, then the two dates, then pageSize, which is
                    // not this method's parameter order. page and pageSize are both Int, so
                    // swapping them would still compile.
                    ServiceCommunication.getReconciliationListPage(
                        context,
                        loginSession,
                        page,
                        startDate,
                        endDate,
                        pageSize,
                        locale,
                        getReconciliationListPageCallback(
                            listener, onNotAuthenticated, onInstallRequired
                        )
                    )
                }

            else -> onInstallRequired()
        }
    }

    /**
     * isReconciled is null when omitted and is forwarded unchanged, like customerReferenceNumber.
     */
    suspend fun getTransactionsList(
        page: Int,
        pageSize: Int,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,
        customerReferenceNumber: String?,
        isReconciled: Boolean? = null,
        listener: GetTransactionPageListener
    ) {
        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                getTransactionsListInstallRequiredUi(
                    page,
                    pageSize,
                    startDate,
                    endDate,
                    customerReferenceNumber,
                    isReconciled,
                    listener,

                    )
            }
        }
        val onNotAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                getTransactionsListNotAuthenticatedUi(
                    page,
                    pageSize,
                    startDate,
                    endDate,
                    customerReferenceNumber,
                    isReconciled,
                    listener
                )
            }
        }

        if (!isSupportedSdk()) {
            getTransactionsList_onUnsupportedVersion(listener)
            return
        }
        when {
            isPackageExist() && !isUpdateNeeded ->
                withContext(Dispatchers.IO) {
                    // Here both dates come before page and pageSize, unlike the reconciliation
                    // page call. The two sizes share a type, as do the two dates, so the compiler
                    // would not catch a mix-up.
                    ServiceCommunication.getTransactionsList(
                        context,
                        loginSession,
                        startDate,
                        endDate,
                        page,
                        pageSize,
                        locale,
                        customerReferenceNumber,
                        isReconciled,
                        getTransactionsListCallback(
                            listener, onNotAuthenticated, onInstallRequired
                        )

                    )
                }

            else -> onInstallRequired()
        }
    }

    /**
     * Reverses a transaction by UUID with the same routing. The not-authenticated fallback takes
     * enableUiDismiss first, while the install fallback takes it third.
     */
    suspend fun reversal(
        transactionUuid: String?,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        finishTimeOut: Long,
        listener: ReversalListener
    ) {
        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                reversalInstallRequiredUi(
                    transactionUuid, enableReceiptUi, enableUiDismiss, finishTimeOut, listener
                )
            }
        }
        val onNotAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                reversalNotAuthenticatedUi(
                    enableUiDismiss, transactionUuid, enableReceiptUi, finishTimeOut, listener
                )
            }
        }
        if (!isSupportedSdk()) {
            reversalUnsupportedVersion(listener)
            return
        }
        when {
            isPackageExist() && !isUpdateNeeded ->
                withContext(Dispatchers.IO) {
                    ServiceCommunication.reversal(
                        context,
                        this@WeldaRiaLogicBase.loginSession,
                        transactionUuid,
                        enableReceiptUi,
                        enableUiDismiss,
                        finishTimeOut,
                        locale,
                        reversalPaymentCallback(
                            onNotAuthenticated, onInstallRequired, listener
                        )
                    )
                }

            else -> onInstallRequired()
        }
    }


    /**
     * Forwards a cancel straight to the plugin on IO, with no presence, update or session check.
     * requestId is a String here, while the operations take a UUID?.
     */
    suspend fun requestCancel(
        cancelWithReverse: Boolean,
        requestId: String,
        listener: CancelListener
    ) {
        withContext(Dispatchers.IO) {
            ServiceCommunication.requestCancel(
                cancelWithReverse, requestId, context, paymentPlugin, listener
            )
        }

    }

    /**
     * Also sent directly on IO to paymentPlugin, with none of the routing checks.
     */
    suspend fun dismiss(listener: DismissListener) {
        withContext(Dispatchers.IO) {
            ServiceCommunication.dismiss(context, paymentPlugin, listener)
        }
    }

    /**
     * Adds one entry for each failed check, so the listener gets an empty list when both checks
     * pass. Main.immediate runs the result callback without a re-dispatch when the caller is
     * already on the main thread.
     */
    suspend fun deviceCompatibility(listener: CompatibilityListener) {

        val deviceCompatibilityList = mutableListOf<DeviceCompatibility>()


        if (!isSupportedSdk()) {
            deviceCompatibilityList += DeviceCompatibility.UNSUPPORTED_ANDROID_SDK
        }

        if (!nfcSupported()) {
            deviceCompatibilityList += DeviceCompatibility.UNSUPPORTED_NFC
        }

        withContext(Dispatchers.Main.immediate) {
            deviceCompatibilityResult(deviceCompatibilityList, listener)
        }
    }

    /**
     * Models on this list count as NFC-capable without asking the system. Matching is exact and
     * case-sensitive on Build.MODEL, so "P12" and "p12" are separate entries.
     */
    private fun nfcSupported(): Boolean {
        when (Build.MODEL) {
            "N910 Pro",
            "P3",
            "P5",
            "P8",
            "T2",
            "e5",
            "e7",
            "F20",
            "P12",
            "S30",
            "e11",
            "p12",
            "F300",
            "F600",
            "S680",
            "UN20",
            "X800",
            "rk3399-Android10" -> return true
        }

        // For any other model, NFC counts as present whenever the platform returns a default
        // adapter; getDefaultAdapter returns one even while NFC is switched off.
        return NfcAdapter.getDefaultAdapter(context) != null

    }


    fun startShareUrlService(url: String, timeoutMillis: Long?, listener: ShareUrlServiceListener) {
        // Delegates to the package-level shareUrl function with the stored context; a null
        // timeoutMillis is passed on unchanged.
        io.weldaria.sdk_internal.utils.shareUrl.startShareUrlService(context, url, timeoutMillis, listener)
    }

    fun stopShareUrlService() {
        io.weldaria.sdk_internal.utils.shareUrl.stopShareUrlService(context)
    }

    fun setProxyMetaData(metaData: String?) {
        // Passes the metadata, possibly null, straight to ServiceCommunication without any routing
        // checks.
        ServiceCommunication.setProxyMetaData(metaData)
    }


    /**
     * Ends the session through the plugin when it is installed and current. On success the stored
     * session and terminal id become empty strings rather than being removed, so later reads give
     * "" instead of the null default.
     */
    suspend fun logout(enableUiDismiss: Boolean, listener: LogoutListener) {
        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                // The handler factory returns a function of CoroutineScope. Inside withContext,
                // this is that scope, so the handler runs in the main-dispatcher context.
                logoutInstallRequiredHandler(this@WeldaRiaLogicBase, enableUiDismiss, listener)(this)
            }
        }
        // A plain, non-suspend callback, so its synchronous commits run on whichever thread the
        // response handler calls it from.
        val onSuccess: () -> Unit = {
            updateLoginSession("","")
        }
        when {
            // Branch order matters: the SDK guard is checked first, then presence and update, and
            // everything else falls to the install path.
            !isSupportedSdk() -> logoutUnsupportedVersion(listener)()
            isPackageExist() && !isUpdateNeeded -> withContext(Dispatchers.IO) {
                ServiceCommunication.logout(
                    context,
                    loginSession,
                    enableUiDismiss,
                    logoutResponseHandler(
                        onSuccess, listener
                    )
                )
            }

            else -> {
                onInstallRequired()
            }
        }
    }

    /**
     * Unlike the other methods, setup installs directly. When the plugin is missing or needs an
     * update, it awaits install() on the main dispatcher and reports SetupFailure.NotInstalled if
     * that returns false. With the plugin in place it goes straight to setupAuthenticatedUi.
     */
    suspend fun setup(enableUiDismiss: Boolean, setupListener: SetupListener) {

        val userAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                setupAuthenticatedUi(enableUiDismiss, setupListener)
            }
        }

        when {
            isInstallRequired() -> withContext(Dispatchers.Main) {
                if (install()) userAuthenticated()
                else setupListener.onSetupFailed(SetupFailure.NotInstalled)
            }

            else -> {
                userAuthenticated()
            }
        }
    }

    /**
     * Sends a session request identified by sessionId, routed like purchase. As in logout, the
     * install fallback's factory returns a function that is called with the main-dispatcher scope.
     */
    suspend fun paymentSession(
        sessionId: String,
        requestId: UUID?,
        finishTimeOut: Long,
        enableReceiptUi: Boolean,
        enableReversal: Boolean,
        enableUiDismiss: Boolean,
        listener: SessionListener
    ) {

        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                paymentSessionInstallRequired(
                    this@WeldaRiaLogicBase,
                    sessionId,
                    requestId,
                    finishTimeOut,
                    enableReceiptUi,
                    enableReversal,
                    enableUiDismiss,
                    listener
                )(this)
            }
        }
        val onNotAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                paymentSessionNotAuthenticated(
                    enableUiDismiss,
                    sessionId,
                    requestId,
                    finishTimeOut,
                    enableReceiptUi,
                    enableReversal,
                    listener
                )()
            }
        }
        when {
            !isSupportedSdk() -> paymentSessionUnsupportedVersion(listener)()
            isPackageExist() && !isUpdateNeeded -> {

                withContext(Dispatchers.IO) {
                    // The third argument is always null for this entry point. enableUiDismiss
                    // comes before enableReversal here, the reverse of this method's parameters,
                    // and both are Boolean, so a swap would compile.
                    ServiceCommunication.session(
                        context,
                        this@WeldaRiaLogicBase.loginSession,
                        null,
                        sessionId,
                        requestId,
                        finishTimeOut,
                        enableReceiptUi,
                        enableUiDismiss,
                        enableReversal,
                        paymentSessionResponseHandler(
                            onNotAuthenticated,
                            onInstallRequired,
                            listener
                        )
                    )
                }
            }

            else -> onInstallRequired()
        }


    }

    /**
     * Asks the plugin for its current user session. It sends no stored loginSession and builds no
     * not-authenticated fallback, so only the install path and the response handler remain.
     */
    suspend fun getUserSession(listener: CheckSessionListener) {

        val onInstallRequired: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                getUserSession_onInstallRequired(listener)
            }
        }
        when {
            !isSupportedSdk() -> getUserSession_onUnsupportedVersion(listener)
            isPackageExist() && !isUpdateNeeded -> {

                withContext(Dispatchers.IO) {
                    ServiceCommunication.getUserSession(
                        context, { getUserSession_onResponse(it, listener) }
                    )
                }
            }

            else -> {
                onInstallRequired()
            }
        }
    }


    /**
     * Preference keys; renaming either would leave values already stored under the old key unread.
     */
    companion object {
        private const val LOGIN_SESSION_UUID = "login_session_uuid"
        private const val TERMINAL_ID = "terminal_id"
    }

    // falls back to the default plugin package when the environment's plugin is not installed
    private fun backwardSupportPluginPackageName(dataEnvironment: DataEnvironments): String {
        // The when has no else, so it must name every DataEnvironments value, and a new value
        // needs a branch here.
        return when (dataEnvironment) {
            DataEnvironments.PRODUCTION, DataEnvironments.STAGING -> {
                // Default used when the environment's own plugin is absent. Example: STAGING with
                // its plugin not installed yields this name.
                var pluginPackageName = "io.weldaria.softpos"
                try {
                    // Used only as a presence probe; a NameNotFoundException skips the next line
                    // and keeps the default.
                    context.packageManager.getPackageInfo(dataEnvironment.pluginPackageName, 0)
                    pluginPackageName = dataEnvironment.pluginPackageName
                } catch (_: PackageManager.NameNotFoundException) {
                }
                pluginPackageName
            }

            // These environments use their own package with no presence check and no fallback.
            DataEnvironments.SANDBOX, DataEnvironments.TESTING -> dataEnvironment.pluginPackageName
        }
    }
}
