/*
 * Runs an online-agent terminal call that can show a window, tunnel a command to a card slot and
 * pass a flexo payload. Builder.onlineAgentRequest stores the caller's request. getServiceRequest
 * then copies its display, tunnel, application id and flexo parts into the private-data builder
 * and the ServiceRequest. When the reply comes back, the success or failure conversion logs it and
 * maps the response's window and tunnel private data back into a Result. Small Optional helpers
 * walk the nested response so that a missing link yields empty instead of failing.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.DisplayRequest;
import eu.elnerex.mapi.core.api.request.OnlineAgentRequest;
import eu.elnerex.mapi.core.api.request.TunnelRequest;
import eu.elnerex.mapi.core.api.response.CardSlotNo;
import eu.elnerex.mapi.core.api.response.CardStatus;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData.PrivateDataBuilder;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.BottomLineButton;
import eu.elnerex.mapi.opi.nl.transfer_objects.Button;
import eu.elnerex.mapi.opi.nl.transfer_objects.ButtonPressed;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tunnel;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;
import eu.elnerex.mapi.opi.nl.transfer_objects.WindowResponse;

import static org.apache.commons.lang3.ObjectUtils.isEmpty;
import static org.apache.commons.lang3.ObjectUtils.isNotEmpty;
import static java.util.Optional.ofNullable;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class OnlineAgentStateMachine extends AbstractOpiNlStateMachine<OnlineAgentStateMachine, ServiceResponse> {

  /**
   * Set only through Builder.onlineAgentRequest. It may be null, and then the request uses the
   * default application id and adds no window, tunnel or flexo data.
   */
  private OnlineAgentRequest onlineAgentRequest;

  @Override
  protected AbstractServiceRequest getServiceRequest(
      OpiNlStateMachineContext context) {
    var applicationID = "OnlineAgent";
    // The builder comes from context() and not from the context parameter. Window and tunnel
    // values are added to it, and its build() output becomes the request's private data.
    final PrivateDataBuilder privateDataBuilder = context().privateData();
    if (isNotEmpty(onlineAgentRequest)) {
      if (isNotEmpty(onlineAgentRequest.displayRequest())) {
        final DisplayRequest displayRequest = onlineAgentRequest.displayRequest();
        // Empty or null button lists and an empty bottom-line button are sent as null instead of
        // as empty values. Each button string is wrapped through the Button constructor, and the
        // window is always sent as a single-element list.
        privateDataBuilder.window(List.of(Window.builder()
            .targetWindow(displayRequest.name())
            .delayedResponse(displayRequest.delayedResponse())
            .timeout(displayRequest.timeout())
            .screenBeep(displayRequest.screenBeep())
            .displayLines(displayRequest.displayLines())
            .buttons(isEmpty(displayRequest.buttons()) ?
              null :
                displayRequest.buttons().stream().map(Button::new).collect(Collectors.toList()))
            .bottomLineButton(
                isEmpty(displayRequest.bottomLineButton()) ?
                null :
                new BottomLineButton(displayRequest.bottomLineButton()))
            .eReceiptUrl(displayRequest.eReceiptUrl())
            .build()));
      }
      // Each present part of the request is added on its own, so a request may carry a window, a
      // tunnel, both or neither.
      if (isNotEmpty(onlineAgentRequest.tunnelRequest())) {
        final TunnelRequest tunnelRequest = onlineAgentRequest.tunnelRequest();
        privateDataBuilder.tunnel(Tunnel.builder()
          .cardSlotNo(tunnelRequest.cardSlotNo().value())
          .command(tunnelRequest.command())
          .build());
      }
      // isNotEmpty rejects both null and "", so for example an id of "" keeps "OnlineAgent" while
      // "Custom" replaces it.
      if (isNotEmpty(onlineAgentRequest.applicationId())) {
        applicationID = onlineAgentRequest.applicationId();
      }
    }
    // The flexo payload is passed through unchanged when a request exists, and it is null
    // otherwise.
    return ServiceRequest.builder()
            .requestType(RequestType.ONLINE_AGENT.toString())
            .workstationId(context.workstationId())
            .applicationID(applicationID)
            .privateData(privateDataBuilder.build())
            .flexo(isNotEmpty(onlineAgentRequest) ? onlineAgentRequest.flexoRequest() : null)
            .build();
  }

  @Override
  protected Class<ServiceResponse> getServiceResponseClass() {
    return ServiceResponse.class;
  }

  @Override
  protected boolean requestCustomerSignature(
      ServiceResponse serviceResponse) {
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

  @Override
  protected Result convertServiceResponseToSuccessResult(
      ServiceResponse serviceResponse) {
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type("OnlineAgent")
        .protocol(context().terminal().terminalType().toString())
        .terminal_action_result(serviceResponse.overallResultType().value())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build());
    // The success result carries the display, flexo and tunnel data. Either helper may return null
    // when the response lacks the matching private data.
    return Result.builder()
        .initialiseAsAdministrationResult()
        .withDisplayResponse(getDisplayResponse(serviceResponse))
        .withFlexoResponse(serviceResponse.flexo())
        .withTunnel(getTunnelResponse(serviceResponse))
        .withState(serviceResponse.overallResultType().value())
        .build();
  }

  @Override
  protected Result convertServiceResponseToFailureResult(
      ServiceResponse serviceResponse) {
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type("OnlineAgent")
        .protocol(context().terminal().terminalType().toString())
        .terminal_action_result(serviceResponse.overallResultType().value())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build());
    // The failure result keeps the tunnel outcome but drops the display and flexo data, so callers
    // see only the state and the card-slot reply.
    return Result.builder()
        .initialiseAsAdministrationResult()
        .withState(serviceResponse.overallResultType().value())
        .withTunnel(getTunnelResponse(serviceResponse))
        .build();
  }

  /**
   * Returns null unless the response has private data with a window response. Callers therefore
   * must handle a missing display result.
   */
  private DisplayResponse getDisplayResponse(ServiceResponse serviceResponse) {
    DisplayResponse displayResponse = null;
    if (serviceResponse.privateData() != null
      && serviceResponse.privateData().windowResponse() != null) {
      // The pressed-button name prefers the regular button and falls back to the bottom-line
      // button. For example, if buttonPressed is null and bottomLineButtonPressed is named
      // "Cancel", the name is "Cancel". A missing window result is passed to ResultState.from as
      // "Unknown".
      displayResponse = DisplayResponse.builder()
          .nameOfPressedButton(nameOfButtonPressed(serviceResponse)
              .or(() -> nameOfBottomLineButtonPressed(serviceResponse))
              .orElse(null))
          .name(nameOfWindow(serviceResponse)
              .orElse(null))
          .result(ResultState.from(windowResult(serviceResponse)
          .orElse("Unknown")))
          .build();
    }
    return displayResponse;
  }

  /**
   * Returns null unless both the private data and its tunnel are present. The raw card slot number
   * and card status are turned into enums through their findByValue lookups.
   */
  private TunnelResponse getTunnelResponse(ServiceResponse serviceResponse) {
    TunnelResponse tunnelResponse = null;
    if (isNotEmpty(serviceResponse.privateData()) &&
        isNotEmpty(serviceResponse.privateData().tunnel())) {
        tunnelResponse = TunnelResponse.builder()
          .cardSlotNo(CardSlotNo.findByValue(
            serviceResponse.privateData().tunnel().cardSlotNo()
          ))
          .response(serviceResponse.privateData().tunnel().response())
          .cardStatus(CardStatus.findByValue(
            serviceResponse.privateData().tunnel().cardStatus()
          ))
          .build();
    }
    return tunnelResponse;
  }

  /**
   * The four helpers below follow the same chain. Each yields an empty Optional as soon as any
   * link in the response is null.
   */
  private Optional<String> nameOfWindow(ServiceResponse serviceResponse) {
    return ofNullable(serviceResponse)
        .map(ServiceResponse::privateData)
        .map(PrivateData::windowResponse)
        .map(WindowResponse::name);
  }

  private Optional<String> nameOfButtonPressed(ServiceResponse serviceResponse) {
    return ofNullable(serviceResponse)
        .map(ServiceResponse::privateData)
        .map(PrivateData::windowResponse)
        .map(WindowResponse::buttonPressed)
        .map(ButtonPressed::name);
  }

  private Optional<String> nameOfBottomLineButtonPressed(ServiceResponse serviceResponse) {
    return ofNullable(serviceResponse)
        .map(ServiceResponse::privateData)
        .map(PrivateData::windowResponse)
        .map(WindowResponse::bottomLineButtonPressed)
        .map(ButtonPressed::name);
  }

  private Optional<String> windowResult(ServiceResponse serviceResponse) {
    return ofNullable(serviceResponse)
        .map(ServiceResponse::privateData)
        .map(PrivateData::windowResponse)
        .map(WindowResponse::result);
  }

  public static class Builder extends AbstractAdministrationFlowBuilder<OnlineAgentStateMachine, Builder, ServiceResponse> {

    @Override
    protected OnlineAgentStateMachine createConstruction() {
      return new OnlineAgentStateMachine();
    }

    /**
     * Writes straight onto the instance being built. It has to be called before the machine runs
     * for getServiceRequest to see the request.
     */
    public Builder onlineAgentRequest(final OnlineAgentRequest onlineAgentRequest) {
      construction.onlineAgentRequest = onlineAgentRequest;
      return this;
    }
  }
}
