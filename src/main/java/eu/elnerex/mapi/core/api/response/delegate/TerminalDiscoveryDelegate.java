package eu.elnerex.mapi.core.api.response.delegate;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;

import java.util.List;

/**
 * Progress of a terminal discovery: each terminal as it answers or fails, then the list of those
 * that answered.
 */
public interface TerminalDiscoveryDelegate {

    default void onTerminalAvailable(ExternalTerminal terminal) {
    }

    default void onTerminalUnavailable(ExternalTerminal terminal) {
    }

    default void onDiscoveryFinished(List<ExternalTerminal> availableTerminals) {
    }
}
