/*
 * Asks the terminal for its status and maps the reply into an administration Result. The request
 * carries the status request type, the workstation id and the POS data from the context. On
 * success the reply is logged, and terminalConfiguration unpacks its overall status into hardware,
 * serial number, reader states, configuration details and printer status, with the terminal id
 * added alongside. On failure only the result state is kept. The prompt hooks all return false,
 * and instances come from the nested Builder.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ReaderStatus;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

/**
 * This state machine is used to execute get status requests.
 *
 * @see AbstractOpiNlStateMachine
 */
public class StatusStateMachine extends AbstractOpiNlStateMachine<StatusStateMachine, ServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Unlike the startup request, this one attaches no private data.
        return ServiceRequest.builder()
                .requestType(RequestType.GET_STATUS.value())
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
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build()
        );
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .terminalConfiguration(terminalConfiguration(serviceResponse))
                .terminalId(serviceResponse.overallStatus().identification() != null ? serviceResponse.overallStatus().identification().identification() : null)
                .build();
    }

    /**
     * Reads every field from overallStatus(), which is dereferenced without a check and so must be
     * non-null whenever this runs; the builder is filled step by step and built once at the end.
     */
    private TerminalConfiguration terminalConfiguration(ServiceResponse serviceResponse) {
        final TerminalConfiguration.TerminalConfigurationBuilder terminalConfigurationBuilder = TerminalConfiguration.builder();
        // Hardware and serial number are set only when an identification block is present;
        // otherwise they stay unset on the built configuration.
        if (serviceResponse.overallStatus().identification() != null) {
            terminalConfigurationBuilder
                    .hardware(serviceResponse.overallStatus().identification().hardware())
                    .serialNumber(serviceResponse.overallStatus().identification().serialNumber());
        }
        // A null or empty reader list leaves all three reader states unset.
        if (serviceResponse.overallStatus().readerStatusList() != null
                && serviceResponse.overallStatus().readerStatusList().size() != 0) {
            for (ReaderStatus readerStatus : serviceResponse.overallStatus().readerStatusList()) {
                // Reader names are lower-cased before matching, so "ICC" and "icc" both reach the
                // icc case. Any other name matches no case and is ignored, since there is no
                // default. A name repeated in the list calls the same setter again.
                switch (readerStatus.getReader().toLowerCase()) {
                    case "icc":
                        // The core ReaderStatus is written out in full because the transfer-object
                        // ReaderStatus is imported under the same simple name; findByValue maps
                        // the raw reader value onto the core type.
                        terminalConfigurationBuilder.iccReaderStatus(
                                eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(
                                        readerStatus.getValue()));
                        break;
                    case "magstripe":
                        terminalConfigurationBuilder.magstripeReaderStatus(
                                eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(
                                        readerStatus.getValue()));
                        break;
                    case "ctls":
                        terminalConfigurationBuilder.ctlsReaderStatus(
                                eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(
                                        readerStatus.getValue()));
                        break;
                }
            }
        }
        // PrinterStatusType.findByValue yields an Optional, so a printer status it cannot match
        // becomes null instead of failing.
        return terminalConfigurationBuilder
                .configurationName(serviceResponse.overallStatus().configurationName())
                .configurationVersion(serviceResponse.overallStatus().configurationVersion())
                .terminalState(serviceResponse.overallStatus().terminalState())
                .terminalAction(serviceResponse.overallStatus().terminalAction())
                .localPrinterStatus(PrinterStatusType.findByValue(serviceResponse.overallStatus().localPrinterStatus()).orElse(null))
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build()
        );
        // The failure Result carries only the state, with no terminal configuration or terminal
        // id, even though the log entry is still marked COMPLETED.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    public static class Builder extends AbstractAdministrationFlowBuilder<StatusStateMachine, Builder, ServiceResponse> {

        @Override
        protected StatusStateMachine createConstruction() {
            return new StatusStateMachine();
        }
    }
}
