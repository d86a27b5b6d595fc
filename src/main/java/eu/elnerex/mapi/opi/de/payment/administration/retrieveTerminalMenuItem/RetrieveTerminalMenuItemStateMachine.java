/*
 * Drives one retrieval of a terminal menu item over OPI as a chain of states. menu() stores the
 * delegate and the path, registers with the OPI service and moves to CONNECT_TO_TERMINAL.
 * connected() then leads to START_MENU, which sends the ServiceRequest. Each message from the
 * terminal is stored by received() and sorted in handleMessageReceived. Device requests for input,
 * display or printing are answered with a DeviceResponse, and the ServiceResponse ends the
 * exchange through the success or failure state. Receipt lines and the pending input, command and
 * abort values are fields shared between the states and the delegate callbacks, and success,
 * failure and error all end in FINALISING.
 */
package eu.elnerex.mapi.opi.de.payment.administration.retrieveTerminalMenuItem;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.CardServiceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * State machine to handle retrieving a menu item from the terminal.
 */
public class RetrieveTerminalMenuItemStateMachine extends
	PaymentAdministrationStateMachine<TerminalDelegate, Void, Void>
	implements Channel0Client.Delegate {

    /**
     * Memory to hold merchant receipt lines.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    /**
     * Memory to hold customer receipt lines.
     */
    private List<String> customerReceipt = new ArrayList<>();
    /**
     * ServiceResponse, when received from OPI.
     */
    private ServiceResponse serviceResponse;
    /**
     * Abortion from the POS by using the DeviceRequest.
     */
    private boolean abort;
    /**
     * Command of the pending input request.
     */
    private String command;
    /**
     * Value of the input to return.
     */
    private String input;
    /**
     * Path to retrieve.
     */
    private String menuPath;
    /**
     * CardServiceRequest for the POS > Terminal communication.
     */
    private CardServiceRequest request;

    /**
     * New RetrieveTerminalMenuItemStateMachine.
     *
     * @param xmlSerializer Instance to turn OPI into xml and back.
     * @param opiService    Instance of OPI service.
     * @param terminal     Terminal instance.
     */
    public RetrieveTerminalMenuItemStateMachine(
	XmlSerializer xmlSerializer, OpiService opiService,
	ExternalTerminal terminal) {
	super(xmlSerializer, opiService, terminal);
    }

    /**
     * Entry point that must run before any state, because later states read delegate and menuPath.
     * Registering with the OPI service routes its connection and message events to this machine's
     * Channel0Client.Delegate methods.
     */
    public void menu(
	TerminalDelegate delegate, String menuPath) {
	MPALogging.log("Retrieve terminal menu item started");
	this.delegate = delegate;
	this.menuPath = menuPath;
	this.opiService.addDelegate(this);
	moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
    }

    /**
     * Runs the handler for the current state; any state not listed here does nothing.
     */
    @Override
    protected void runState() {
	MPALogging.log("Handling state: " +
	    this.state);
	switch (this.state) {
	    case CONNECT_TO_TERMINAL:
		connectToTerminal();
		break;
	    case START_MENU:
		startMenu();
		break;
	    case SERVICE_RESPONSE_RECEIVED:
		serviceResponseReceived();
		break;
	    case COMMUNICATE_SUCCESS_STATE:
		communicateSuccessState();
		break;
	    case SEND_DEVICE_RESPONSE:
		sendDeviceResponse();
		break;
	    case DISPLAY_OUTPUT:
		displayOutput();
		break;
	    case INPUT_COMMAND:
		inputCommand();
		break;
	    case COMMUNICATE_FAILURE_STATE:
		communicateFailureState();
		break;
	    case COMMUNICATE_ERROR_STATE:
		communicateErrorState();
		break;
	    case DEVICE_REQUEST_RECEIVED:
		deviceRequestReceived();
		break;
	    case PRINTER_OUT:
		printerOut();
		break;
	    case PRINTER_RECEIPT_OUT:
		printerReceiptOut();
		break;
	    case FINALISING:
		finalising();
		break;
	    default:
		break;
	}
    }

    /**
     * Disconnect the opi service and remove the delegate.
     */
    private void finalising() {
	// finalising() moves to no further state, so the machine stops after disconnecting and
	// unregistering.
	this.opiService.disconnect();
	this.opiService.removeDelegate(this);
    }

    /**
     * Logs the stored error's description as a completed terminal action. It then reports the
     * error to the delegate on the main loop scheduler, first as the MAPIError itself and then
     * wrapped in an Error result, in that order.
     */
    private void communicateErrorState() {
	ElkLogger.instance().log(LogRequest.builder()
	    .terminal_action_type("retrieve terminal menu item")
	    .protocol(this.terminal.terminalType().toString())
	    .terminal_action_result(this.error.description())
	    .terminal_action_status(LogStatus.COMPLETED)
	    .type(LogType.TERMINAL_ACTION)
	    .build());
	androidMainLoopSchedulerInstance.execute(() -> {
	    this.delegate.onError(this.error);
	    this.delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(this.error));
	});
	moveTo(OpiStateMachine.State.FINALISING);
    }

    /**
     * Reached when the overall result is not SUCCESS. The delegate gets GETTING_MENU_FAILED,
     * carrying the whole ServiceResponse as a failed administration result.
     */
    private void communicateFailureState() {
	androidMainLoopSchedulerInstance.execute(() -> {
	    PaymentAdministrationResult paymentAdministrationResult =
		PaymentAdministrationResult.failure(this.serviceResponse);
	    this.delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.GETTING_MENU_FAILED,
		paymentAdministrationResult
	    ));
	});
	moveTo(OpiStateMachine.State.FINALISING);
    }

    private void sendDeviceResponse() {
	// The reply is built from the last parsed deviceRequest plus whatever input, abort flag and
	// command the input step left in the fields.
	DeviceResponse deviceResponse = DeviceResponse.from(this.deviceRequest,
	    this.input,
	    this.abort,
	    this.command,
	    this.workstationId);
	// Input, command and abort are cleared once they are in the response, so a later device
	// request cannot resend them.
	this.input = null;
	this.command = null;
	this.abort = false;

	// No state change follows, so the machine waits for the terminal's next message, either
	// another device request or the final ServiceResponse.
	sendXmlMessageToTerminal(toXml(deviceResponse));
    }

    private void startMenu() {
	// The request carries the stored menuPath and single socket mode, and the terminal's answer
	// arrives through received().
	sendXmlMessageToTerminal(
	    toXml(ServiceRequest.retrieveTerminalMenuItem(this.workstationId,
		SocketMode.SINGLE,
		this.terminal,
		this.menuPath)));
    }

    /**
     * Parses the raw text that received() stored. Receipt lines in a ServiceResponse replace the
     * fields only when they are not empty, so lines gathered earlier from printer device requests
     * survive a response without receipts.
     */
    @Override
    protected void handleMessageReceived() {
	if (isServiceResponse(this.response)) {
	    this.serviceResponse = fromXml(this.response, ServiceResponse.class);

	    if (ObjectUtils.isNotEmpty(this.serviceResponse.customerReceipt())) {
		this.customerReceipt = this.serviceResponse.customerReceipt();
	    }

	    if (ObjectUtils.isNotEmpty(this.serviceResponse.merchantReceipt())) {
		this.merchantReceipt =
		    this.serviceResponse
			.merchantReceipt();
	    }

	    moveTo(OpiStateMachine.State.SERVICE_RESPONSE_RECEIVED);
	} else if (isDeviceRequest(this.response)) {
	    // The request is kept in a field because both deviceRequestReceived and sendDeviceResponse
	    // read it later.
	    this.deviceRequest = fromXml(this.response, DeviceRequest.class);
	    moveTo(OpiStateMachine.State.DEVICE_REQUEST_RECEIVED);
	} else {
	    // A message that is neither a ServiceResponse nor a DeviceRequest ends the exchange as an
	    // error.
	    this.error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
	    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
	}
    }

    private void deviceRequestReceived() {
	// The checks run in this order, so a request that reports more than one kind takes the first
	// match, starting with input. Any unmatched kind ends in the error state.
	if (this.deviceRequest.isInput()) {
	    moveTo(OpiStateMachine.State.INPUT_COMMAND);
	} else if (this.deviceRequest.isDisplayOut()) {
	    moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
	} else if (this.deviceRequest.isPrinterOut()) {
	    moveTo(OpiStateMachine.State.PRINTER_OUT);
	} else if (this.deviceRequest.isPrinterReceiptOutput()) {
	    moveTo(OpiStateMachine.State.PRINTER_RECEIPT_OUT);
	} else {
	    stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
	}
    }

    private void stopMachineWithError(MAPIError error) {
	this.error = error;
	moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    private void serviceResponseReceived() {
	ElkLogger.instance().log(LogRequest.builder()
	    .terminal_action_type("retrieve terminal menu item")
	    .protocol(this.terminal.terminalType().toString())
	    .terminal_action_result(this.serviceResponse.overallResult().toString())
	    .terminal_action_status(LogStatus.COMPLETED)
	    .type(LogType.TERMINAL_ACTION)
	    .build());

	// Receipts are handed to the delegate before the result is reported. An empty list means nothing
	// was collected, and that print call is skipped.
	if (!this.merchantReceipt.isEmpty()) {
	    PaymentReceipt paymentReceipt =
		PaymentReceipt.builder().plainTextLines(this.merchantReceipt).build();
	    androidMainLoopSchedulerInstance.execute(() -> this.delegate.printMerchantReceiptAndSignature(paymentReceipt));
	}

	if (!customerReceipt.isEmpty()) {
	    PaymentReceipt paymentReceipt =
		PaymentReceipt.builder().plainTextLines(this.customerReceipt).build();
	    androidMainLoopSchedulerInstance.execute(() -> this.delegate.printCustomerReceiptAndSignature(paymentReceipt));
	}

	// Only ResultState.SUCCESS counts as success, and every other overall result goes to the
	// failure state.
	moveTo(ResultState.SUCCESS.equals(this.serviceResponse.overallResult())
	    ? OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE
	    : OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
    }

    private void communicateSuccessState() {
	// The success result carries only the overall result, because the receipts were already handed
	// to the delegate in the previous state.
	successCallback(PaymentAdministrationResult.success(this.serviceResponse.overallResult()));
	moveTo(OpiStateMachine.State.FINALISING);
    }

    /**
     * Clears input and abort so that the reply reflects only this prompt. The machine then waits
     * until the delegate answers through the callback; both input() and abort() move to
     * SEND_DEVICE_RESPONSE.
     */
    private void inputCommand() {
	final List<String> lines = this.deviceRequest.output().textLines();
	// This local shadows the field. Only input() copies it into the field, so an aborted prompt
	// does not set a command.
	final String command = this.deviceRequest.input().command();

	this.input = null;
	this.abort = false;

	// If the prompt has no text lines or no command, the delegate is not asked and the device
	// response is sent without input.
	if (lines != null && !lines.isEmpty() && command != null && !command.isEmpty()) {
	    this.delegate.inputCommand(lines,
		command,
		this.deviceRequest.input().length(),
		new InputCommandCallback() {
		    @Override
		    public void input(String input) {
			RetrieveTerminalMenuItemStateMachine.this.input = input;
			RetrieveTerminalMenuItemStateMachine.this.command = command;
			moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
		    }

		    @Override
		    public void abort() {
			RetrieveTerminalMenuItemStateMachine.this.abort = true;
			moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
		    }
		});
	} else {
	    moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
	}
    }

    /**
     * Printer output replaces any earlier merchant receipt lines. They are printed only once the
     * ServiceResponse arrives, and the terminal gets a reply even when the output has no lines.
     */
    private void printerOut() {
	if (ObjectUtils.isNotEmpty(this.deviceRequest.output())) {
	    final List<String> lines = this.deviceRequest.output().textLines();
	    if (ObjectUtils.isNotEmpty(lines)) {
		this.merchantReceipt = lines;
	    }
	}
	moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    /**
     * Same as printerOut, but the lines are kept as the customer receipt.
     */
    private void printerReceiptOut() {
	if (ObjectUtils.isNotEmpty(this.deviceRequest.output())) {
	    final List<String> lines = this.deviceRequest.output().textLines();
	    if (ObjectUtils.isNotEmpty(lines)) {
		this.customerReceipt = lines;
	    }
	}
	moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    /**
     * Only stores the raw message and counts down the latch. Parsing and choosing the next state
     * happen in handleMessageReceived.
     */
    @Override
    public void received(String response) {
	this.response = response;
	latchCountdown();
    }

    @Override
    public void connectionFailed() {
	this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
	moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    /**
     * After t2Timeout has set RESPONSE_TIMEOUT, a following connection loss is ignored, so the
     * timeout stays the reported error and the error state is not entered twice.
     */
    @Override
    public void connectionLost() {
	if (!MAPIError.RESPONSE_TIMEOUT.equals(this.error)) {
	    this.error = MAPIError.TERMINAL_CONNECTION_LOST;
	    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
	}
    }

    @Override
    public void t2Timeout() {
	this.error = MAPIError.RESPONSE_TIMEOUT;
	moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    /**
     * Once connected, the machine sends the menu request.
     */
    @Override
    public void connected() {
	moveTo(OpiStateMachine.State.START_MENU);
    }
}
