package eu.elnerex.mapi.core.payment;

import java.util.List;

/**
 * Display output of the terminal for the cashier and the customer. Every method is optional.
 */
public interface TerminalOutputDelegate {

    default void showTerminalOutput(List<String> lines) {
    }

    default void showTerminalOutputLines(List<TextLine> lines) {
    }

    default void showOnCustomerDisplay(List<TextLine> lines) {
    }

    default void showOnCustomerDisplay(MainTextRequest mainText, DisplayTextRequest subText) {
    }
}
