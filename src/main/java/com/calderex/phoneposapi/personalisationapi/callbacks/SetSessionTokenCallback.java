package com.calderex.phoneposapi.personalisationapi.callbacks;

import com.calderex.phoneposapi.personalisationapi.data.SessionError;
import com.calderex.phoneposapi.personalisationapi.data.SessionInfo;

/**
 * Callback interface for handling the result of setting a session token in the personalization process.
 *
 * This interface defines the callback functions that will be invoked to notify the caller of the success or failure of setting a session token.
 *
 */
public interface SetSessionTokenCallback {

    /**
     * Called when setting the session token is successful.
     *
     * @param sessionInfo The {@link SessionInfo} object containing the session information.
     */
    void onSetSessionTokenSuccess(SessionInfo sessionInfo);

    /**
     * Called when there is an error while setting the session token.
     *
     * @param sessionError The {@link SessionError} object containing the error details.
     */
    void onSetSessionTokenFailure(SessionError sessionError);
}
