/*
 * Sends an abort request to the terminal through the shared OPI state machine base, which calls
 * these hooks. The request is a CardServiceRequest carrying the workstation id and POS data, and
 * the reply is parsed as a CardServiceResponse. The hooks never ask for a customer signature,
 * merchant signature or identification. Success and failure replies both become the same
 * administration Result holding the overall result value, and each is logged once as a completed
 * terminal action.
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

public class AbortStateMachine
    extends AbstractOpiNlStateMachine<AbortStateMachine, CardServiceResponse> {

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
   * The empty body turns the base class's success-response hook into a no-op for aborts.
   */
  @Override
  protected void handleSuccessDeviceResponse() {

  }

  @Override
  protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
    // The status is always COMPLETED; the outcome is carried only in terminal_action_result.
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type("abort")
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

  @Override
  protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
    // A failed abort is logged and converted exactly like a successful one. Callers can tell the
    // two apart only by the state, which is the response's overall result value.
    return convertServiceResponseToSuccessResult(serviceResponse);
  }

  public static class Builder
      extends AbstractAdministrationFlowBuilder<AbortStateMachine, Builder, CardServiceResponse> {

    /**
     * The administration flow builder calls this to get a fresh machine for each build.
     */
    @Override
    protected AbortStateMachine createConstruction() {
      return new AbortStateMachine();
    }
  }
}
