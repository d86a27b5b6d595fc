/*
 * Builds one initialisation service request at construction and runs it when initialize is called,
 * with only the delegate supplied at that point.
 */
package eu.elnerex.mapi.opi.de.payment.administration.initialisation;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Initialises the terminal with its host (Initialisation request).
 */
public class InitialisationStateMachine extends OPIDEServiceRequestStateMachine {

    public InitialisationStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        // Reads terminal.workstationId(), so terminal must not be null; the workstation id and the
        // single-socket mode are fixed for this instance.
        super(serializer, opiService, terminal, ServiceRequest.initialisation(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal));
    }

    /**
     * Only hands the delegate to the inherited start; the request itself was built in the
     * constructor.
     */
    public void initialize(TerminalDelegate delegate) {
        start(delegate);
    }
}
