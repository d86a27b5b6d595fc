/*
 * Asks the terminal to reprint its last ticket and turns the card-service reply into an
 * administration Result. The request is a CardServiceRequest holding only the reprint request type
 * and the workstation id, and getServiceResponseClass makes the reply be read as a
 * CardServiceResponse. The success and failure hooks log the same "retrieve last ticket" entry and
 * build the same Result from the overall result value. All prompt hooks return false.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;

/**
 * This state machine is used to execute ticket reprint requests.
 */
public class TicketReprintOpiChStateMachine
        extends AbstractOpiNlStateMachine<TicketReprintOpiChStateMachine, CardServiceResponse> {

    /**
     * The constructor is private, so outside code gets instances only through the nested Builder,
     * which can call it because it is a member of this class.
     */
    private TicketReprintOpiChStateMachine() {
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // No POS data or private data is sent, unlike the startup and status requests.
        return CardServiceRequest.builder()
                .requestType(RequestType.TICKET_REPRINT.value())
                .workstationId(context().workstationId())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * Because these hooks return false, a reprint never triggers a signature or identification
     * step.
     */
    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build()
        );
        return Result.builder().initialiseAsAdministrationResult().withState(serviceResponse.overallResultType().value()).build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        // This is identical to the success path, so callers tell the two apart only by the state
        // taken from overallResultType; the log status is COMPLETED in both.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build()
        );
        return Result.builder().initialiseAsAdministrationResult().withState(serviceResponse.overallResultType().value()).build();
    }

    /**
     * createConstruction returns a fresh machine on each call; the rest of the flow setup is
     * inherited from AbstractAdministrationFlowBuilder.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<TicketReprintOpiChStateMachine, Builder, CardServiceResponse> {

        @Override
        protected TicketReprintOpiChStateMachine createConstruction() {
            return new TicketReprintOpiChStateMachine();
        }
    }
}
