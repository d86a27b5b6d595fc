package eu.elnerex.mapi.opi.de.payment.administration.checkPassword;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Has the terminal check the password level configured for the POS; the result carries the level
 * and the check outcome.
 */
public class CheckPasswordStateMachine extends OPIDEServiceRequestStateMachine {

    public CheckPasswordStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal, ServiceRequest.checkPassword(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal));
    }

    public void checkPassword(TerminalDelegate delegate) {
        start(delegate);
    }
}
