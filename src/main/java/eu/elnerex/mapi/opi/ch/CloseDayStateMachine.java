/*
 * Runs the end-of-day closing flow through the shared OPI state machine base. It sends a
 * ServiceRequest with the workstation id, private data and POS data whose shift number is set to
 * "0", and parses the reply as a ServiceResponse. No signature or identification is ever
 * requested. After the base journal-printer handling, a journal receipt is printed. Both success
 * and failure become an administration Result keyed by the overall result value, each logged once
 * as a completed action.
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

public class CloseDayStateMachine
    extends AbstractOpiNlStateMachine<CloseDayStateMachine, ServiceResponse> {

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    return ServiceRequest.builder()
        .requestType(RequestType.CLOSE_DAY.value())
        .workstationId(context.workstationId())
        .posData(context.posData().shiftNumber(String.valueOf(0)))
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
    super.handleProcessingJournalPrinter();
    // Runs after the base handling, so the journal receipt follows whatever the base step did.
    handlePrintJournalReceipt();
  }

  @Override
  protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type("close day")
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
   * Failure is handled exactly like success: the same log entry with COMPLETED status and the same
   * Result shape. Only the state value shows the outcome.
   */
  @Override
  protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type("close day")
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

  public static class Builder
      extends AbstractAdministrationFlowBuilder<CloseDayStateMachine, Builder, ServiceResponse> {

    @Override
    protected CloseDayStateMachine createConstruction() {
      return new CloseDayStateMachine();
    }
  }
}
