/*
 * Receives the outcome of a personalisation started or reattached through ConfigurationApi:
 * success, or a PersonalisationResult paired with its failure reason.
 */
package com.calderex.phoneposapi.personalisationapi.callbacks;

import android.content.Intent;

import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationFailureReason;
import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationResult;

public interface PersonalisationCallback {

    void onPersonalisationSuccess();

    /**
     * The reason exposes the four-digit server status code through getStatusCode.
     */
    void onPersonalisationFailed(PersonalisationResult result, PersonalisationFailureReason reason);

    void startActivityForResult(Intent activityIntent);
}
