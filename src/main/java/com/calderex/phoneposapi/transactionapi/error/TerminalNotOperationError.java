/*
 * Unchecked throwable that carries a status code and the terminal's TerminalState. Because it
 * extends java.lang.Error, handlers that catch only Exception do not catch it.
 */
package com.calderex.phoneposapi.transactionapi.error;

import com.calderex.phoneposapi.personalisationapi.constants.TerminalState;

public class TerminalNotOperationError extends Error {

    private int statusCode;
    private TerminalState terminalState;

    public TerminalNotOperationError(int statusCode, TerminalState terminalState) {
        this.statusCode = statusCode;
        this.terminalState = terminalState;
    }


}
