/*
 * Builds a terminal administration request that pushes configuration to the terminal: terminal id,
 * display orientation and local network settings. Values come from the
 * TerminalAdministrationRequest given to the Builder. Only non-empty values are written into the
 * context's private-data builder, and the request is sent as ADMINISTRATION with private data of
 * type SET_CONFIG_DATA. No signature or identification step is ever requested. Success and failure
 * both log the action and map the overall result value into an administration result.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationRequest;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.LocalNetworkData;
import eu.elnerex.mapi.opi.nl.transfer_objects.PrivateDataType;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import org.apache.commons.lang3.ObjectUtils;

public class TerminalAdministrationStateMachine extends AbstractOpiNlStateMachine<TerminalAdministrationStateMachine, ServiceResponse> {

    /**
     * Set through Builder.administrationRequest; getServiceRequest reads it without a null check,
     * so it must be set before the machine builds its request.
     */
    private TerminalAdministrationRequest terminalAdministrationRequest;

    /**
     * Each setting is copied only when ObjectUtils.isNotEmpty holds, which rejects null and empty
     * strings or collections. Omitted settings are therefore left as they already are in the
     * context's private-data builder. All six network fields are copied together whenever the
     * network settings object is present.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext opiNlStateMachineContext) {

        if (ObjectUtils.isNotEmpty(terminalAdministrationRequest.terminalID())) {
            opiNlStateMachineContext.privateData()
                    .terminalID(terminalAdministrationRequest.terminalID());
        }
        if (ObjectUtils.isNotEmpty(terminalAdministrationRequest.displayOrientation())) {
            opiNlStateMachineContext.privateData()
                    .displayOrientation(terminalAdministrationRequest.displayOrientation().value());
        }
        if (ObjectUtils.isNotEmpty(terminalAdministrationRequest.terminalLocalNetworkSettings())) {
            opiNlStateMachineContext.privateData()
                    .localNetworkData(new LocalNetworkData(
                            terminalAdministrationRequest.terminalLocalNetworkSettings().dhcp(),
                            terminalAdministrationRequest.terminalLocalNetworkSettings().ipAddress(),
                            terminalAdministrationRequest.terminalLocalNetworkSettings().subnetMask(),
                            terminalAdministrationRequest.terminalLocalNetworkSettings().gateway(),
                            terminalAdministrationRequest.terminalLocalNetworkSettings().dns1(),
                            terminalAdministrationRequest.terminalLocalNetworkSettings().dns2()));
        }
        // The private-data type is set on the same shared builder before build, so the context
        // keeps that type afterwards.
        return ServiceRequest.builder()
                .requestType(RequestType.ADMINISTRATION.value())
                .workstationId(opiNlStateMachineContext.workstationId())
                .posData(opiNlStateMachineContext.posData())
                .privateData(opiNlStateMachineContext.privateData().type(PrivateDataType.SET_CONFIG_DATA.value()).build())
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

    /**
     * Logs a "terminal administration" action and returns the overall result value as the
     * administration result state; the failure conversion below is identical.
     */
    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("terminal administration")
                        .protocol(context().terminal().terminalType().toString())
                        .terminal_action_result(serviceResponse.overallResultType().value())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );
        return Result.builder().initialiseAsAdministrationResult().withState(serviceResponse.overallResultType().value()).build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("terminal administration")
                        .protocol(context().terminal().terminalType().toString())
                        .terminal_action_result(serviceResponse.overallResultType().value())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );
        return Result.builder().initialiseAsAdministrationResult().withState(serviceResponse.overallResultType().value()).build();
    }

    public static class Builder extends AbstractAdministrationFlowBuilder<TerminalAdministrationStateMachine, TerminalAdministrationStateMachine.Builder, ServiceResponse> {

        @Override
        protected TerminalAdministrationStateMachine createConstruction() {
            return new TerminalAdministrationStateMachine();
        }

        /**
         * Stores the request on the machine under construction; returns this for chaining.
         */
        public Builder administrationRequest(TerminalAdministrationRequest terminalAdministrationRequest) {
            this.construction.terminalAdministrationRequest = terminalAdministrationRequest;
            return this;
        }

    }
}
