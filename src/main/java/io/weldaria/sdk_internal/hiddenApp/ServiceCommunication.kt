/*
 * Builds request bundles for an external payment plugin and hands them, with a result callback, to
 * CommunicationActivity, or talks directly to plugin services for cancel and dismiss.
 * setConfigurationValue must run before any request method, because send reads the lateinit
 * uiConfiguration and paymentPlugin and would throw UninitializedPropertyAccessException
 * otherwise. Each request method puts its command-specific keys into a fresh Bundle, then send
 * adds the shared configuration, caller identity and command id. requestCancel and dismiss instead
 * bind to a service in the plugin package, send one Message whose replyTo points at a main-thread
 * Handler, and unbind when the reply arrives.
 */
package io.weldaria.sdk_internal.hiddenApp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger

import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.CancelFailure
import io.weldaria.sdk.utils.enums.DevApi
import io.weldaria.sdk.utils.enums.DismissFailure
import io.weldaria.sdk.utils.enums.NetworkConfiguration
import io.weldaria.sdk.utils.listeners.CancelListener
import io.weldaria.sdk.utils.listeners.DismissListener

import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.UUID

/**
 * A process-wide singleton, so the configuration and proxy metadata set here apply to every later
 * request from any caller.
 */
object ServiceCommunication {

    /**
     * Stays unset until setConfigurationValue runs; send reads it on every request.
     */
    private lateinit var uiConfiguration: UIConfiguration
    /**
     * Defaults to true until configured; sent on every request as the "loadingUi" flag.
     */
    private var loadingUi: Boolean = true
    private lateinit var paymentPlugin: String
    private var networkConfiguration: NetworkConfiguration = NetworkConfiguration.DEFAULT
    /**
     * Both URLs start as null, so until configured, send writes null values for "posUrl" and
     * "transactionUrl".
     */
    private var devApi: DevApi = DevApi(null, null)

    /**
     * Null until setProxyMetaData is called; putString accepts null, so the key is still present
     * with a null value.
     */
    private var proxyMetaData: String? = null
    /**
     * Replaces all five configuration values together. Bundles that have already been sent are not
     * affected, because send reads these fields only when a request is built.
     */
    fun setConfigurationValue(
        setPaymentPlugin: String,
        setLoadingUi: Boolean,
        setUIConfiguration: UIConfiguration,
        setNetworkConfiguration: NetworkConfiguration,
        setDevApi: DevApi
    ) {
        paymentPlugin = setPaymentPlugin
        loadingUi = setLoadingUi
        uiConfiguration = setUIConfiguration
        networkConfiguration = setNetworkConfiguration
        devApi = setDevApi
    }

    /**
     * Adds the shared keys to the caller's bundle after the command-specific ones, so a shared key
     * overwrites a same-named key put earlier. The default empty Bundle serves commands that need
     * no extra keys, such as logout and getUserSession.
     */
    private fun send(
        context: Context,
        loginSessionUuid: String?,
        requestCommands: RequestCommands,
        bundle: Bundle = Bundle(),
        enableUiDismiss: Boolean,
        callback: suspend (Bundle) -> Unit,
    ) {

        // A null session id is stored as a null value under the key, not dropped; getUserSession
        // always passes null.
        bundle.putString("loginSessionUuid", loginSessionUuid)

        // Taken from the application context, so it is the calling app's package name whatever
        // Context was passed in.
        bundle.putString("clientPackageName", context.applicationContext.packageName)

        bundle.putBoolean("enableUiDismiss", enableUiDismiss)


        bundle.putString("paymentTextAr", uiConfiguration.paymentTextAr)

        bundle.putString("paymentTextEn", uiConfiguration.paymentTextEn)

        // The layout choices travel as their integer ids, not as the objects, because a Bundle
        // carries plain values.
        bundle.putInt("verticalUi", uiConfiguration.verticalUi.id)

        bundle.putInt("horizontalUi", uiConfiguration.horizontalUi.id)


        bundle.putInt("networkConfiguration", networkConfiguration.id)

        bundle.putString("posUrl", devApi.posUrl)

        bundle.putString("transactionUrl", devApi.transactionUrl)

        bundle.putBoolean("loadingUi", loadingUi)

        // This id is the only value that tells the commands apart; all other shared keys are the
        // same for every command.
        bundle.putInt("requestCommand", requestCommands.id)

        bundle.putString("paymentPlugin", paymentPlugin)

        // A fixed string literal sent with every request; it does not come from any build setting.
        bundle.putString("sdkVersion", "113")

        bundle.putString("proxyMetaData", proxyMetaData)

        // The bundle and callback are handed off together, and the result Bundle reaches the
        // caller only through the callback.
        CommunicationActivity.send(context, bundle, callback)
    }


