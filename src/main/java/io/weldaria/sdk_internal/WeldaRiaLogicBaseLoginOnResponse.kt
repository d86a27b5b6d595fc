/*
 * Hands a login response bundle and its four callbacks to handleLoginResponse in the same order,
 * adding no logic.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.StatusCheckError

internal suspend  fun WeldaRiaLogicBase.login_onResponse(
    bundle: Bundle,
    onSuccessLoginReturnUuid: suspend (loginSessionUuid:String,terminalId:String) -> Unit,

    onInvalidStatus: suspend (List<StatusCheckError>) -> Unit,
    onError: suspend (String) -> Unit,
    onPluginUpdateRequired: suspend () -> Unit
){
    handleLoginResponse(bundle, onSuccessLoginReturnUuid, onInvalidStatus, onError, onPluginUpdateRequired)
}
