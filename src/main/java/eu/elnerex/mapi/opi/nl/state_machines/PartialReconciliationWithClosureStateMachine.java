/*
 * Runs a partial reconciliation with closure as an administrative exchange over the OPI NL
 * terminal protocol, through the hook methods of AbstractOpiNlStateMachine. The Builder creates
 * the instance and may set an optional shift number. getServiceRequest writes that shift number
 * into the context's POS data before sending a ServiceRequest. The reply is read as a plain
 * ServiceResponse, and no signature or identification prompt is ever requested. Both the success
 * and failure paths log a completed terminal action and turn the overall result into an
 * administration Result.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

public class PartialReconciliationWithClosureStateMachine extends
        AbstractOpiNlStateMachine<PartialReconciliationWithClosureStateMachine, ServiceResponse> {
    /**
     * Optional, and set only through Builder.shiftNumber; while it is null the POS data keeps
     * whatever shift number it already carries.
     */
    private Integer shiftNumber;

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context) {
        // The value goes onto context.posData() before that POS data is attached to the request
        // below, so it must be set before build(). For example, shift 7 is sent as the string "7".
        if (shiftNumber != null) {
            context.posData().shiftNumber(String.valueOf(shiftNumber));
        }
        return ServiceRequest.builder().requestType(RequestType.PARTIAL_RECONCILIATION_WITH_CLOSURE.value())
                .workstationId(context.workstationId()).privateData(context.privateData().build())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    /**
     * An administrative closure has no card holder steps: this hook and the two below return false
     * whatever the response contains.
     */
    @Override
    protected boolean requestCustomerSignature(final ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(final ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerIdentification(final ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(final ServiceResponse serviceResponse) {
        // The log status is COMPLETED on both success and failure; only the protocol's overall
        // result value tells them apart.
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("partial period closing")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder().initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(final ServiceResponse serviceResponse) {
        ElkLogger.instance().log(LogRequest.builder().terminal_action_type("partial period closing")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // Decline information is attached only when the response carries a diagnosis; otherwise
        // the field is null.
        return Result.builder().initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .transactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(
                        serviceResponse.diagnosis().module(),
                        serviceResponse.diagnosis().hostDeclineReason(),
                        serviceResponse.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    public static class Builder  extends AbstractAdministrationFlowBuilder<PartialReconciliationWithClosureStateMachine, Builder, ServiceResponse> {

        @Override
        protected PartialReconciliationWithClosureStateMachine createConstruction() {
            return new PartialReconciliationWithClosureStateMachine();
        }

        public Builder shiftNumber(final Integer shiftNumber) {
            // Writes straight into the instance made by createConstruction; passing null leaves
            // the request's shift number untouched.
            this.construction.shiftNumber = shiftNumber;
            return this;
        }
    }
}
