/*
 * Sends a startup request to the terminal and turns its reply into an administration Result.
 * getServiceRequest fills the outgoing ServiceRequest from the shared context, and
 * getServiceResponseClass makes the parent machine read the reply as a ServiceResponse. The three
 * prompt hooks all return false. The success and failure hooks both hand the reply to one private
 * converter, which logs it and sets the Result state. Instances are made through the nested
 * Builder.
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

/**
 * This state machine is used to execute startup requests.
 *
 * @see AbstractOpiNlStateMachine
 */
public class StartupStateMachine extends AbstractOpiNlStateMachine<StartupStateMachine, ServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // The context's privateData() is a builder, so build() is called here to produce the value
        // the request carries; the status and reprint requests in this package send no private
        // data.
        return ServiceRequest.builder()
                .requestType(RequestType.STARTUP.value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .privateData(context.privateData().build())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    /**
     * Because these three hooks return false, a startup reply never leads to a customer signature,
     * merchant signature or customer identification step, whatever it contains.
     */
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
        // The parent's journal-printer handling runs first, and then the journal receipt is
        // printed as an extra step.
        super.handleProcessingJournalPrinter();
        handlePrintJournalReceipt();
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {
        return convertServiceResponseToResult(serviceResponse);
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
        return convertServiceResponseToResult(serviceResponse);
    }

    /**
     * Both outcomes share this converter, so success and failure differ only in the result value
     * read from overallResultType; the log entry is marked COMPLETED either way.
     */
    private Result convertServiceResponseToResult(ServiceResponse serviceResponse) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("startup")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build()
        );
        return Result.builder().initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    public static class Builder extends AbstractAdministrationFlowBuilder<StartupStateMachine, Builder, ServiceResponse> {

        @Override
        protected StartupStateMachine createConstruction() {
            return new StartupStateMachine();
        }
    }
}