    suspend fun login(
        context: Context,
        loginSessionUuid: String?,
        authenticationData: AuthenticationData,
        locale: Locale,
        finishTimeOut: Long,
        enableUiDismiss: Boolean,
        callback: suspend (Bundle) -> Unit
    ) {

        val commands = RequestCommands.LOGIN

        val bundle = Bundle()

        // Exactly one branch runs. The userEnter and DeviceConnect markers are the string "true",
        // not booleans, and any other subtype adds no credential keys at all.
        if (authenticationData is AuthenticationData.Jwt) {
            bundle.putString("jwt", authenticationData.jwt)
        } else if (authenticationData is AuthenticationData.Email) {
            bundle.putString("email", authenticationData.email)
            bundle.putString("tid", authenticationData.tid)
        } else if (authenticationData is AuthenticationData.Mobile) {
            bundle.putString("mobile", authenticationData.mobile)
            bundle.putString("tid", authenticationData.tid)
        } else if (authenticationData is AuthenticationData.UserEnter) {
            bundle.putString("userEnter", "true")
        } else if (authenticationData is AuthenticationData.DeviceLinking) {
            bundle.putString("DeviceConnect", "true")
        }


        // Passed through as given; no unit or range is applied here.
        bundle.putLong("finishTimeOut", finishTimeOut)
        bundle.putString("localeLanguage", locale.language)

        // The wrapping lambda only forwards the result Bundle; the same pattern repeats in every
        // request method.
        send(context, loginSessionUuid, commands, bundle, enableUiDismiss) {
            callback(it)
        }
    }


    suspend fun payment(
        context: Context,
        loginSessionUuid: String?,
        requestId: UUID?,
        paymentType: String?,
        amount: Long,
        locale: Locale,
        transactionUuid: String?,
        customerReferenceNumber: String?,
        enableReceiptUi: Boolean,
        enableReversal: Boolean,
        enableEditableRefundAmountUi: Boolean,
        enableUiDismiss: Boolean,
        finishTimeOut: Long,
        adminPin: String?,
        callback: suspend (Bundle) -> Unit
    ) {

        val commands = RequestCommands.PAYMENT

        val bundle = Bundle()

        bundle.putString("paymentType", paymentType)
        // The optional request UUID goes under "localTransactionId" as its string form, or as null
        // when absent.
        bundle.putString("localTransactionId", requestId?.toString())
        // Stored as a raw Long; no scaling or currency handling is done here.
        bundle.putLong("amount", amount)
        bundle.putString("transactionUuid", transactionUuid)
        bundle.putLong("finishTimeOut", finishTimeOut)
        bundle.putString("customerReferenceNumber", customerReferenceNumber)
        bundle.putBoolean("enableReceiptUi", enableReceiptUi)
        bundle.putBoolean("enableReversal", enableReversal)
        bundle.putBoolean("enableEditableRefundAmountUi", enableEditableRefundAmountUi)
        bundle.putString("localeLanguage", locale.language)
        bundle.putString("adminPin", adminPin)


        send(context, loginSessionUuid, commands, bundle, enableUiDismiss) {
            callback(it)
        }
    }


