/*
 * Runs the terminal activation flow through the shared OPI state machine base. The request is a
 * plain ServiceRequest with the workstation id, POS data and private data built from the context.
 * The reply is parsed as a ServiceResponse. No signature or identification step is ever requested.
 * Journal printing is extended so a journal receipt is printed after the base handling. Success
 * and failure replies both map to an administration Result whose state is the response's overall
 * result value, and each logs a completed terminal action.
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
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

public class ActivateTerminalStateMachine extends
    AbstractOpiNlStateMachine<ActivateTerminalStateMachine, ServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        return ServiceRequest.builder()
            .requestType(RequestType.ACTIVATE_TERMINAL.value())
            .workstationId(context.workstationId())
            .posData(context.posData())
            .privateData(context.privateData().build())
            .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerIdentification(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected void handleProcessingJournalPrinter() {
        // The base handling runs first; the journal receipt is printed only after it returns.
        super.handleProcessingJournalPrinter();
        handlePrintJournalReceipt();
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {
        // The log always records COMPLETED as the status; the terminal's verdict goes in
        // terminal_action_result.
        ElkLogger.instance().log(LogRequest.builder()
            .terminal_action_type("activate terminal")
            .protocol(context().terminal().terminalType().toString())
            .terminal_action_result(serviceResponse.overallResultType().value())
            .terminal_action_status(LogStatus.COMPLETED)
            .type(LogType.TERMINAL_ACTION)
            .build());
        return Result.builder()
            .initialiseAsAdministrationResult()
            .withState(serviceResponse.overallResultType().value())
            .build();
    }

    /**
     * This body matches the success path line for line. A rejected activation therefore yields the
     * same kind of Result, told apart only by its overall result value.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
        ElkLogger.instance().log(LogRequest.builder()
            .terminal_action_type("activate terminal")
            .protocol(context().terminal().terminalType().toString())
            .terminal_action_result(serviceResponse.overallResultType().value())
            .terminal_action_status(LogStatus.COMPLETED)
            .type(LogType.TERMINAL_ACTION)
            .build());
        return Result.builder()
            .initialiseAsAdministrationResult()
            .withState(serviceResponse.overallResultType().value())
            .build();
    }

    public static class Builder extends
        AbstractAdministrationFlowBuilder<ActivateTerminalStateMachine, Builder, ServiceResponse> {

        @Override
        protected ActivateTerminalStateMachine createConstruction() {
            // Called by the administration flow builder to create the instance it configures.
            return new ActivateTerminalStateMachine();
        }
    }
}
