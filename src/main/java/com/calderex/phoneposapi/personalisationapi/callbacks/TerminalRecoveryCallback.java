/*
 * Delivers the outcome of ConfigurationApi.recoverTerminal as the same state and error message
 * pair PersonalisationStatusCallback reports.
 */
package com.calderex.phoneposapi.personalisationapi.callbacks;

import com.calderex.phoneposapi.personalisationapi.constants.TerminalErrorMessage;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalState;

public interface TerminalRecoveryCallback {

    void onStatusReady(TerminalState terminalState, TerminalErrorMessage terminalErrorMessage);

}