    suspend fun reconcile(
        context: Context,
        reconcileId: UUID?,
        loginSessionUuid: String?,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        adminPin: String?,
        finishTimeOut: Long,
        locale: Locale,
        callback: suspend (Bundle) -> Unit
    ) {

        val commands = RequestCommands.RECONCILE

        val bundle = Bundle()

        // The reconcile UUID is sent under the key "reconcileUuid", as a string, or null when
        // absent.
        bundle.putString("reconcileUuid", reconcileId?.toString())
        bundle.putBoolean("enableReceiptUi", enableReceiptUi)
        bundle.putString("adminPin", adminPin)
        bundle.putString("localeLanguage", locale.language)
        bundle.putLong("finishTimeOut", finishTimeOut)

        send(context, loginSessionUuid, commands, bundle, enableUiDismiss) {
            callback(it)
        }
    }


    suspend fun getReconciliationByUuid(
        context: Context,

        loginSessionUuid: String?,
        reconciliationUuid: String?,
        locale: Locale,
        enableReceiptUi: Boolean,
        finishTimeOut: Long,
        callback: suspend (Bundle) -> Unit
    ) {
        val commands = RequestCommands.GET_RECONCILIATION_BY_UUID

        val bundle = Bundle()

        bundle.putString("reconciliationUuid", reconciliationUuid)
        bundle.putBoolean("enableReceiptUi", enableReceiptUi)
        bundle.putLong("finishTimeOut", finishTimeOut)
        bundle.putString("localeLanguage", locale.language)
        // Lookup commands always pass true for enableUiDismiss rather than taking it from the
        // caller.
        send(context, loginSessionUuid, commands, bundle, true) {
            callback(it)
        }
    }

    suspend fun getTransactionByUuid(
        context: Context,
        loginSessionUuid: String?,

        transactionUuid: String?,
        locale: Locale,
        enableReceiptUi: Boolean,
        finishTimeOut: Long,
        callback: suspend (Bundle) -> Unit
    ) {
        val commands = RequestCommands.GET_TRANSACTION_BY_UUID

        val bundle = Bundle()

        bundle.putString("transactionUuid", transactionUuid)
        bundle.putBoolean("enableReceiptUi", enableReceiptUi)
        bundle.putLong("finishTimeOut", finishTimeOut)
        bundle.putString("localeLanguage", locale.language)

        send(context, loginSessionUuid, commands, bundle, true) {
            callback(it)
        }
    }


    suspend fun getReconciliationListPage(
        context: Context,

        loginSessionUuid: String?,

        page: Int,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,

        pageSize: Int,
        locale: Locale,

        callback: suspend (Bundle) -> Unit
    ) {

        // The LocalDateTime is read in the device's default zone. In a UTC+3 zone, 10:00 local
        // becomes the 07:00 UTC instant in epoch milliseconds, so the same input gives different
        // values on devices in different zones.
        val startDateEpoch = startDate
            ?.atZone(ZoneId.systemDefault())
            ?.toInstant()
            ?.toEpochMilli()

        val endDateEpoch = endDate
            ?.atZone(ZoneId.systemDefault())
            ?.toInstant()
            ?.toEpochMilli()

        val commands = RequestCommands.GET_RECONCILIATION_PAGE

        val bundle = Bundle()

        bundle.putInt("page", page)
        bundle.putInt("pageSize", pageSize)
        // Calling toString on a null Long gives the text "null", so a missing date is sent as that
        // four-letter string rather than as a null value.
        bundle.putString("startDate", startDateEpoch.toString())
        bundle.putString("endDate", endDateEpoch.toString())
        bundle.putString("localeLanguage", locale.language)

        // Paging values are passed through unchecked; nothing here validates page or pageSize.
        send(context, loginSessionUuid, commands, bundle, true) {
            callback(it)
        }
    }


