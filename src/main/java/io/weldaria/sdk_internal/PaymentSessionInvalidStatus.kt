/*
 * Maps a list of failed status checks onto the session listener as one InvalidStatus failure; the
 * list is passed on unchanged, even when empty.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.SessionListener

internal fun paymentSessionInvalidStatus(listener: SessionListener): suspend (List<StatusCheckError>)-> Unit = {
    listener.onSessionFailed(
        failure = SessionFailure.InvalidStatus(
            status = it
        )
    )
}
