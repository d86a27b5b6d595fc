/*
 * Maps each personalisation mode to the intent action string PhonePos responds to;
 * startPersonalisation puts getActionName() into the launching Intent, so the chosen constant
 * decides which PhonePos flow starts.
 */
package com.calderex.phoneposapi.personalisationapi.constants;

import com.calderex.phoneposapi.personalisationapi.utils.Constants;

/**
 * The personalisation mode; each names the PhonePos intent action that starts it.
 */
public enum PersonalisationAction {
    DEFAULT_UI(Constants.PersoActionNames.DEFAULT_PERSONALISE_ACTION_NAME),
    OTP(Constants.PersoActionNames.PERSONALISE_ACTION_NAME_WITH_OTP),
    AUTOMATED_ENROLMENT(Constants.PersoActionNames.PERSONALISE_ACTION_NAME_AUTOMATED_ENROLMENT);

    private final String actionName;

    PersonalisationAction(String actionName) {
        this.actionName = actionName;
    }

    public String getActionName() {
        return actionName;
    }
}
