/*
 * Declares the operations only OPI-DE terminals accept, on top of the common TerminalApi set it
 * inherits. Every method returns void and reports through the delegate it is given. All take a
 * TerminalDelegate except readMifareUID and cardReaderStatus, which take their own delegate types.
 * Extra inputs follow the delegate, except in showSales, where the sales type comes before it.
 */
package eu.elnerex.mapi.core.api;

import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.SalesType;

/**
 * Administration operations only OPI-DE terminals offer.
 */
public interface OpiDEApi extends TerminalApi {

    void login(ExternalTerminal terminal, TerminalDelegate delegate);

    void repeatLastServiceMessage(ExternalTerminal terminal, TerminalDelegate delegate);

    void callTMS(ExternalTerminal terminal, TerminalDelegate delegate, String jobName);

    void checkPassword(ExternalTerminal terminal, TerminalDelegate delegate);

    /**
     * Deprecated; resetToFactorySettings, declared next, takes the same parameters.
     */
    @Deprecated
    void factoryReset(ExternalTerminal terminal, TerminalDelegate delegate);

    void resetToFactorySettings(ExternalTerminal terminal, TerminalDelegate delegate);

    /**
     * Needs both the command request and an Agent, in addition to the terminal and the delegate.
     */
    void terminalCommand(ExternalTerminal terminal, TerminalDelegate delegate, TerminalCommandRequest terminalCommandRequest, Agent agent);

    void terminalOperation(ExternalTerminal terminal, TerminalDelegate delegate, TerminalOperationType terminalOperationType);

    /**
     * terminalOperation and terminalAdministrationOperation each take one value of their own
     * operation-type enum.
     */
    void terminalAdministrationOperation(ExternalTerminal terminal, TerminalDelegate delegate, TerminalAdministrationOperationType terminalAdministrationOperationType);

    void ticketReprintPeriodClosing(ExternalTerminal terminal, TerminalDelegate delegate);

    void readMifareUID(ExternalTerminal terminal, TokenDelegate delegate);

    void cardReaderStatus(ExternalTerminal terminal, CardReaderStatusDelegate delegate);

    void showSales(ExternalTerminal terminal, SalesType salesType, TerminalDelegate delegate);

    void startServiceMenu(ExternalTerminal terminal, TerminalDelegate delegate);

    void oamServerApplications(ExternalTerminal terminal, TerminalDelegate delegate);

    void elmeVersionInfo(ExternalTerminal terminal, TerminalDelegate delegate);

    /**
     * The menu item is addressed by a path string passed as the last argument.
     */
    void retrieveTerminalMenuItem(ExternalTerminal terminal, TerminalDelegate delegate, String terminalMenuItemPath);
}
