/*
 * Provides the base class's install step by starting GoogleInstallActivity with a listener built
 * on the spot, then suspending until that listener reports a result. The listener reads install
 * state from the base class when asked, and a channel hands the single Boolean outcome from the
 * callback back to the suspended install call.
 */
package io.weldaria.sdk

import android.content.Context
import io.weldaria.sdk.install.GoogleInstallActivity
import io.weldaria.sdk.install.InstallListener
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.DevApi
import io.weldaria.sdk.utils.enums.NetworkConfiguration
import io.weldaria.sdk_internal.WeldaRiaLogicBase
import io.weldaria.sdk_internal.data.DataEnvironments
import java.util.Locale
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.first

internal class WeldaRiaLogic(
    private val context: Context,
    private val authenticationData: AuthenticationData,
    private val locale: Locale,
    private val dataEnvironment: DataEnvironments,
    private val uiConfiguration: UIConfiguration,
    private val loadingUi: Boolean,
    private val networkConfiguration: NetworkConfiguration,
    private val devApi: DevApi
) :
    WeldaRiaLogicBase(
        context,
        authenticationData,
        locale,
        dataEnvironment,
        uiConfiguration,
        loadingUi,
        networkConfiguration,
        devApi
    ) {


    override suspend fun install(): Boolean {
        // Channel() with no arguments is a rendezvous channel, so the send in the callback
        // suspends until the receive below takes the value.
        val installResult: Channel<Boolean> = Channel()
        GoogleInstallActivity.startActivity(
            context,
            dataEnvironment,
            uiConfiguration,
            object : InstallListener {
                // This is a getter, so package presence is checked each time the property is read,
                // not once when the object is built.
                override val isMustInstall: Boolean
                    get() = !isPackageExist()

                override val paymentPluginName: String
                    get() = paymentPlugin

                // The qualified this is needed here; a bare locale would resolve to this same
                // property and recurse forever.
                override val locale: Locale
                    get() = this@WeldaRiaLogic.locale

                override suspend fun onInstallCompleted(isSuccess: Boolean) {
                    installResult.send(isSuccess)
                }
            },
        )
        // Suspends until the first result arrives and returns it; if no callback ever comes,
        // install stays suspended until its coroutine is cancelled.
        return installResult.receiveAsFlow().first()
    }

}
