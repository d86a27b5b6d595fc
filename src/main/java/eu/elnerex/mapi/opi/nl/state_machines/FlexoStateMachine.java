/*
 * Builds the request and result for a terminal administration call whose application id is fixed
 * to "Flexo". The base state machine's hooks are overridden here. getServiceRequest sends an
 * online-agent request that carries only the workstation id, and each signature and identification
 * check answers no. The success and failure conversions behave the same way: each logs the
 * terminal action and wraps the response's overall result in an administration result.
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

/**
 * Generic arguments bind this machine to the plain ServiceResponse type, so the base class parses
 * replies with the class returned by getServiceResponseClass.
 */
public class FlexoStateMachine extends AbstractOpiNlStateMachine<FlexoStateMachine, ServiceResponse> {

  @Override
  protected AbstractServiceRequest getServiceRequest(
      OpiNlStateMachineContext context) {
    // Unlike the online-agent machine, no private data or flexo payload is attached, so the
    // request holds only type, workstation and application id.
    return ServiceRequest.builder()
            .requestType(RequestType.ONLINE_AGENT.toString())
            .workstationId(context.workstationId())
            .applicationID("Flexo")
            .build();
  }

  @Override
  protected Class<ServiceResponse> getServiceResponseClass() {
    return ServiceResponse.class;
  }

  @Override
  protected boolean requestCustomerSignature(
      ServiceResponse serviceResponse) {
    // Returning false from all three checks means this flow never asks for a customer signature, a
    // merchant signature or customer identification.
    return false;
  }

  @Override
  protected boolean requestMerchantSignature(
      ServiceResponse serviceResponse) {
    return false;
  }

  @Override
  protected boolean requestCustomerIdentification(
      ServiceResponse serviceResponse) {
    return false;
  }

  /**
   * The log status is COMPLETED on both paths, so the outcome is found only in
   * terminal_action_result and in the result state.
   */
  @Override
  protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type("flexo")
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
  protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type("flexo")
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
   * The builder only creates the instance, because this machine has no request-specific fields to
   * set.
   */
  public static class Builder extends AbstractAdministrationFlowBuilder<FlexoStateMachine, Builder, ServiceResponse> {

    @Override
    protected FlexoStateMachine createConstruction() {
      return new FlexoStateMachine();
    }

  }
}
