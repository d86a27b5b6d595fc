package eu.elnerex.mapi.opi.de.payment.administration.reconciliation;

import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * Reconciliation: with closure it closes the period (ReconciliationWithClosure), without it only
 * reports the totals so far (Reconciliation). The totals come back in the result, the report as
 * the merchant receipt.
 */
public class ReconciliationStateMachine extends OPIDEServiceRequestStateMachine {

    public ReconciliationStateMachine(XmlSerializer serializer, OpiService opiService, boolean withClosure, ExternalTerminal terminal) {
        super(serializer, opiService, terminal, ServiceRequest.reconciliation(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal, withClosure));
    }

    public void reconciliate(TerminalDelegate delegate) {
        start(delegate);
    }
}
