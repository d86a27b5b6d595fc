/*
 * Runs one payment against an external terminal over OPI as a state machine. The start methods
 * store the payment, delegate and socket mode and move to CONNECT_TO_TERMINAL. Service callbacks
 * then feed events in: connected sends the card service request, and each payment-related message
 * is parsed into either a device request or the final card service response. Device requests are
 * handled by the input, dispenser, display and printer handlers, which reply with a device
 * response. The final response leads to optional signature capture, receipt hand-off, finalising
 * and a success or error report to the delegate through the main loop scheduler.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

import eu.elnerex.mapi.core.DeliveryBoxCallback;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.InputCommandCallback;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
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
import eu.elnerex.mapi.opi.de.payment.OpiOutputStateMachine;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static eu.elnerex.mapi.core.payment.PaymentResult.failure;
import static eu.elnerex.mapi.core.payment.PaymentResult.success;
import static eu.elnerex.mapi.core.payment.SocketMode.SINGLE;
import static eu.elnerex.mapi.opi.de.payment.OpiStateMachine.State.*;

/**
 * Acts as the Channel0Client delegate of the OPI service, so connection events and raw terminal
 * messages arrive here. The constructor registers it, and the outcome handlers and stopPayment
 * unregister it.
 */
public class PaymentStateMachine extends OpiOutputStateMachine<PaymentDelegate> implements Channel0Client.Delegate {


    /**
     * Time from the start of signature drawing until a still-missing signature ends the flow with
     * CUSTOMER_SIGNATURE_NOT_PROVIDED.
     */
    public static final long SIGNATURE_TIMEOUT_IN_MILLISECONDS = 60_000L;
    private CardServiceRequest request;
    private CardServiceResponse cardServiceResponse;
    private boolean usePreSelectedCard;
    private Payment payment;
    private CardCircuit cardCircuit;
    private SocketMode socketMode;
    /**
     * Receipt lists start empty and are replaced, never appended to. Printer device requests and
     * the receipts inside the card service response can each overwrite them, whichever arrives
     * later.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    private List<String> customerReceipt = new ArrayList<>();
    /**
     * Set only by the drawCustomerSignature callback. While it is null, receipts carry no
     * signature and askForCustomerSignature does not prompt.
     */
    private byte[] customerSignature;
    private Timer signatureTimer;
    private EReceiptRequest eReceiptRequest;
    /**
     * Static, so one flag is shared by every instance. The start methods set it and only
     * stopPayment clears it; while it is false, handleMessageReceived ignores incoming messages.
     */
    private static volatile boolean paymentActive;
    /**
     * abort, input and command form the pending answer to the current device request;
     * sendDeviceResponse serializes them and then resets them.
     */
    private boolean abort;
    private String input;
    private String command;

    public PaymentStateMachine(XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal externalTerminal) {
        super(xmlSerializer, opiService, externalTerminal);
        // Registering in the constructor means connected and received reach this instance before
        // any payment is started.
        opiService.addDelegate(this);
    }

    /**
     * The only path that sets usePreSelectedCard, which only the default sale branch of
     * requestPayment passes on. The socket mode is always SINGLE, and cardCircuit keeps whatever
     * value it already had.
     */
    public void directlyStartPayment(Payment payment, PaymentDelegate delegate) {
        MPALogging.log("Payment started directly: " + payment.toString());
        this.usePreSelectedCard = true;
        this.payment = payment;
        this.delegate = delegate;
        this.socketMode = SINGLE;
        paymentActive = true;
        moveTo(CONNECT_TO_TERMINAL);
    }

    /**
     * Delegates with a null card circuit, so a CARD_CIRCUIT payment started here builds its
     * request without a circuit.
     */
    public void startPayment(Payment payment, PaymentDelegate delegate) {
        // The overload below overwrites socketMode anyway, with the payment's mode or SINGLE. For
        // example, a payment whose socketMode() is null ends with socketMode set to SINGLE.
        if (this.socketMode == null && payment.socketMode() != null) {
            this.socketMode = payment.socketMode();
        }
        startPayment(payment, null, delegate, payment.socketMode() != null ? payment.socketMode() : SINGLE);
    }

    public void startPayment(Payment payment, CardCircuit cardCircuit, PaymentDelegate delegate, SocketMode socketMode) {
        MPALogging.log("Payment started: " + payment.toString());
        paymentActive = true;
        this.payment = payment;
        this.cardCircuit = cardCircuit;
        this.delegate = delegate;
        this.socketMode = socketMode;
        moveTo(CONNECT_TO_TERMINAL);
    }

