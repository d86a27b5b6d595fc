/*
 * Builds one factory-reset service request at construction and runs it when factoryReset is
 * called, with only the delegate supplied at that point.
 */
package eu.elnerex.mapi.opi.de.payment.administration.factoryReset;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Resets the terminal to its factory settings (FactoryReset request).
 */
public class ResetToFactorySettingsStateMachine extends OPIDEServiceRequestStateMachine {

    public ResetToFactorySettingsStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal) {
        // Unlike the other administration factories, this one gets only the workstation id and the
        // socket mode, not the terminal, although terminal must still be non-null for its
        // workstation id.
        super(serializer, opiService, terminal, ServiceRequest.resetToFactorySettings(Workstation.id(terminal.workstationId()), SocketMode.SINGLE));
    }

    /**
     * Only hands the delegate to the inherited start; the request itself was built in the
     * constructor.
     */
    public void factoryReset(TerminalDelegate delegate) {
        start(delegate);
    }
}
