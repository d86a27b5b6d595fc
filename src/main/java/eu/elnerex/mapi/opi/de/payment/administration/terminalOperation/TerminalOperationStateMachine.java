/*
 * Wraps one terminal operation request in the shared OPI-DE service-request flow. The constructor
 * decides which request is built: a RequestType gives a request of that type, and a
 * TerminalAdministrationOperationType gives an Administration request. terminalOperation then
 * starts the flow with the caller's delegate.
 */
package eu.elnerex.mapi.opi.de.payment.administration.terminalOperation;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.OPIDEServiceRequestStateMachine;

/**
 * A terminal operation sent as its own request type (EMV diagnosis, ticket reprint of the period
 * closing, ...), or an administration operation (Administration request with its PrivateData
 * type).
 */
public class TerminalOperationStateMachine extends OPIDEServiceRequestStateMachine {

    public TerminalOperationStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal, RequestType requestType) {
        // Used when the operation is its own request type; the type goes unchanged to
        // ServiceRequest.terminalOperation.
        super(serializer, opiService, terminal, ServiceRequest.terminalOperation(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal, requestType));
    }

    public TerminalOperationStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal, TerminalAdministrationOperationType terminalAdministrationOperationType) {
        // Used for administration operations; the operation type is passed to the factory that
        // builds the Administration request.
        super(serializer, opiService, terminal, ServiceRequest.terminalAdministrationOperation(Workstation.id(terminal.workstationId()), SocketMode.SINGLE, terminal, terminalAdministrationOperationType));
    }

    public void terminalOperation(TerminalDelegate delegate) {
        start(delegate);
    }
}
