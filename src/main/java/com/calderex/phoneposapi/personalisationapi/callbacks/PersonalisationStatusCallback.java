/*
 * Delivers the result of ConfigurationApi.getStatus as a terminal state plus error message;
 * TerminalState.from yields null for unmapped statuses.
 */
package com.calderex.phoneposapi.personalisationapi.callbacks;

import com.calderex.phoneposapi.personalisationapi.constants.TerminalErrorMessage;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalState;

public interface PersonalisationStatusCallback {

    void onStatusReady(TerminalState terminalState, TerminalErrorMessage terminalErrorMessage);

}
