/*
 * Builds one service request listing the OAM server applications at construction and runs it when
 * oamServerApplications is called, with only the delegate supplied at that point.
 */
package eu.elnerex.mapi.opi.de.payment.administration.oamServerApplications;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Lists the applications of the terminal's OAM server (Administration request
 * "ListOfOAMServerApps").
 */
public class OAMServerApplicationsStateMachine extends OPIDEServiceRequestStateMachine {

    public OAMServerApplicationsStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        // Reads terminal.workstationId(), so terminal must not be null; the workstation id and the
        // single-socket mode are fixed for this instance.
        super(serializer, opiService, terminal, ServiceRequest.oamServerApplications(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal));
    }

    /**
     * Only hands the delegate to the inherited start; the request itself was built in the
     * constructor.
     */
    public void oamServerApplications(TerminalDelegate delegate) {
        start(delegate);
    }
}
