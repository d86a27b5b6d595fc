/*
 * Builds a Startup administration request for one terminal at construction. The request is sent
 * through the inherited OPI-DE service-request flow when startup is called with the delegate that
 * gets the answer.
 */
package eu.elnerex.mapi.opi.de.payment.administration.startup;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Tells the terminal the POS has started (Administration request "type=Startup").
 */
public class StartUpStateMachine extends OPIDEServiceRequestStateMachine {

    public StartUpStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal, ServiceRequest.startup(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal));
    }

    public void startup(TerminalDelegate delegate) {
        // Hands the delegate to the inherited start, which uses the request fixed in the
        // constructor.
        start(delegate);
    }
}
