/*
 * Builds one OnlineAgent service request from the given command and agent at construction and runs
 * it when onlineAgent is called, with only the delegate supplied at that point.
 */
package eu.elnerex.mapi.opi.de.payment.administration.onlineAgent;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Sends a command to one of the terminal's agents (OnlineAgent request).
 */
public class TerminalCommandStateMachine extends OPIDEServiceRequestStateMachine {

    public TerminalCommandStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal, TerminalCommandRequest terminalCommandRequest, Agent agent) {
        // Reads terminal.workstationId(), so terminal must not be null; the command request, the
        // agent, the workstation id and the single-socket mode are fixed for this instance.
        super(serializer, opiService, terminal, ServiceRequest.onlineAgent(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal, terminalCommandRequest, agent));
    }

    /**
     * Only hands the delegate to the inherited start; the request itself was built in the
     * constructor.
     */
    public void onlineAgent(TerminalDelegate delegate) {
        start(delegate);
    }
}
