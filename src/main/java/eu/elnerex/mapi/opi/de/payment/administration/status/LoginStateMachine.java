package eu.elnerex.mapi.opi.de.payment.administration.status;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Logs in to the terminal (Login service request); the answer carries the terminal id and, with a
 * password level, the level granted. Used as the terminal's status check.
 */
public class LoginStateMachine extends OPIDEServiceRequestStateMachine {

    public LoginStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal, ServiceRequest.login(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal));
    }

    public void status(TerminalDelegate delegate) {
        start(delegate);
    }
}
