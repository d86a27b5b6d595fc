/*
 * Abort flow that reports straight to the token service delegate instead of returning a Result. It
 * sends the same abort request as the unattended flow, silent or not, and display handling is the
 * same. Once the response is in, handleReturningResult logs it, builds a TokenResult, calls
 * onTokenSuccess or onError, and moves the machine to its stopping state. The nested Builder
 * extends the token flow builder.
 */
package eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.token.TokenResult;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

@Deprecated
public class UnattendedAbortStateMachineOld extends AbortStateMachine {

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    CardServiceRequest.CardServiceRequestBuilder<?, ?> cardServiceRequestBuilder = CardServiceRequest.builder()
                                                             .requestType(RequestType.ABORT_REQUEST.value())
                                                             .workstationId(context().workstationId())
                                                             .posData(context.posData());
    // A silent abort adds private data with silent set to "DoNotDisplay".
    if (silentAbort) {
      return cardServiceRequestBuilder.privateData(PrivateData.builder().silent("DoNotDisplay").build())
                                      .build();
    }
    return cardServiceRequestBuilder.build();
  }

  /**
   * Replaces the inherited result handling without calling super, so the convert methods inherited
   * from AbortStateMachine are not reached through this path.
   */
  @Override
  protected void handleReturningResult() {

    CardServiceResponse serviceResponse = context().serviceResponse();

    ElkLogger.instance().log(
        LogRequest.builder().terminal_action_type((silentAbort ? "silent " : "") + "abort")
                             .protocol(context().terminal().terminalType().toString())
                             .terminal_action_result(serviceResponse.overallResultType().value())
                             .terminal_action_status(LogStatus.COMPLETED)
                             .type(LogType.TERMINAL_ACTION)
                             .build());

    // The state is derived from the overall result string through ResultState.from, and the
    // response's request id is carried along.
    TokenResult tokenResult = TokenResult.builder()
                                         .state(ResultState.from(serviceResponse.overallResultType().value()))
                                         .requestId(serviceResponse.requestId())
                                         .build();

    // Only SUCCESS counts as success. Any other overall result goes to onError, wrapped as
    // ABORT_ERROR together with the same token result.
    if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
      context().tokenServiceDelegate().onTokenSuccess(tokenResult);
    } else {
      context().tokenServiceDelegate().onError(
          new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.ABORT_ERROR, tokenResult));
    }

    // Reached on both branches, so the machine always stops after reporting.
    nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);

  }

  @Override
  protected void handleCustomerDisplay() {
    // Forwards text only when the device request has customer display output.
    if (context().deviceRequest().hasCustomerDisplayOutput()) {
      context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
    }
  }

  @Override
	protected void handleDisplayCashier() {
		if (ObjectUtils.isNotEmpty(context().deviceRequest().output())
				&& ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
			context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream()
					.map(TextLine::toCoreTextLine)
			.collect(Collectors.toList()));
		}

		Optional<String> output = processCashierDisplayOutputDeviceRequest();
		output.ifPresent(cashierDisplayText -> context().tokenServiceDelegate()
				.showTerminalOutput(Collections.singletonList(cashierDisplayText)));
	}

	public static class Builder extends AbstractTokenFlowBuilder<AbortStateMachine, Builder, CardServiceResponse> {

    @Override
    protected UnattendedAbortStateMachineOld createConstruction() {
      return new UnattendedAbortStateMachineOld();
    }

    /**
     * Unboxes into the field, so passing null throws NullPointerException.
     */
    public Builder silentAbort(Boolean silentAbort) {
      construction.silentAbort = silentAbort;
      return this;
    }

  }

}
