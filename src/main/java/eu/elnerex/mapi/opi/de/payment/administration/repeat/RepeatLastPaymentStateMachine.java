/*
 * Runs one repeat-last-message exchange as a chain of states. repeatLastPayment registers for OPI
 * callbacks and connects, connected sends the card service request, and each message given to
 * received is sorted by handleMessageReceived. Device requests loop through
 * DEVICE_REQUEST_RECEIVED, an output state and SEND_DEVICE_RESPONSE, while the card service
 * response leads through receipt printing to FINALISING. Parse failures, unexpected messages,
 * timeouts and connection failures are stored in error and also end in FINALISING, which chooses
 * the success, failure or error report, then disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.repeat;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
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
import eu.elnerex.mapi.opi.de.payment.CardServiceResponse;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import org.apache.commons.lang3.ObjectUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the terminal to repeat its answer to the last payment (RepeatLastMessage card service
 * request). When the terminal can, the delegate gets a successful administration result holding
 * the repeated payment as a PaymentResult with the original request id and the original outcome;
 * otherwise REPEAT_LAST_PAYMENT_FAILED. Display and printer device requests on the way are
 * answered like in the other administration machines.
 */
public class RepeatLastPaymentStateMachine
        extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void>
        implements Channel0Client.Delegate {

    /**
     * Set in requestRepeatLastPayment just before it is serialised and sent.
     */
    private CardServiceRequest request;
    /**
     * Set from the card service response; it stays null when parsing fails, and error is set in
     * that case.
     */
    private CardServiceResponse cardServiceResponse;
    /**
     * Both receipt lists start empty, so printReceipts can test isEmpty without a null check;
     * printer device requests fill them, and non-empty receipts in the card service response
     * replace them.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    private List<String> customerReceipt = new ArrayList<>();

    public RepeatLastPaymentStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal) {
        super(xmlSerializer, opiService, terminal);
    }

    public void repeatLastPayment(TerminalDelegate delegate) {
        MPALogging.log("Repeat last payment started");
        // The delegate must be set before the first state runs, since every report goes to it;
        // addDelegate makes this object receive connected, received and the failure callbacks.
        this.delegate = delegate;
        opiService.addDelegate(this);
        moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);
        switch (state) {
            // The outcome of connect arrives later through connected, connectionFailed or
            // connectionLost.
            case CONNECT_TO_TERMINAL -> opiService.connect();
            case REQUEST_REPEAT_LAST_PAYMENT -> requestRepeatLastPayment();
            case DEVICE_REQUEST_RECEIVED -> handleDeviceRequest();
            case DISPLAY_OUTPUT -> displayOutput();
            case PRINTER_OUT -> printerOut();
            case PRINTER_RECEIPT_OUT -> printerReceiptOut();
            case SEND_DEVICE_RESPONSE -> sendDeviceResponse();
            case CARD_SERVICE_RESPONSE_RECEIVED -> printReceipts();
            case FINALISING -> finalising();
            case COMMUNICATE_ERROR_STATE -> communicateErrorState();
            default -> {
            }
        }
    }

    private void requestRepeatLastPayment() {
        request = CardServiceRequest.repeatLastMessage(workstationId, SocketMode.SINGLE, terminal);
        sendXmlMessageToTerminal(toXml(request));
    }

    /**
     * deviceRequest is null when fromXml could not parse the message. Because output has a single
     * device target, at most one of these tests matches. Input requests and dispenser output match
     * none, since isOutputTo rejects the Input type, and they end with an unknown-message error.
     */
    private void handleDeviceRequest() {
        if (deviceRequest == null) {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(OpiStateMachine.State.FINALISING);
        } else if (deviceRequest.isDisplayOut()) {
            moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
        } else if (deviceRequest.isPrinterOut()) {
            moveTo(OpiStateMachine.State.PRINTER_OUT);
        } else if (deviceRequest.isPrinterReceiptOutput()) {
            moveTo(OpiStateMachine.State.PRINTER_RECEIPT_OUT);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(OpiStateMachine.State.FINALISING);
        }
    }

    /**
     * Keeps an earlier merchant receipt when this output has no lines, instead of replacing it
     * with an empty or null list.
     */
    private void printerOut() {
        if (deviceRequest.output() != null && ObjectUtils.isNotEmpty(deviceRequest.output().textLines())) {
            merchantReceipt = deviceRequest.output().textLines();
        }
        moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    /**
     * Same rule as printerOut, applied to the customer receipt.
     */
    private void printerReceiptOut() {
        if (deviceRequest.output() != null && ObjectUtils.isNotEmpty(deviceRequest.output().textLines())) {
            customerReceipt = deviceRequest.output().textLines();
        }
        moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    /**
     * Answers the current deviceRequest; the terminal's next message comes back through received.
     */
    private void sendDeviceResponse() {
        sendXmlMessageToTerminal(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
    }

    /**
     * Runs after every card service response, parsed or not, so receipts gathered from device
     * requests are still passed on when parsing failed. Each receipt is built before scheduling,
     * and the lambda reads the delegate field only when it runs on the main loop.
     */
    private void printReceipts() {
        if (!merchantReceipt.isEmpty()) {
            PaymentReceipt paymentReceipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(paymentReceipt));
        }
        if (!customerReceipt.isEmpty()) {
            PaymentReceipt paymentReceipt = PaymentReceipt.builder().plainTextLines(customerReceipt).build();
            androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(paymentReceipt));
        }
        moveTo(OpiStateMachine.State.FINALISING);
    }

    /**
     * Success needs the terminal to confirm the repetition and to name the repeated request.
     */
    private void finalising() {
        // With error null, this branch reads cardServiceResponse, which handleMessageReceived sets
        // before CARD_SERVICE_RESPONSE_RECEIVED; a failed parse sets error and leads to the first
        // branch instead.
        if (error != null) {
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        } else {
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type("repeat last payment")
                    .protocol(terminal.terminalType().toString())
                    .terminal_action_result(cardServiceResponse.overallResult().toString())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION)
                    .build());
            // Copied to a final local so that the lambda below captures this exact response.
            final CardServiceResponse response = cardServiceResponse;
            // Example: a response with OverallResult Success but no OriginalHeader, or one whose
            // result maps to UNKNOWN, takes the failure branch.
            if (ResultState.SUCCESS.equals(response.overallResult()) && response.originalHeader() != null) {
                final PaymentAdministrationResult<PaymentResult> result = PaymentAdministrationResult.success(PaymentResult.repeated(response));
                successCallback(result);
            } else {
                // The failure path reports twice: first the failure result through
                // onPaymentAdministrationError, then onError with REPEAT_LAST_PAYMENT_FAILED
                // wrapping the same result.
                androidMainLoopSchedulerInstance.execute(() -> {
                    PaymentAdministrationResult<PaymentResult> result = PaymentAdministrationResult.failure(response);
                    delegate.onPaymentAdministrationError(result);
                    delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.REPEAT_LAST_PAYMENT_FAILED, result));
                });
            }
        }
        // Runs after either branch, so however the exchange ends, the connection is closed and
        // this machine is removed from the OPI delegates.
        opiService.disconnect();
        opiService.removeDelegate(this);
    }

    private void communicateErrorState() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last payment")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The error is copied before scheduling, so a later change to error does not alter what
        // the delegate receives; onError is called twice, once with the bare MAPIError and once
        // wrapped in an Error.
        final MAPIError reported = error;
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(reported);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(reported));
        });
    }

    @Override
    protected void handleMessageReceived() {
        // A card service response always moves to CARD_SERVICE_RESPONSE_RECEIVED, even when
        // parsing fails, so printReceipts still runs.
        if (isCardServiceResponse(response)) {
            cardServiceResponse = fromXml(response, CardServiceResponse.class);
            if (cardServiceResponse == null) {
                error = MAPIError.CARD_SERVICE_RESPONSE_DESERIALIZATION_FAILED;
            } else {
                if (ObjectUtils.isNotEmpty(cardServiceResponse.customerReceipt())) {
                    customerReceipt = cardServiceResponse.customerReceipt();
                }
                if (ObjectUtils.isNotEmpty(cardServiceResponse.merchantReceipt())) {
                    merchantReceipt = cardServiceResponse.merchantReceipt();
                }
            }
            moveTo(OpiStateMachine.State.CARD_SERVICE_RESPONSE_RECEIVED);
        } else if (isDeviceRequest(response)) {
            // A failed parse leaves deviceRequest null, and handleDeviceRequest turns that into an
            // error.
            deviceRequest = fromXml(response, DeviceRequest.class);
            moveTo(OpiStateMachine.State.DEVICE_REQUEST_RECEIVED);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(OpiStateMachine.State.FINALISING);
        }
    }

    @Override
    public void received(String message) {
        // The message is stored before the countdown, so whatever the latch releases finds it in
        // response.
        this.response = message;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(OpiStateMachine.State.FINALISING);
    }

    @Override
    public void connectionLost() {
        // After a t2 timeout, a lost connection keeps RESPONSE_TIMEOUT as the reported error and
        // does not move to FINALISING a second time.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.FINALISING);
        }
    }

    @Override
    public void t2Timeout() {
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(OpiStateMachine.State.FINALISING);
    }

    @Override
    public void connected() {
        // The repeat request is sent only once the connection is up.
        moveTo(OpiStateMachine.State.REQUEST_REPEAT_LAST_PAYMENT);
    }
}
