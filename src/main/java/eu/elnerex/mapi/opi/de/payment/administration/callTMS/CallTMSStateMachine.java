/*
 * Builds one CallTMS service request when constructed and runs it when callTMS is called, so the
 * delegate is the only thing supplied later.
 */
package eu.elnerex.mapi.opi.de.payment.administration.callTMS;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Makes the terminal call its terminal management system to run the named job (Administration
 * request with PrivateData CallTMS).
 */
public class CallTMSStateMachine extends OPIDEServiceRequestStateMachine {

    public CallTMSStateMachine(XmlSerializer serializer, OpiService opiService, String jobName, ExternalTerminal terminal) {
        // Reads terminal.workstationId(), so terminal must not be null; the job name, the
        // workstation id and the single-socket mode are fixed for this instance.
        super(serializer, opiService, terminal, ServiceRequest.callTMS(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal, jobName));
    }

    /**
     * Only passes the delegate to the inherited start, so calling it again reuses the request
     * built in the constructor.
     */
    public void callTMS(TerminalDelegate delegate) {
        start(delegate);
    }
}