    /**
     * External cancellation: it clears the shared flag, disconnects, unregisters, cancels any
     * pending signature timeout and calls latchCountdown.
     */
    public void stopPayment() {
        paymentActive = false;
        opiService.disconnect();
        opiService.removeDelegate(this);
        cancelSignatureTimer();
        latchCountdown();
    }

    /**
     * Dispatches the current state to its handler. Handlers that end without calling moveTo wait
     * for a callback instead: requestPayment waits for messages, and the input and dispenser paths
     * wait for the delegate. An unlisted state throws.
     */
    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);
        switch (state) {
            case CONNECT_TO_TERMINAL:
                connectToTerminal();
                break;
            case REQUEST_PAYMENT:
                requestPayment();
                break;
            case DEVICE_REQUEST_RECEIVED:
                deviceRequestReceived();
                break;
            case DISPLAY_OUTPUT:
                displayOutput();
                break;
            case INPUT_COMMAND:
                inputCommand();
                break;
            case DISPENSER:
                dispenser();
                break;
            case SEND_DEVICE_RESPONSE:
                sendDeviceResponse();
                break;
            case PRINTER_OUT:
                printerOut();
                break;
            case CARD_SERVICE_RESPONSE_RECEIVED:
                cardServiceResponseReceived();
                break;
            case DRAW_CUSTOMER_SIGNATURE:
                drawCustomerSignature();
                break;
            case ASK_FOR_CUSTOMER_SIGNATURE:
                askForCustomerSignature();
                break;
            case PRINT_RECEIPTS:
                printerReceipts();
                break;
            case PRINT_CUSTOMER_RECEIPT:
                printCustomerReceipts();
                break;
            case PRINT_E_RECEIPT:
                printEReceipt();
                break;
            case PRINT_MERCHANT_RECEIPT:
                printMerchantReceipt();
                break;
            case PRINTER_RECEIPT_OUT:
                printerReceiptOut();
                break;
            case FINALISING:
                finalizingPayment();
                break;
            // Only disconnects. finalizingPayment moves here first and then straight on to one of
            // the two outcome states.
            case DISCONNECT_FROM_TERMINAL:
                opiService.disconnect();
                break;
            case COMMUNICATE_PAYMENT_SUCCESS_STATE:
                communicatePaymentSuccessState();
                break;
            case COMMUNICATE_PAYMENT_ERROR_STATE:
                communicatePaymentErrorState();
                break;
            case COMMUNICATE_ERROR_STATE:
                communicateErrorState();
                break;
            default:
                throw new UnsupportedOperationException("Unsupported state: " + state);
        }
    }

    /**
     * The log result falls back to "UNKNOWN" when there is no response or no overall result. Only
     * an overall result equal to SUCCESS reports success; a missing response is reported as an
     * error.
     */
    private void finalizingPayment() {
        moveTo(DISCONNECT_FROM_TERMINAL);
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_result(cardServiceResponse != null && cardServiceResponse.overallResult() != null ? cardServiceResponse.overallResult().toString() : "UNKNOWN")
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());
        if (cardServiceResponse != null && ResultState.SUCCESS.equals(cardServiceResponse.overallResult())) {
            moveTo(COMMUNICATE_PAYMENT_SUCCESS_STATE);
        } else {
            moveTo(COMMUNICATE_PAYMENT_ERROR_STATE);
        }
    }

    /**
     * Reached only after error has been set; every path in this class sets it before moving here.
     * The delegate receives onError twice, once with the raw MAPIError and once wrapped in an
     * Error. After that the machine unregisters, stops the signature timer and calls
     * latchCountdown.
     */
    private void communicateErrorState() {
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type(payment.type().toString())
                .protocol(terminal.terminalType().toString())
                .transaction_result(error.description())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());
        opiService.disconnect();
        MPALogging.log("OpiService disconnected");
        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });
        opiService.removeDelegate(this);
        cancelSignatureTimer();
        latchCountdown();
    }

    /**
     * With no card service response the delegate hears nothing and the machine only unregisters.
     * Otherwise onPaymentError and an onError wrapping PAYMENT_ERROR both receive the same failure
     * result.
     */
    private void communicatePaymentErrorState() {
        if (cardServiceResponse != null) {
            androidMainLoopSchedulerInstance.execute(() -> {
                PaymentResult paymentResult = failure(cardServiceResponse);
                if (delegate instanceof PaymentDelegate) {
                    delegate.onPaymentError(paymentResult);
                }
                delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PAYMENT_ERROR, paymentResult));
            });
        }
        opiService.removeDelegate(this);
    }

    private void communicatePaymentSuccessState() {
        // Reached only from finalizingPayment when the overall result is SUCCESS, so
        // cardServiceResponse is non-null here.
        androidMainLoopSchedulerInstance.execute(() -> delegate.onPaymentSuccess(success(cardServiceResponse)));
        opiService.removeDelegate(this);
    }

    /**
     * Hands the merchant lines and any captured signature to the delegate without moving on;
     * printerReceipts already chose the next states.
     */
    private void printMerchantReceipt() {
        PaymentReceipt paymentReceipt = PaymentReceipt.builder().plainTextLines(merchantReceipt).signature(customerSignature).build();
        androidMainLoopSchedulerInstance.execute(() -> delegate.printMerchantReceiptAndSignature(paymentReceipt));
    }

    private void printCustomerReceipts() {
        androidMainLoopSchedulerInstance.execute(() -> delegate.printCustomerReceiptAndSignature(PaymentReceipt.builder().plainTextLines(customerReceipt).signature(customerSignature).build()));
    }

    private void printEReceipt() {
        androidMainLoopSchedulerInstance.execute(() -> delegate.eReceipt(eReceiptRequest));
    }

    /**
     * Each non-empty receipt kind moves to its print state, and ASK_FOR_CUSTOMER_SIGNATURE always
     * follows. For example, merchant lines present, customer lines empty and no QR URL gives
     * PRINT_MERCHANT_RECEIPT, then ASK_FOR_CUSTOMER_SIGNATURE.
     */
    private void printerReceipts() {
        if (merchantReceipt != null && !merchantReceipt.isEmpty()) {
            moveTo(PRINT_MERCHANT_RECEIPT);
        }
        if (customerReceipt != null && !customerReceipt.isEmpty()) {
            moveTo(PRINT_CUSTOMER_RECEIPT);
        }
        if (eReceiptRequest != null && StringUtils.isNotEmpty(eReceiptRequest.url())) {
            moveTo(PRINT_E_RECEIPT);
        }
        moveTo(ASK_FOR_CUSTOMER_SIGNATURE);
    }

    private void askForCustomerSignature() {
        // cardServiceResponse is set here, since this state follows
        // CARD_SERVICE_RESPONSE_RECEIVED. When the authentication was "Signature" and a signature
        // was captured, FINALISING waits for the delegate's signatureAsked callback; otherwise it
        // follows at once.
        if ("Signature".equals(cardServiceResponse.cardHolderAuthentication()) && customerSignature != null) {
            androidMainLoopSchedulerInstance.execute(() -> delegate.askCustomerSignature(new SignatureDelegate.SignatureAsked() {
                @Override
                public void signatureAsked() {
                    moveTo(FINALISING);
                }
            }));
        } else {
            moveTo(FINALISING);
        }
    }

    private void drawCustomerSignature() {
        // The signature callback stores the bytes before moving to PRINT_RECEIPTS, so the receipt
        // builders pick them up. It also cancels the timeout so the error path cannot fire later.
        androidMainLoopSchedulerInstance.execute(() -> delegate.drawCustomerSignature(signature -> {
            customerSignature = signature;
            cancelSignatureTimer();
            moveTo(PRINT_RECEIPTS);
        }));

        // This timer is cancelled when a signature arrives, when it has run or when the flow ends
        // in an error. If a signature arrives first, the check inside run finds it set and does
        // nothing. Each call starts a new Timer thread.
        Timer timer = new Timer();
        signatureTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Cancelling inside run ends the timer thread after its single task.
                timer.cancel();
                // isEmpty is true for both a null array and a zero-length one, so an empty
                // signature also times out.
                if (ObjectUtils.isEmpty(customerSignature)) {
                    error = MAPIError.CUSTOMER_SIGNATURE_NOT_PROVIDED;
                    moveTo(State.COMMUNICATE_ERROR_STATE);
                }
            }
        }, SIGNATURE_TIMEOUT_IN_MILLISECONDS);
    }

    private void cancelSignatureTimer() {
        // Reads the field once into a local before checking it. Repeated calls do nothing once the
        // field is null.
        Timer timer = signatureTimer;
        if (timer != null) {
            timer.cancel();
            signatureTimer = null;
        }
    }

    private void cardServiceResponseReceived() {
        // Signature capture happens only for a successful, signature-authenticated result. A "PIN"
        // authentication or a declined result goes straight to PRINT_RECEIPTS.
        if ("Signature".equals(cardServiceResponse.cardHolderAuthentication()) && cardServiceResponse.overallResult() != null && cardServiceResponse.overallResult().equals(ResultState.SUCCESS)) {
            moveTo(DRAW_CUSTOMER_SIGNATURE);
        } else {
            moveTo(PRINT_RECEIPTS);
        }
    }

    private void printerOut() {
        // Plain printer output becomes the merchant receipt. An absent or empty output keeps the
        // earlier lines, and the terminal is always answered.
        if (deviceRequest.output() != null && !deviceRequest.output().textLines().isEmpty()) {
            merchantReceipt = deviceRequest.output().textLines();
        }
        moveTo(SEND_DEVICE_RESPONSE);
    }

    private void printerReceiptOut() {
        // Receipt-printer output becomes the customer receipt. A QR code in the same output
        // becomes the e-receipt URL, together with its expiry date.
        if (deviceRequest.output() != null && !deviceRequest.output().textLines().isEmpty()) {
            customerReceipt = deviceRequest.output().textLines();
        }
        if (deviceRequest.output() != null && StringUtils.isNotEmpty(deviceRequest.output().qrCode())) {
            eReceiptRequest = EReceiptRequest.builder().expirationDate(deviceRequest.output().digitalReceiptUrlExpirationDate()).url(deviceRequest.output().qrCode()).build();
        }
        moveTo(SEND_DEVICE_RESPONSE);
    }

    private void inputCommand() {
        // this input holds the command. The output holds display lines
        List<String> lines = deviceRequest.output().textLines();
        String command = deviceRequest.input().command();
        // Clearing input and abort first keeps a previous request's answer from being sent with
        // this one.
        input = null;
        abort = false;
        // The delegate is prompted only when there are display lines and a non-empty command.
        // Otherwise the terminal gets an immediate response with no input.
        if (lines != null && !lines.isEmpty() && command != null && !command.isEmpty()) {
            delegate.inputCommand(lines,
                    command,
                    deviceRequest.input().length(),
                    new InputCommandCallback() { // callback
                        @Override
                        public void input(String input) {
                            PaymentStateMachine.this.input = input;
                            // The local command shadows the field, so the callback copies it into
                            // the field for sendDeviceResponse.
                            PaymentStateMachine.this.command = command;
                            moveTo(State.SEND_DEVICE_RESPONSE);
                        }

                        @Override
                        public void abort() {
                            abort = true;
                            moveTo(State.SEND_DEVICE_RESPONSE);
                        }
                    });
        } else {
            moveTo(State.SEND_DEVICE_RESPONSE);
        }
    }

    private void dispenser() {
        // A failed delivery sets abort. The callback calls sendDeviceResponse directly rather than
        // through moveTo, so the state stays DISPENSER while the reply is sent.
        delegate.onDeliverGoodsOrServices(new DeliveryBoxCallback() {
            @Override
            public void proceed(boolean successfulDelivery) {
                if (!successfulDelivery) {
                    abort = true;
                }
                sendDeviceResponse();
            }
        });
    }

    private void sendDeviceResponse() {
        // Input, command and abort are cleared once serialized, so a later device response does
        // not repeat them.
        String response = toXml(DeviceResponse.from(deviceRequest, input, abort, command, workstationId));
        input = null;
        command = null;
        abort = false;
        sendXmlMessageToTerminal(response);
    }

    private void requestPayment() {
        // Each listed type has its own request factory, and any other type falls through to sale.
        // The built request is kept so later card service responses can be matched by requestId.
        switch (payment.type()) {
            case REFUND:
                request = CardServiceRequest.refund(payment, workstationId, socketMode, terminal);
                break;
            case VOID:
                request = CardServiceRequest.reversal(payment, workstationId, socketMode, terminal);
                break;
            case PREAUTHORIZATION:
                request = CardServiceRequest.preauthorization(payment, workstationId, socketMode, terminal);
                break;
            case EXTENDED_PREAUTHORIZATION:
                request = CardServiceRequest.extendedPreauthorization(payment, workstationId, socketMode, terminal);
                break;
            case FINANCIAL_ADVICE:
                request = CardServiceRequest.financialAdvice(payment, workstationId, socketMode, terminal);
                break;
            case EXTENDED_FINANCIAL_ADVICE:
                request = CardServiceRequest.extendedFinancialAdvice(payment, workstationId, socketMode, terminal);
                break;
            case CARD_CIRCUIT:
                request = CardServiceRequest.cardCircuit(payment, cardCircuit, workstationId, socketMode, terminal);
                break;
            case AUTHORISATION_BY_VOICE:
                request = CardServiceRequest.authorisationByVoice(payment, workstationId, socketMode, terminal);
                break;
            case GIFT_CARD_BALANCE:
                request = CardServiceRequest.giftCardBalance(payment, workstationId, socketMode, terminal);
                break;
            case ACTIVATE_RECHARGE_GIFT_CARD:
                request = CardServiceRequest.giftCardActivation(payment, workstationId, socketMode, terminal);
                break;
            case ACCOUNT_VERIFICATION:
                request = CardServiceRequest.accountVerification(payment, workstationId, socketMode, terminal);
                break;
            default:
                request = CardServiceRequest.sale(payment, workstationId, usePreSelectedCard, socketMode, terminal);
                break;
        }
        // No state change follows; the flow continues when device requests or the card service
        // response arrive.
        sendXmlMessageToTerminal(toXml(request));
    }

    private void deviceRequestReceived() {
        // The order of the checks sets precedence when a request matches several kinds. A request
        // that matches none is reported as RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL.
        if (deviceRequest.isInput()) {
            moveTo(INPUT_COMMAND);
        } else if (deviceRequest.isDispenser()) {
            moveTo(DISPENSER);
        } else if (deviceRequest.isDisplayOut()) {
            moveTo(DISPLAY_OUTPUT);
        } else if (deviceRequest.isPrinterOut()) {
            moveTo(PRINTER_OUT);
        } else if (deviceRequest.isPrinterReceiptOutput()) {
            moveTo(PRINTER_RECEIPT_OUT);
        } else {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void received(String response) {
        // Every message is stored, including unrelated ones. latchCountdown runs only for device
        // requests and for card service responses that answer the current request.
        this.response = response;
        if (paymentRelatedResponse(response)) {
            latchCountdown();
        }
    }

    private boolean paymentRelatedResponse(String response) {
        if (isDeviceRequest(response)) {
            return true;
        }
        if (isCardServiceResponse(response)) {
            // Only the requestId is compared; handleMessageReceived parses the same XML again to
            // keep the response.
            CardServiceResponse parsed = fromXml(response, CardServiceResponse.class);
            if (parsed.requestId().equals(request.requestId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void handleMessageReceived() {
        // Messages are ignored while no payment is active. A card service response for another
        // requestId is dropped silently, and any other message type throws.
        if (paymentActive) {
            if (isDeviceRequest(response)) {
                deviceRequest = fromXml(response, DeviceRequest.class);
                moveTo(DEVICE_REQUEST_RECEIVED);
            } else if (isCardServiceResponse(response)) {
                CardServiceResponse parsed = fromXml(response, CardServiceResponse.class);
                if (response != null && parsed.requestId().equals(request.requestId())) {
                    cardServiceResponse = parsed;
                    // Receipts carried in the response override lines collected from printer
                    // device requests, but only when they are non-empty.
                    if (ObjectUtils.isNotEmpty(cardServiceResponse.customerReceipt())) {
                        customerReceipt = cardServiceResponse.customerReceipt();
                    }
                    if (ObjectUtils.isNotEmpty(cardServiceResponse.merchantReceipt())) {
                        merchantReceipt = cardServiceResponse.merchantReceipt();
                    }
                    if (StringUtils.isNotEmpty(cardServiceResponse.qrCode())) {
                        eReceiptRequest = EReceiptRequest.builder().expirationDate(cardServiceResponse.digitalReceiptUrlExpirationDate()).url(cardServiceResponse.qrCode()).build();
                    }
                    moveTo(CARD_SERVICE_RESPONSE_RECEIVED);
                }
            } else {
                throw new UnsupportedOperationException("Unable to process response: " + response);
            }
        }
    }

    @Override
    public void connectionFailed() {
        // Connection failures are reported through COMMUNICATE_ERROR_STATE with
        // FAILED_TO_CONNECT_TO_TERMINAL.
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
        // Does nothing once a timeout has been recorded, so a drop after t2Timeout is not reported
        // a second time. It also does nothing while the machine is in SEND_DEVICE_RESPONSE.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error) && !SEND_DEVICE_RESPONSE.equals(state)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(COMMUNICATE_ERROR_STATE);
        }
    }

    @Override
    public void t2Timeout() {
        // A missing terminal response ends the flow as RESPONSE_TIMEOUT; connectionLost then skips
        // any later drop.
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connected() {
        // This callback is what moves the flow on from CONNECT_TO_TERMINAL, by building and
        // sending the request.
        moveTo(REQUEST_PAYMENT);
    }

}
