/*
 * Runs the abort of an attended payment flow: it builds an ABORT_REQUEST card service request,
 * turns the terminal's response into an administration Result, and sends display output to the
 * delegate held in the context. Success and failure are both logged to ElkLogger as an "abort"
 * terminal action, with the terminal type as protocol and the response's overall result as the
 * action result. Only the failure result carries ABORT_ERROR, and only the success result carries
 * a requestId.
 */
package eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Abort for the attended (payment) flow. Display output goes to the flow's delegate.
 */
public class AttendedAbortStateMachine extends AbortStateMachine {

  /**
   * The request carries only the ABORT_REQUEST type, the workstation id and the POS data; no other
   * builder fields are set here.
   */
  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    return CardServiceRequest.builder()
                                                             .requestType(RequestType.ABORT_REQUEST.value())
                                                             .workstationId(context().workstationId())
                                                             .posData(context.posData())
                                                             .build();
  }

  /**
   * The action is logged as "abort"; the result also carries the response's requestId.
   */
  @Override
  protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {

    ElkLogger.instance().log(
        LogRequest.builder().terminal_action_type("abort")
                             .protocol(context().terminal().terminalType().toString())
                             .terminal_action_result(serviceResponse.overallResultType().value())
                             .terminal_action_status(LogStatus.COMPLETED)
                             .type(LogType.TERMINAL_ACTION)
                             .build());

    // withState stores the overall result's wire spelling, for example "Success" for SUCCESS.
    return Result.builder()
        .initialiseAsAdministrationResult()
        .withState(serviceResponse.overallResultType().value())
        .requestId(serviceResponse.requestId())
        .build();
  }

  /**
   * Failures are logged the same way but marked ABORT_ERROR, and unlike success they carry no
   * requestId.
   */
  @Override
  protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {

    ElkLogger.instance().log(
        LogRequest.builder().terminal_action_type("abort")
                             .protocol(context().terminal().terminalType().toString())
                             .terminal_action_result(serviceResponse.overallResultType().value())
                             .terminal_action_status(LogStatus.COMPLETED)
                             .type(LogType.TERMINAL_ACTION)
                             .build());

    // The state still holds whatever overall result the terminal sent, so callers can see the
    // terminal's own outcome beside the ABORT_ERROR code.
    return Result.builder()
            .initialiseAsAdministrationResult()
            .withState(serviceResponse.overallResultType().value())
            .error(MAPIError.ABORT_ERROR)
            .build();
  }

  /**
   * Customer display text is shown only when the device request has customer display output.
   */
  @Override
  protected void handleCustomerDisplay() {
    // Without customer display output in the device request, the delegate's customer display is
    // not called.
    if (context().deviceRequest().hasCustomerDisplayOutput()) {
      context().delegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
    }
  }

  /**
   * Structured text lines are sent first, then any cashier display text as a one-element list.
   * Both can be sent for the same device request.
   */
  @Override
	protected void handleDisplayCashier() {
		// output() is checked before textLines(), so textLines() is never called on a null Output;
		// isNotEmpty also skips an empty list.
		if (ObjectUtils.isNotEmpty(context().deviceRequest().output())
				&& ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
			// Each protocol TextLine is converted to the core TextLine type, and the whole list
			// goes to the delegate in one call.
			context().delegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream()
					.map(TextLine::toCoreTextLine)
			.collect(Collectors.toList()));
		}

		// An empty Optional means there is no cashier text, so showTerminalOutput is not called.
		Optional<String> output = processCashierDisplayOutputDeviceRequest();
		output.ifPresent(cashierDisplayText -> context().delegate()
				.showTerminalOutput(Collections.singletonList(cashierDisplayText)));
	}

	/**
	 * The builder's first type argument is AbortStateMachine, while createConstruction returns the
	 * attended subclass through a covariant override.
	 */
	public static class Builder extends AbstractAdministrationFlowBuilder<AbortStateMachine, Builder, CardServiceResponse> {

    @Override
    protected AttendedAbortStateMachine createConstruction() {
      return new AttendedAbortStateMachine();
    }

  }

}
