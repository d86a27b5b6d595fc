package io.weldaria.sdk

import android.content.Context

import io.weldaria.sdk.utils.PaymentText
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.DevApi
import io.weldaria.sdk.utils.enums.HorizontalUI
import io.weldaria.sdk.utils.enums.NetworkConfiguration
import io.weldaria.sdk.utils.enums.UIPosition
import io.weldaria.sdk.utils.enums.VerticalUI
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

import java.time.LocalDateTime
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Class that provides an interface for making online payments using WeldaRia
 */
class WeldaRia {
    /**
     * The scope owns a single Job for every operation this object launches, so close can stop all
     * of them with one cancel.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Default + job)
    private val context: Context
    private var authenticationData: AuthenticationData
    private val locale: Locale
    private val dataEnvironments: DataEnvironments
    private val horizontalUI: HorizontalUI
    private val verticalUI: VerticalUI
    /**
     * This is built from this object's own settings, but the shared logic may have been created
     * with another object's configuration.
     */
    val uiConfiguration: UIConfiguration
    private val loadingUi : Boolean
    private val networkConfiguration: NetworkConfiguration
    private val devApi : DevApi

    /**
     * Each call passes this object's current fields, but they take effect only if the shared logic
     * has been cleared or never created.
     */
    private fun getWeldariaLogic(): WeldaRiaLogic {
        return getWeldaRiaLogicOrCreate(
            context,
            authenticationData,
            locale,
            dataEnvironments,
            uiConfiguration,
            loadingUi,
            networkConfiguration,
            devApi
        )
    }

    /**
     * Private constructor for the WeldaRia class, used to create an instance of the class with the given configuration options.
     *
     * @param context The android context
     * @param authenticationData The authentication data to use
     * @param locale The locale of the WeldaRia instance
     * @param environment The environment of the WeldaRia instance
     * @param uiPosition The position of the UI elements in the WeldaRia instance
     * @param paymentText The payment text being used
     * @param loadingUi Whether to display a loading UI while initializing
     * @param connectionSelection The connection type to use
     * @param internalDevApi The internal devApi should be used only for testing purposes
     */
    private constructor(
        context: Context,
        authenticationData: AuthenticationData,
        locale: Locale,
        environment: Environments,
        uiPosition: UIPosition,
        paymentText: PaymentText,
        loadingUi: Boolean,
        connectionSelection : NetworkConfiguration,
        internalDevApi : DevApi
    ) {
        this.context = context
        this.authenticationData = authenticationData
        this.locale = locale
        this.loadingUi = loadingUi
        this.networkConfiguration = connectionSelection
        this.devApi = internalDevApi
        // This when has no else branch, so adding an Environments value is a compile error here
        // and in the deprecated constructor until it is mapped.
        dataEnvironments = when (environment) {
            Environments.STAGING -> DataEnvironments.STAGING
            Environments.SANDBOX -> DataEnvironments.SANDBOX
            Environments.TESTING -> DataEnvironments.TESTING
            Environments.PRODUCTION -> DataEnvironments.PRODUCTION
        }
        // Horizontal and vertical placement are both taken from the one uiPosition value.
        horizontalUI = UIConfiguration.getHorizontalUI(uiPosition)
        verticalUI = UIConfiguration.getVerticalUI(uiPosition)
        // Only the Arabic and English payment texts are taken from PaymentText.
        uiConfiguration = UIConfiguration(
            horizontalUI,
            verticalUI,
            paymentText.paymentTextAr,
            paymentText.paymentTextEn
        )
    }

