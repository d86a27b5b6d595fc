/*
 * Shared base for abort flows that sends an ABORT_REQUEST carrying only the request type,
 * workstation id and POS data. It never asks for signatures or identification, and it maps any
 * response to an administration result whose state is the response's overall result, using the
 * same path for success and failure. Subclasses override the request and the mappings.
 */
package eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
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

public abstract class AbortStateMachine extends AbstractOpiNlStateMachine<AbortStateMachine, CardServiceResponse>  {

  /**
   * Defaults to false. Subclass builders set it, and the shown subclasses read it when building
   * the request and when logging.
   */
  protected boolean silentAbort = false;

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    return CardServiceRequest.builder()
    																	.requestType(RequestType.ABORT_REQUEST.value())
    																	.workstationId(context().workstationId())
                                      .posData(context.posData())
    																	.build();
  }

	@Override
  protected Class<CardServiceResponse> getServiceResponseClass() {
    return CardServiceResponse.class;
  }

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

  /**
   * Logs a completed "abort" terminal action. If the context has no terminal, the OPI_NL terminal
   * type is used as the protocol.
   */
  @Override
  protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
    ElkLogger.instance().log(
        LogRequest.builder().terminal_action_type("abort")
                             .protocol((context().terminal() != null ? context().terminal().terminalType()
                                                                     : ExternalTerminal.TerminalType.OPI_NL).toString()
                              )
                             .terminal_action_result(serviceResponse.overallResultType().value())
                             .terminal_action_status(LogStatus.COMPLETED)
                             .type(LogType.TERMINAL_ACTION)
                             .build());

    return Result.builder()
                 .initialiseAsAdministrationResult()
                 .withState(serviceResponse.overallResultType().value())
                 .build();
  }

  @Override
  protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
    return convertServiceResponseToSuccessResult(serviceResponse);
  }

}
