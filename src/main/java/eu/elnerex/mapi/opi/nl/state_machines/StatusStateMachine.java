/*
 * Sends a GET_STATUS service request and turns the reply into an administration Result. If the
 * caller turned it on through the Builder, the request also asks for the list of open
 * pre-authorisations. On success, the Result carries the result state, the terminal ID and a
 * TerminalConfiguration. That configuration is built from the identification, the per-reader
 * statuses and the configuration, state and printer fields of the overall status. Any
 * pre-authorisation records are mapped to OpenPreAuthorisation entries. On failure, only the state
 * is returned. Both paths write the same COMPLETED terminal-action log entry.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ReaderStatus;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import org.apache.commons.lang3.ObjectUtils;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class StatusStateMachine extends AbstractOpiNlStateMachine<StatusStateMachine, ServiceResponse> {

    /**
     * False unless set through Builder.requestListOfOpenPreAuthorisations. It is read once, when
     * the request is built.
     */
    private boolean requestListOfOpenPreAuthorisations;

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context){

        // The flag is only ever set to true here and never cleared. A posData that already holds
        // true keeps it even when this machine's flag is false.
        if (requestListOfOpenPreAuthorisations)
        {
            context.posData().requestListOfOpenPreAuthorisations(true);
        }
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

        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // The success path dereferences overallStatus without a check, so it needs the response to
        // carry one. The terminal ID is null when no identification is present.
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .terminalConfiguration(terminalConfiguration(serviceResponse))
                .withOpenPreAuthorisations(openPreAuthorisations(serviceResponse))
                .terminalId( serviceResponse.overallStatus().identification() != null ? serviceResponse.overallStatus().identification().identification() : null )
                .build();
    }

    /**
     * ObjectUtils.isEmpty treats both null and an empty collection as empty. So a missing
     * administration block or an empty record list each return an empty list rather than null.
     */
    private List<OpenPreAuthorisation> openPreAuthorisations(ServiceResponse serviceResponse)
    {
        if(!ObjectUtils.isEmpty(serviceResponse.preAuthorisationAdministration())
                && !ObjectUtils.isEmpty(serviceResponse.preAuthorisationAdministration().preAuthorisationRecords()))
        {
            return serviceResponse.preAuthorisationAdministration().preAuthorisationRecords().stream().map(
                    preAuthorisationRecord -> {
                        // Each record becomes one entry, in the same order, so two records give a
                        // list of two. The tracking token is built from the record's token item,
                        // and an absent pre-auth reference becomes null.
                        TrackingToken trackingToken = TrackingToken.builder()
                                .tokenPurpose(preAuthorisationRecord.privateData().tokenItem().tokenPurpose())
                                .token(preAuthorisationRecord.privateData().tokenItem().token())
                                .build();
                        return new OpenPreAuthorisation(trackingToken, preAuthorisationRecord.privateData().preAuthReferenceRequest().orElse(null));
                    }
            ).collect(Collectors.toList());
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * Fields whose source is missing are left unset on the builder. When there is no
     * identification, hardware and serial number stay unset.
     */
    private TerminalConfiguration terminalConfiguration(ServiceResponse serviceResponse)
    {
        TerminalConfiguration.TerminalConfigurationBuilder terminalConfigurationBuilder = TerminalConfiguration.builder();
        if(serviceResponse.overallStatus().identification() != null)
        {
            terminalConfigurationBuilder.hardware(serviceResponse.overallStatus().identification().hardware())
                    .serialNumber(serviceResponse.overallStatus().identification().serialNumber());
        }
        // A null or empty reader list skips the loop, leaving all three reader statuses unset.
        if(serviceResponse.overallStatus().readerStatusList() != null && serviceResponse.overallStatus().readerStatusList().size() != 0)
        {
            for(ReaderStatus readerStatus : serviceResponse.overallStatus().readerStatusList())
            {
                // Reader names are matched case-insensitively, so "ICC" and "icc" both land in the
                // first case. Names other than icc, magstripe and ctls are ignored. If the same
                // reader appears twice, the later entry overwrites the earlier one.
                switch (readerStatus.getReader().toLowerCase()) {
                    case "icc":
                        // Converts the transfer object's raw status value into the core
                        // ReaderStatus with findByValue. The core ReaderStatus is fully qualified
                        // because the transfer-object ReaderStatus shares its simple name.
                        terminalConfigurationBuilder.iccReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(readerStatus.getValue()));
                        break;
                    case "magstripe":
                        terminalConfigurationBuilder.magstripeReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(readerStatus.getValue()));
                        break;
                    case "ctls":
                        terminalConfigurationBuilder.ctlsReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(readerStatus.getValue()));
                        break;
                }
            }
        }

        // A local printer status that does not map to a known PrinterStatusType is left null.
        return terminalConfigurationBuilder.configurationName(serviceResponse.overallStatus().configurationName())
                .configurationVersion(serviceResponse.overallStatus().configurationVersion())
                .terminalState(serviceResponse.overallStatus().terminalState())
                .terminalAction(serviceResponse.overallStatus().terminalAction())
                .localPrinterStatus(PrinterStatusType.findByValue(serviceResponse.overallStatus().localPrinterStatus()).orElse(null))
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(final ServiceResponse serviceResponse) {

        // Logged exactly like the success path, including the COMPLETED status, so the result
        // value is the only difference in the log.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // A failure carries no terminal configuration, terminal ID or pre-authorisations, only the
        // state.
        return Result.builder()
            .initialiseAsAdministrationResult()
            .withState(serviceResponse.overallResultType().value())
            .build();
    }

    public static class Builder extends AbstractOpiNlStateMachine.AbstractAdministrationFlowBuilder<StatusStateMachine, Builder, ServiceResponse>  {

        @Override
        protected StatusStateMachine createConstruction() {
            return new StatusStateMachine();
        }

        /**
         * Writes straight into the machine held by the base builder, so it must be called on the
         * builder before the machine is built and run.
         */
        public Builder requestListOfOpenPreAuthorisations(boolean requestListOfOpenPreAuthorisations)
        {
            construction.requestListOfOpenPreAuthorisations = requestListOfOpenPreAuthorisations;
            return this;
        }
    }




}