    /**
     * Constructor to create an instance of [WeldaRia] class.
     *
     * This constructor is deprecated. Please use the [Builder] instead.
     *
     * @param context The context of the application or activity
     * @param authenticationData The authentication data to use for the instance
     * @param locale The locale to use for the instance, default is the device's default locale
     * @param environment The environment to use for the instance, default is staging
     * @param uiPosition The position of the UI components on the screen, default is the default position
     * @param paymentText The payment text to use for the instance
     * @param loadingUi Whether the loading UI should be enabled, default is `true`
     *
     */
    @Deprecated("Use WeldaRia.Builder() instead.")
    @JvmOverloads
    constructor(
        context: Context,
        authenticationData: AuthenticationData,
        locale: Locale = Locale.getDefault(),
        environment: Environments = Environments.STAGING,
        uiPosition: UIPosition = UIPosition.DEFAULT,
        paymentText: PaymentText = PaymentText(),
        loadingUi: Boolean = true
    ) {
        this.context = context
        this.authenticationData = authenticationData
        this.locale = locale
        this.loadingUi = loadingUi
        // This constructor cannot set these, so it always uses the default network configuration
        // and an empty DevApi, the same values the builder passes unless told otherwise.
        this.networkConfiguration = NetworkConfiguration.DEFAULT
        this.devApi = DevApi(null, null)
        // Same mapping as the private constructor; both must be updated together when environments
        // change.
        dataEnvironments = when (environment) {
            Environments.STAGING -> DataEnvironments.STAGING
            Environments.SANDBOX -> DataEnvironments.SANDBOX
            Environments.TESTING -> DataEnvironments.TESTING
            Environments.PRODUCTION -> DataEnvironments.PRODUCTION
        }
        horizontalUI = UIConfiguration.getHorizontalUI(uiPosition)
        verticalUI = UIConfiguration.getVerticalUI(uiPosition)
        uiConfiguration = UIConfiguration(
            horizontalUI,
            verticalUI,
            paymentText.paymentTextAr,
            paymentText.paymentTextEn
        )
    }

    /**
     * Builder class for constructing instances of the [WeldaRia] class.
     */
    class Builder() {
        private var _context: Context? = null
        private var _authenticationData: AuthenticationData? = null
        private var _locale: Locale = Locale.getDefault()
        /**
         * Unlike the deprecated constructor, which falls back to STAGING, the builder has no
         * default environment, so build fails unless environment() is called.
         */
        private var _environment: Environments? = null
        private var _uiPosition: UIPosition = UIPosition.DEFAULT
        private var _paymentText: PaymentText = PaymentText()
        private var _loadingUi: Boolean = true
        private var _networkConfiguration: NetworkConfiguration = NetworkConfiguration.DEFAULT
        /**
         * build never reads this field, and internalDevApi never writes it.
         */
        private var _devApi: DevApi = DevApi(null, null)

        /**
         * Sets the context to be used by the [WeldaRia] instance.
         *
         * @param context The context to be used.
         * @return The builder instance.
         */
        fun context(context: Context) = apply { this._context = context }

        /**
         * Sets the authentication data to be used by the [WeldaRia] instance.
         *
         * @param authenticationData The authentication data to be used.
         * @return The builder instance.
         */
        fun authenticationData(authenticationData: AuthenticationData) =
            apply { this._authenticationData = authenticationData }

        /**
         * Sets the locale to be used by the [WeldaRia] instance.
         *
         * @param locale The locale to be used.
         * @return The builder instance.
         */
        fun locale(locale: Locale) = apply { this._locale = locale }

        /**
         * Sets the environment to be used by the [WeldaRia] instance.
         *
         * @param environments The environment to be used.
         * @return The builder instance.
         */
        fun environment(environments: Environments) =
            apply { this._environment = environments }

        /**
         * Sets the UI position to be used by the [WeldaRia] instance.
         *
         * @param uiPosition The UI position to be used.
         * @return The builder instance.
         */
        fun uiPosition(uiPosition: UIPosition) = apply { this._uiPosition = uiPosition }

        /**
         * Sets the payment text to be used by the [WeldaRia] instance.
         *
         * @param paymentText The payment text to be used.
         * @return The builder instance.
         */
        fun paymentText(paymentText: PaymentText) =
            apply { this._paymentText = paymentText }

        /**
         * Enables or disables the loading UI in the [WeldaRia] instance.
         *
         * @param loadingUi A boolean value indicating whether the loading UI is enabled or not.
         * @return The builder instance.
         */
        fun loadingUi(loadingUi: Boolean) =
            apply { this._loadingUi = loadingUi }

        /**
         * Sets the connection to be used by the SDK.
         *
         * @param connectionSelection The connection type to be used.
         * @return The builder instance.
         */

        fun networkConfiguration(connectionSelection: NetworkConfiguration) =
            apply { this._networkConfiguration = connectionSelection }

        /**
         * Accepts an SDK internal configuration; the given value is not applied.
         * @param devApi
         * @return The builder instance.
         */
        fun internalDevApi(devApi: DevApi) =
            apply { }

