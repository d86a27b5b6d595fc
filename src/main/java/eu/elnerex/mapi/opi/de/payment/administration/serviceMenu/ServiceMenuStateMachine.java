/*
 * Builds a ServiceMenu service request for one external terminal when the object is constructed.
 * The request runs through the inherited OPI-DE service-request flow when serviceMenu is called,
 * so each instance serves the one terminal it was created for.
 */
package eu.elnerex.mapi.opi.de.payment.administration.serviceMenu;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Opens the service menu on the terminal (ServiceMenu request); it answers when the menu is left.
 */
public class ServiceMenuStateMachine extends OPIDEServiceRequestStateMachine {

    public ServiceMenuStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        super(serializer, opiService, terminal, ServiceRequest.serviceMenu(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal));
    }

    public void serviceMenu(TerminalDelegate delegate) {
        // start comes from OPIDEServiceRequestStateMachine and works on the request passed to
        // super in the constructor.
        start(delegate);
    }
}
