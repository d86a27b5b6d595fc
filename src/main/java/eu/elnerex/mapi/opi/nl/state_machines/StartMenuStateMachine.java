/*
 * Sends a START_MENU service request aimed at the LOCAL target and reports only the overall
 * result. The request carries just the workstation ID and the context's posData, with no payment
 * or amount. The three customer and merchant flags are always false. Success and failure both log
 * a terminal action and return an administration Result holding only the result state.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TargetType;

public class StartMenuStateMachine extends AbstractOpiNlStateMachine<StartMenuStateMachine, ServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context){

        // No request ID is set on this request, unlike the card requests.
        return ServiceRequest.builder()
                .requestType(RequestType.START_MENU.value())
                .target(TargetType.LOCAL.value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(final ServiceResponse serviceResponse) {
        // This flow never asks for a customer signature.
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(final ServiceResponse serviceResponse) {
        // Merchant signatures are never requested either.
        return false;
    }

    @Override
    protected boolean requestCustomerIdentification(final ServiceResponse serviceResponse) {
        // No identification check is ever requested.
        return false;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(final ServiceResponse serviceResponse) {

        // The entry is logged as a terminal action, not a transaction, with status COMPLETED
        // whatever the result value is.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("display start menu")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // An administration Result with only the state set, taken from the response's overall
        // result value.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(final ServiceResponse serviceResponse) {
        // A failed start menu request produces the same Result as a successful one, differing only
        // in its state.
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    /**
     * Each createConstruction call returns a fresh machine.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<StartMenuStateMachine, Builder, ServiceResponse>  {

        @Override
        protected StartMenuStateMachine createConstruction() {
            return new StartMenuStateMachine();
        }
    }




}