        /**
         * Builds an instance of the [WeldaRia] class.
         *
         * @return A new instance of the [WeldaRia] class.
         * @throws Throwable If the context, authentication data, or environment is null.
         */
        fun build(): WeldaRia {
            // The last argument is always DevApi(null, null), whatever internalDevApi received.
            // Missing values are reported with a plain Throwable rather than an Exception, so a
            // caller that catches only Exception will not catch these.
            return WeldaRia(
                _context ?: throw Throwable("_context can not be null"),
                _authenticationData ?: throw Throwable("_authenticationData can not be null"),
                _locale,
                _environment ?: throw Throwable("_environment can not be null"),
                _uiPosition,
                _paymentText,
                _loadingUi,
                _networkConfiguration,
                DevApi(null, null)
            )
        }
    }

    /**
     * Perform a setup of the WeldaRia SDK with the provided SetupListener.
     *
     * @param setupListener The SetupListener to receive the outcome of the setup operation.
     */
    fun setup(setupListener: SetupListener) {
        // Every async operation uses this pattern: the work runs on Dispatchers.Default, off the
        // caller's thread, and an uncaught exception is delivered to the handler tied to the
        // listener instead of being thrown to the caller.
        scope.launch(SetupExceptionHandler(CoroutineExceptionHandler.Key, setupListener)) {
            getWeldariaLogic().setup(true, setupListener)
        }
    }

    /**
     * This function updates the authentication data used by the WeldaRia class.
     * It will delete the current instance of [WeldaRiaLogic]; a new one is created with the updated authentication data when next needed.
     *
     * @param authenticationData The new [AuthenticationData] instance.
     */
    fun updateAuthentication(authenticationData: AuthenticationData) {
        // This is the only mutable setting, and it is stored before the shared logic is cleared so
        // that the next rebuild picks up the new authentication data. Calls already running keep
        // using the old logic.
        this.authenticationData = authenticationData
        // Every other WeldaRia object also loses the shared logic and rebuilds it lazily, possibly
        // with its own, older authentication data.
        deleteWeldariaLogic()
    }

    /**
     * Gets the user session data.
     *
     * @param listener The listener to receive the user session data.
     */
    fun getUserSession(listener: CheckSessionListener) {
        // Runs asynchronously like every listener-based call, so the result arrives only through
        // the listener.
        scope.launch(GetUserSessionExceptionHandler(CoroutineExceptionHandler.Key, listener)) {
            getWeldariaLogic().getUserSession(listener)
        }
    }

    /**
     * Perform a purchase operation with the specified parameters.
     *
     * @param amount The amount of the purchase, measured in the smallest common unit of currency.
     *               For example, if you're charging $10.00, `amount` would be set to 1000.
     * @param customerReferenceNumber The reference number provided by the customer to identify the purchase.
     * @param enableReceiptUi Set to `true` to enable the receipt UI, `false` to disable it.
     * @param enableReversal Set to `true` to enable reverting a transaction, `false` to disable it.
     * @param finishTimeOut The timeout used when finishing the operation.
     * @param requestId An optional unique ID (e.g. from UUID.randomUUID()) that links repeated calls to the same request.
     * @param enableUiDismiss Set to `true` to enable the dismiss UI, `false` to disable it.
     * @param listener The listener that will receive the purchase result.
     */
    fun purchase(
        amount: Long,
        customerReferenceNumber :String?,
        enableReceiptUi: Boolean = true,
        enableReversal: Boolean,
        finishTimeOut: Long,
        requestId: UUID? = null,
        enableUiDismiss: Boolean = true,
        listener: PurchaseListener
    ) {
        scope.launch(PurchaseExceptionHandler(CoroutineExceptionHandler.Key, listener)) {
            // Positional call: requestId goes first here although it follows amount in this
            // method's signature.
            getWeldariaLogic().purchase(
                requestId,
                amount,
                customerReferenceNumber,
                enableReceiptUi,
                enableReversal,
                enableUiDismiss,
                finishTimeOut,
                listener
        )
        }
    }

