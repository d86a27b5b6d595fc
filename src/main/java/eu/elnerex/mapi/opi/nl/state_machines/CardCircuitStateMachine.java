/*
 * Administration flow that asks the terminal for its card circuits, supplying the request, the
 * response class and the two result converters that AbstractOpiNlStateMachine uses. The request
 * carries only the request type, the workstation id and the POS data from the context. Both
 * converters log the terminal action with the terminal type and the overall result. Only the
 * success converter adds circuits, mapping each returned entry to a CardCircuits with its display
 * name, module and core circuit value. None of the signature or identification hooks ever asks for
 * that step.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import java.util.stream.Collectors;

public class CardCircuitStateMachine extends AbstractOpiNlStateMachine<CardCircuitStateMachine, ServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Built from the context's workstation id and POS data under the GET_CARD_CIRCUITS request
        // type.
        return ServiceRequest
                .builder()
                .requestType(RequestType.GET_CARD_CIRCUITS.value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
        // All three signature and identification hooks return false whatever the response
        // contains.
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
    protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {

        // The log status is COMPLETED for both success and failure; only the logged overall result
        // tells them apart.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card circuit")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build());

        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .cardCircuits(serviceResponse.cardCircuitCollection().cardCircuits()
                        .stream()
                        .map(cardCircuit -> new CardCircuits(cardCircuit.displayName(), cardCircuit.module(), eu.elnerex.mapi.core.payment.CardCircuit.from(cardCircuit.cardCircuit())))
                        .collect(Collectors.toList()))
                .build();

    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card circuit")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build());
        // The failure result carries only the overall result state and no card circuits.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    /**
     * Only supplies the new machine instance; the remaining construction is left to
     * AbstractAdministrationFlowBuilder.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<CardCircuitStateMachine, Builder, ServiceResponse> {

        @Override
        protected CardCircuitStateMachine createConstruction() {
            return new CardCircuitStateMachine();
        }
    }
}
