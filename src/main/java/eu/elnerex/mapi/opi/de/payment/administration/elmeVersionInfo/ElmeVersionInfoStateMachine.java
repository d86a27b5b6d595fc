/*
 * Builds one ElmeVersionInfo service request at construction and runs it when elmeVersionInfo is
 * called, with only the delegate supplied at that point.
 */
package eu.elnerex.mapi.opi.de.payment.administration.elmeVersionInfo;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Asks the terminal for its version and security information (ElmeVersionInfo).
 */
public class ElmeVersionInfoStateMachine extends OPIDEServiceRequestStateMachine {

    public ElmeVersionInfoStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        // Reads terminal.workstationId(), so terminal must not be null; the workstation id and the
        // single-socket mode are fixed for this instance.
        super(serializer, opiService, terminal, ServiceRequest.elmeVersionInfo(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal));
    }

    /**
     * Only hands the delegate to the inherited start; the request itself was built in the
     * constructor.
     */
    public void elmeVersionInfo(TerminalDelegate delegate) {
        start(delegate);
    }
}