    /**
     * Refunds a certain amount for a previous transaction.
     *
     * @param amount The amount to be refunded
     * @param transactionUuid The UUID of the transaction to be refunded
     * @param customerReferenceNumber The customer's reference number for the transaction
     * @param enableReceiptUi Whether or not to show the receipt UI
     * @param enableReversal Whether or not to allow the refund to be reversed
     * @param enableEditableRefundAmountUi Whether the refund amount can be edited in the UI.
     * @param finishTimeOut The timeout used when finishing the operation.
     * @param requestId An optional unique ID (e.g. from UUID.randomUUID()) that links repeated calls to the same request.
     * @param adminPin The pin of the admin
     * @param enableUiDismiss Set to `true` to enable the dismiss UI, `false` to disable it.
     * @param listener A listener to receive the result of the refund
     */
    fun refund(
        amount: Long,
        transactionUuid: String?,
        customerReferenceNumber :String?,
        enableReceiptUi: Boolean = true,
        enableReversal: Boolean,
        enableEditableRefundAmountUi: Boolean = true,
        finishTimeOut: Long,
        requestId: UUID? = null,
        adminPin: String? = null,
        enableUiDismiss: Boolean = true,
        listener: RefundListener
    ) {
        scope.launch(RefundExceptionHandler(CoroutineExceptionHandler.Key, listener)) {
            // The Boolean flags are passed positionally, and their order here differs from this
            // method's parameter order. Because all of them are Boolean, swapping any two would
            // still compile and silently change behaviour.
            getWeldariaLogic().refund(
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

    /**
     * Starts a payment session with the specified parameters.
     *
     * @param sessionId The UUID of the session.
     * @param requestId An optional unique ID (e.g. from UUID.randomUUID()) that links repeated calls to the same request.
     * @param enableReceiptUi enables receipt UI
     * @param enableReversal enables auto reversal in case of payment failure
     * @param finishTimeOut The timeout used when finishing the operation.
     * @param enableUiDismiss Set to `true` to enable the dismiss UI, `false` to disable it.
     * @param listener The listener to receive the result of the session.
     */
    fun session(
        sessionId: String,
        requestId: UUID? = null,
        enableReceiptUi: Boolean,
        enableReversal: Boolean,
        finishTimeOut: Long,
        enableUiDismiss: Boolean = true,
        listener: SessionListener
    ) {
        scope.launch(SessionExceptionHandler(CoroutineExceptionHandler.Key, listener)) {
            // sessionId comes first and finishTimeOut moves ahead of the Boolean flags, an order
            // that differs from this method's parameters.
            getWeldariaLogic().paymentSession(
                sessionId,
                requestId,
                finishTimeOut,
                enableReceiptUi,
                enableReversal,
                enableUiDismiss,
                listener
            )
        }
    }

    /**
     * Requests the cancellation of the current transaction.
     *
     * @param cancelWithReverse Set to `true` to attempt to reverse the transaction in case of cancellation, or `false` otherwise.
     * @param requestId The request ID associated with the current operation in progress.
     * @param listener The listener that will be notified with the result of the cancellation request.
     */

    fun requestCancel(cancelWithReverse: Boolean, requestId: String, listener: CancelListener) {
        // requestId is a String here, while purchase, refund and session take it as a UUID.
        scope.launch(RequestCancelExceptionHandler(CoroutineExceptionHandler.Key, listener)) {
            getWeldariaLogic().requestCancel(cancelWithReverse, requestId, listener)
        }
    }

    /**
     * Dismisses the current payment process and stops any action taken on the device.
     *
     * @param listener The listener to be notified when the process is dismissed or if an error occurs
     */
    fun dismiss(listener: DismissListener) {
        scope.launch(DismissExceptionHandler(CoroutineExceptionHandler.Key, listener)) {
            getWeldariaLogic().dismiss(listener)
        }
    }

    /**
     * Reverses a previous transaction.
     *
     * @param transactionUuid The UUID of the transaction to be reversed.
     * @param enableReceiptUi Whether or not to display the receipt UI.
     * @param finishTimeOut The timeout used when finishing the operation.
     * @param enableUiDismiss Set to `true` to enable the dismiss UI, `false` to disable it.
     * @param listener The listener to handle the result of the reversal operation.
     */
    fun reverse(
        transactionUuid: String?,
        enableReceiptUi: Boolean = true,
        finishTimeOut: Long,
        enableUiDismiss: Boolean = true,
        listener: ReversalListener
    ) {
        scope.launch(ReverseExceptionHandler(CoroutineExceptionHandler.Key, listener)) {
            // enableUiDismiss goes ahead of finishTimeOut here, in a different order from this
            // method's parameters.
            getWeldariaLogic().reversal(
                transactionUuid,
                enableReceiptUi,
                enableUiDismiss,
                finishTimeOut,
                listener
            )
        }
    }

    /**
     * Reconcile transactions with the WeldaRia SDK.
     *
     * @param reconcileId The id of the reconciliation process; a random one is used when null
     * @param enableReceiptUi Whether or not the receipt UI should be shown.
     * @param adminPin The admin pin of the user, used to authenticate
     * @param finishTimeOut The timeout used when finishing the operation.
     * @param enableUiDismiss Set to `true` to enable the dismiss UI, `false` to disable it.
     * @param listener The listener to be notified when the reconciliation is done
     */
    fun reconcile(
        reconcileId: UUID?= null,
        enableReceiptUi: Boolean = true,
        adminPin: String? = null,
        finishTimeOut: Long,
        enableUiDismiss: Boolean = true,
        listener: ReconcileListener
    ) {
        scope.launch(ReconcileExceptionHandler(CoroutineExceptionHandler.Key, listener)) {
            // The random id is made inside the coroutine and never returned, so a caller that
            // needs to track this reconciliation must pass its own id.
            val uuid = reconcileId ?: UUID.randomUUID()
            getWeldariaLogic().reconcile(
                uuid,
                enableReceiptUi,
                enableUiDismiss,
                adminPin,
                finishTimeOut,
                listener
            )
        }
    }

    /**
     * Gets a reconciliation by its UUID.
     *
     * @param reconciliationUuid The UUID of the reconciliation.
     * @param enableReceiptUi Whether or not the receipt UI should be shown.
     * @param finishTimeOut The timeout used when finishing the operation.
     * @param listener The listener to be notified when the operation is complete.
     */
    fun getReconciliationByUuid(
        reconciliationUuid: String,
        enableReceiptUi: Boolean = false,
        finishTimeOut: Long = 30,
    listener: GetReconcileListener
    ) {
        // finishTimeOut defaults to 30 here and in getTransactionByUuid, while the payment methods
        // require the caller to pass it.
        scope.launch(
            GetReconciliationByUuidExceptionHandler(
                CoroutineExceptionHandler.Key,
                listener
            )
        ) {
            getWeldariaLogic().getReconciliationByUuid(
                reconciliationUuid,
                enableReceiptUi,
                finishTimeOut,
                listener
            )
        }
    }

    /**
     * Gets the transaction details for a given transaction UUID.
     *
     * @param transactionUuid The UUID of the transaction to get details for.
     * @param enableReceiptUi Whether or not to show the receipt UI.
     * @param finishTimeOut The timeout used when finishing the operation.
     * @param listener The listener that will be notified when the transaction details have been fetched.
     */
    fun getTransactionByUuid(
        transactionUuid: String,
        enableReceiptUi: Boolean = false,
        finishTimeOut: Long = 30,
        listener: GetTransactionListener
    ) {
        scope.launch(
            GetTransactionByUuidExceptionHandler(
                CoroutineExceptionHandler.Key,
                listener
            )
        ) {
            getWeldariaLogic().getTransactionByUuid(
                transactionUuid,
                enableReceiptUi,
                finishTimeOut,
                listener
            )
        }
    }

    /**
     * Get a page of reconciliations from WeldaRia API
     * @param page The page number of the reconciliation list.
     * @param pageSize The number of reconciliations per page.
     * @param startDate The start date of the reconciliation list.
     * @param endDate The end date of the reconciliation list.
     * @param listener The listener to handle the response.
     */
    fun getReconciliationListPage(
        page: Int,
        pageSize: Int,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,
        listener: GetReconciliationPageListener
    ) {
        scope.launch(
            GetReconciliationListPageExceptionHandler(
                CoroutineExceptionHandler.Key,
                listener
            )
        ) {
            // startDate and endDate are both nullable and are passed through unchanged.
            getWeldariaLogic().getReconciliationListPage(page, pageSize, startDate, endDate, listener)
        }
    }

    /**
     * Get a list of transactions for a specific time period
     * @param page The page number of the transaction list.
     * @param pageSize The number of transactions per page.
     * @param startDate The start date of the transaction list.
     * @param endDate The end date of the transaction list.
     * @param customerReferenceNumber The customer reference number to filter by.
     * @param isReconciled Flag to filter by reconciled transactions.
     * @param listener The listener to handle the response.
     */
    fun getTransactionListPage(
        page: Int,
        pageSize: Int,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,
        customerReferenceNumber: String? = null,
        isReconciled: Boolean? = null,
        listener: GetTransactionPageListener
    ) {
        scope.launch(
            GetTransactionListPageExceptionHandler(
                CoroutineExceptionHandler.Key,
                listener
            )
        ) {
            // customerReferenceNumber and isReconciled default to null, which passes no value for
            // these filters.
            getWeldariaLogic().getTransactionsList(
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

    /**
     * Device compatibility
     * @param listener The listener to be notified when the device compatibility check is complete.
     */
    fun deviceCompatibility(listener: CompatibilityListener) {
        scope.launch(
            DeviceCompatibilityExceptionHandler(
                CoroutineExceptionHandler.Key,
                listener
            )
        ) {
            getWeldariaLogic().deviceCompatibility(listener)
        }
    }

    /**
     * Log out of the WeldaRia SDK.
     *
     * @param listener The listener to be notified when the logout operation is complete.
     */
    fun logout(listener: LogoutListener) {
        scope.launch(
            LogoutExceptionHandler(
                CoroutineExceptionHandler.Key,
                listener
            )
        ) {
            getWeldariaLogic().logout(true, listener)
        }
    }

    /**
     * Start a share url service
     * @param url The url to share
     * @param timeoutMillis The timeout of the service in milliseconds
     * @param listener The listener to be notified when the service is running
     */
    fun  startShareUrlService(url: String, timeoutMillis: Long? =null, listener: ShareUrlServiceListener) {
        // This runs on the caller's thread with no exception handler, so failures reach the caller
        // directly, and it may create the shared logic on that thread.
        getWeldariaLogic().startShareUrlService(url, timeoutMillis, listener)
    }


    /**
     * Stop the share url service.
     */
    fun stopShareUrlService() {
        // Like the other synchronous methods, this can create the shared logic just to stop a
        // service that never started.
        getWeldariaLogic().stopShareUrlService()
    }

    /**
     * Set the proxy meta data.
     *
     * @param metaData The proxy meta data.
     *
     */
    fun setProxyMetaData(metaData: String?) {
        // Runs synchronously on the caller's thread; exceptions are not routed to any listener.
        getWeldariaLogic().setProxyMetaData(metaData)
    }

    /**
     * Cancel the scope of the WeldaRia SDK.
     */
    fun close() {
        // After cancellation, every later launch on this scope starts already cancelled, so its
        // block never runs and its listener is never called. Only the synchronous share-url and
        // proxy methods still work, and they rebuild the shared logic.
        scope.cancel()
        // This runs after the cancel so this object's pending work is stopped before the shared
        // logic is dropped for everyone.
        deleteWeldariaLogic()
    }


    /**
     * Runs when the garbage collector reclaims this object and calls close, which also clears the
     * logic that other live WeldaRia objects are sharing.
     */
    protected fun finalize() {
        close()
    }

    companion object {
        /**
         * This single instance is shared by every WeldaRia object in the process. Whichever object
         * creates it first fixes its context, authentication, locale, environment, UI and network
         * settings, and later objects reuse it even when their own settings differ.
         */
        private var weldaRiaLogic: WeldaRiaLogic? = null

        // Deletes the WeldaRiaLogic instance
        @Synchronized
        private fun deleteWeldariaLogic() {
            // Clearing here affects every WeldaRia object, not just the caller; the next call from
            // any of them builds a new instance from that caller's fields.
            weldaRiaLogic = null
        }

        // Returns the WeldaRiaLogic instance or creates a new one if it doesn't exist
        @Synchronized
        private fun getWeldaRiaLogicOrCreate(
            context: Context,
            authenticationData: AuthenticationData,
            locale: Locale,
            dataEnvironments: DataEnvironments,
            uiConfiguration: UIConfiguration,
            loadingUi: Boolean,
            networkConfiguration: NetworkConfiguration,
            devApi: DevApi
        ): WeldaRiaLogic {
            // The arguments below are used only when no shared instance exists; otherwise they are
            // ignored and the existing instance is returned unchanged.
            var weldaRiaLogicTemp = weldaRiaLogic
            if (weldaRiaLogicTemp == null) {
                weldaRiaLogicTemp = WeldaRiaLogic(
                    context, authenticationData, locale, dataEnvironments,
                    uiConfiguration, loadingUi, networkConfiguration, devApi
                )
                // The companion's lock covers the check above and this assignment together, so a
                // concurrent call waits and then finds the instance stored here.
                weldaRiaLogic = weldaRiaLogicTemp
            }
            return weldaRiaLogicTemp
        }

    }
}