    suspend fun getTransactionsList(
        context: Context,
        loginSessionUuid: String?,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,
        page: Int,
        pageSize: Int,
        locale: Locale,
        customerReferenceNumber: String?,
        isReconciled: Boolean? = null,
        callback: suspend (Bundle) -> Unit
    ) {

        val startDateEpoch = startDate
            ?.atZone(ZoneId.systemDefault())
            ?.toInstant()
            ?.toEpochMilli()

        val endDateEpoch = endDate
            ?.atZone(ZoneId.systemDefault())
            ?.toInstant()
            ?.toEpochMilli()

        val commands = RequestCommands.GET_TRANSACTIONS_LIST

        val bundle = Bundle()

        bundle.putInt("page", page)
        // As in getReconciliationListPage, a null date becomes the string "null" here.
        bundle.putString("startDate", startDateEpoch.toString())
        bundle.putString("endDate", endDateEpoch.toString())
        bundle.putInt("pageSize", pageSize)
        bundle.putString("localeLanguage", locale.language)
        bundle.putString("customerReferenceNumber", customerReferenceNumber)
        // The safe call keeps null as a real null value, unlike the dates; otherwise the value is
        // "true" or "false".
        bundle.putString("isReconciled", isReconciled?.toString())


        send(context, loginSessionUuid, commands, bundle, true) {
            callback(it)
        }
    }

    /**
     * Sends the REVERSE command for one transaction; the caller chooses whether the UI can be
     * dismissed.
     */
    suspend fun reversal(
        context: Context,

        loginSessionUuid: String?,

        transactionUuid: String?,

        enableReceiptUi: Boolean,

        enableUiDismiss: Boolean,
        finishTimeOut: Long,
        locale: Locale,
        callback: suspend (Bundle) -> Unit
    ) {

        val commands = RequestCommands.REVERSE

        val bundle = Bundle()

        bundle.putString("transactionUuid", transactionUuid)
        bundle.putBoolean("enableReceiptUi", enableReceiptUi)
        bundle.putString("localeLanguage", locale.language)
        bundle.putLong("finishTimeOut", finishTimeOut)

        send(context, loginSessionUuid, commands, bundle, enableUiDismiss) {
            callback(it)
        }
    }


    /**
     * Despite being suspend, it only starts a bind and returns. The listener then hears back
     * either at once (no matching request), through onCancelFailure on disconnect, or through the
     * reply handler. The match compares CommunicationActivity.requestId with the lowercased
     * argument, so "ABC" matches only a stored "abc".
     */
    suspend fun requestCancel(
        cancelWithReverse: Boolean,
        requestId: String,
        context: Context,
        pluginPackageName: String,
        listener: CancelListener
    ) {

        // Declared before the handler because the handler must unbind it. The handler runs only
        // after a bind has delivered a reply, and by then the connection has been assigned.
        lateinit var connection: ServiceConnection

        // Bound to the main looper, so every listener callback from a reply runs on the main
        // thread.
        val handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msgFromPaymentPlugin: Message) {
                super.handleMessage(msgFromPaymentPlugin)

                val bundle = msgFromPaymentPlugin.data
                // getBoolean returns false for a missing key, so a reply without these keys
                // reports both operations as unsuccessful.
                val cancelWithReverseStatus = bundle.getBoolean("cancelWithReverseStatus")
                val cancelStatus = bundle.getBoolean("cancelStatus")
                // Both listener methods are called on every reply, whichever kind of cancel was
                // requested.
                listener.onCancel(cancelStatus)
                listener.onCancelWithReverse(cancelWithReverseStatus)
                // Unbinding after the first reply limits each request to a single exchange with
                // the service.
                context.applicationContext.unbindService(connection)
            }
        }

        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val replyMessenger = Messenger(handler)
                // The reply messenger is carried both as the Message obj and, below, as replyTo.
                val messageToSend = Message.obtain(null, 0, replyMessenger)

                val bundle = Bundle()
                // The two flags are always opposite, so exactly one cancel mode is requested.
                bundle.putBoolean("cancelTransaction", !cancelWithReverse)
                bundle.putBoolean("cancelTransactionWithReverse", cancelWithReverse)
                bundle.putString("requestId", requestId)

                messageToSend.data = bundle
                messageToSend.replyTo = replyMessenger
                val messenger = Messenger(service)
                messenger.send(messageToSend)
            }

            // Reports a disconnect as a general failure and includes the component name in the
            // text.
            override fun onServiceDisconnected(name: ComponentName?) {
                listener.onCancelFailure(
                    CancelFailure.GeneralFailure("service disconnected: $name")
                )
            }
        }


        // Only the request currently running in CommunicationActivity can be cancelled
        if (CommunicationActivity.requestId == requestId.lowercase()) {


            // An implicit intent on the "pluginService" action, narrowed by setPackage to the
            // given plugin package.
            val intent = Intent("pluginService")
            intent.setPackage(pluginPackageName)

            context.applicationContext.bindService(
                intent,
                connection,
                Context.BIND_AUTO_CREATE
            )
        } else {
            // No bind happens in this branch; the failure is reported synchronously.
            listener.onCancelFailure(
                CancelFailure.GeneralFailure("there is no transaction to cancel")
            )
        }
    }


    /**
     * Unlike requestCancel, it checks for no running request and always attempts the bind.
     */
    fun dismiss(
        context: Context,
        pluginPackageName: String,
        listener: DismissListener
    ) {
        lateinit var connection: ServiceConnection

        val handler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msgFromPaymentPlugin: Message) {
                super.handleMessage(msgFromPaymentPlugin)

                val bundle = msgFromPaymentPlugin.data
                // A missing key reads as false, so the listener is told the dismiss did not
                // succeed.
                val dismissStatus = bundle.getBoolean("dismissStatus")
                listener.onDismiss(dismissStatus)
                context.applicationContext.unbindService(connection)
            }
        }

        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val replyMessenger = Messenger(handler)
                val messageToSend = Message.obtain(null, 0, replyMessenger)

                val bundle = Bundle()
                // The request carries only this flag, set to true.
                bundle.putBoolean("dismissStatus", true)
                messageToSend.data = bundle
                messageToSend.replyTo = replyMessenger
                val messenger = Messenger(service)
                messenger.send(messageToSend)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                listener.onDismissFailure(
                    DismissFailure.GeneralFailure("service disconnected: $name")
                )
            }
        }


        val intent = Intent("dismissService")
        intent.setPackage(pluginPackageName)
        // Binds through the application context so the binding does not depend on the caller's own
        // lifetime.
        context.applicationContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Sends only the shared keys with the LOGOUT command, using send's default empty bundle.
     */
    suspend fun logout(
        context: Context,
        loginSessionUuid: String?,
        enableUiDismiss: Boolean,
        callback: suspend (Bundle) -> Unit

    ) {
        send(
            context,
            loginSessionUuid,
            RequestCommands.LOGOUT,
            enableUiDismiss = enableUiDismiss
        ) {
            callback(it)
        }
    }


    /**
     * Unlike the other commands that carry a locale, this one puts no "localeLanguage" key in the
     * bundle.
     */
    suspend fun session(
        context: Context,
        loginSessionUuid: String?,
        transactionUuid: String?,
        sessionId: String?,
        requestId: UUID?,
        finishTimeOut: Long,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        enableReversal: Boolean,
        callback: suspend (Bundle) -> Unit
    ) {

        val commands = RequestCommands.SESSION

        val bundle = Bundle()

        bundle.putString("transactionUuid", transactionUuid)
        bundle.putString("sessionId", sessionId)
        // As in payment, the request UUID is sent under "localTransactionId".
        bundle.putString("localTransactionId", requestId?.toString())
        bundle.putLong("finishTimeOut", finishTimeOut)
        bundle.putBoolean("enableReceiptUi", enableReceiptUi)
        bundle.putBoolean("enableReversal", enableReversal)

        send(context, loginSessionUuid, commands, bundle, enableUiDismiss) {
            callback(it)
        }
    }


    /**
     * Affects only requests built after this call, since send reads the field each time.
     */
    fun setProxyMetaData(metaData: String?) {
        proxyMetaData = metaData
    }

    /**
     * Not a suspend function. It sends CHECK_SESSION with no session id and with UI dismiss always
     * enabled.
     */
    fun getUserSession(
        context: Context,
        callback: suspend (Bundle) -> Unit
    ) {
        send(
            context, null, RequestCommands.CHECK_SESSION,
            enableUiDismiss = true
        ) {
            callback(it)
        }
    }
}
