/*
 * Runs one OPI-DE service request against an external terminal as a state machine. start registers
 * this object as the OpiService delegate and connects. From then on the connection callbacks and
 * received drive moveTo transitions, and runState dispatches each state to its handler. Device
 * requests from the terminal are answered one at a time while receipt lines and e-receipt data are
 * collected. When the ServiceResponse arrives, the receipts go to the delegate, then finalising
 * reports success, failure or an error and disconnects. The error, response, deviceRequest,
 * serviceResponse and workstationId fields come from the superclass and are shared across
 * callbacks and states.
 */
package eu.elnerex.mapi.opi.de.payment.administration;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;
import eu.elnerex.mapi.opi.core.terminal.client.Channel0Client;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class OPIDEServiceRequestStateMachine extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void> implements Channel0Client.Delegate {

    /**
     * Set only when a printer receipt device request carries a QR code.
     */
    private EReceiptRequest eReceiptRequest;
    /**
     * Both receipt lists start empty so printReceipts can call isEmpty. Each list is replaced,
     * never appended to, by the latest non-empty source. Because the service response is handled
     * after the device requests, receipts in its private data override those already collected.
     */
    private List<String> merchantReceipt = new ArrayList<>();
    private List<String> customerReceipt = new ArrayList<>();

    /**
     * Every delegate callback is passed to this scheduler's execute instead of being called
     * directly from the state handlers.
     */
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    private final ServiceRequest serviceRequest;

    public OPIDEServiceRequestStateMachine(final XmlSerializer serializer, final OpiService opiService, final ExternalTerminal terminal, final ServiceRequest serviceRequest) {
        super(serializer, opiService, terminal);
        this.serviceRequest = serviceRequest;
    }

    public void start(final TerminalDelegate terminalDelegate) {
        MPALogging.log("abstract OPI-DE statemachine started");
        // The delegate and the OpiService registration are set before connecting, so the connected
        // callback and later delegate calls find both in place.
        this.delegate = terminalDelegate;
        this.opiService.addDelegate(this);
        moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);

        // COMMUNICATE_SUCCESS_STATE goes straight to FINALISING, and states not listed are
        // ignored.
        switch (state) {
            case CONNECT_TO_TERMINAL -> this.opiService.connect();
            case SEND_SERVICE_REQUEST -> sendXmlMessageToTerminal(toXml(serviceRequest));
            case COMMUNICATE_SUCCESS_STATE -> moveTo(OpiStateMachine.State.FINALISING);
            case DEVICE_REQUEST_RECEIVED -> handleDeviceRequest();
            case DISPLAY_OUTPUT -> displayOutput();
            case SEND_DEVICE_RESPONSE -> sendDeviceResponse();
            case PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED -> printerDeviceRequestMessageReceived();
            case FINALISING -> finalising();
            case PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED -> printerReceiptDeviceRequestMessageReceived();
            case SERVICE_RESPONSE_RECEIVED -> printReceipts();
            case COMMUNICATE_ERROR_STATE -> communicateErrorState();
            default -> {
            }
        }
    }

    /**
     * Logs the error, then notifies the delegate through two onError overloads: once with the raw
     * MAPIError and once wrapped in an Error.
     */
    private void communicateErrorState() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(getRequestType())
                .protocol(this.terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION).build());

        androidMainLoopSchedulerInstance.execute(() -> {
            delegate.onError(error);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
        });
    }

    private void finalising() {
        // With an error set this only moves to the error state, but the disconnect and delegate
        // removal below still run in both branches.
        if (error != null) {
            moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        } else {
            ElkLogger.instance().log(LogRequest.builder()
                    .terminal_action_type(getRequestType())
                    .protocol(this.terminal.terminalType().toString())
                    .terminal_action_result(serviceResponse.overallResult().toString())
                    .terminal_action_status(LogStatus.COMPLETED)
                    .type(LogType.TERMINAL_ACTION).build());

            if (ResultState.SUCCESS.equals(serviceResponse.overallResult())) {
                handleSuccess();
            } else {
                handleFailure();
            }
        }

        this.opiService.disconnect();
        this.opiService.removeDelegate(this);
    }

    /**
     * Replies to the device request stored by handleMessageReceived, passing the workstationId.
     */
    private void sendDeviceResponse() {
        DeviceResponse deviceResponse = DeviceResponse.from(deviceRequest, null, false, workstationId);
        sendXmlMessageToTerminal(toXml(deviceResponse));
    }

    private void handleFailure() {
        androidMainLoopSchedulerInstance.execute(() -> delegate
                .onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TERMINAL_ACTION_ERROR, PaymentAdministrationResult.failure(this.serviceResponse))));
    }

    private void handleSuccess() {
        androidMainLoopSchedulerInstance.execute(() -> delegate
                .onPaymentAdministrationSuccess(PaymentAdministrationResult.success(this.serviceResponse)));
    }

    /**
     * Hands over the merchant receipt first, then the customer receipt, then the e-receipt, each
     * only when present, and then finalises.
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

        if (!ObjectUtils.isEmpty(eReceiptRequest)) {
            androidMainLoopSchedulerInstance.execute(() -> delegate.eReceipt(eReceiptRequest));
        }

        moveTo(OpiStateMachine.State.FINALISING);
    }

    private void printerReceiptDeviceRequestMessageReceived() {
        // The output element may be absent, so it is checked before its lines and QR code are
        // read.
        List<String> lines = this.deviceRequest.output() != null ? this.deviceRequest.output().textLines() : null;
        if (lines != null && !lines.isEmpty()) {
            customerReceipt = lines;
        }

        // A non-empty QR code becomes the e-receipt URL, together with the output's expiration
        // date.
        if (this.deviceRequest.output() != null && StringUtils.isNotEmpty(this.deviceRequest.output().qrCode())) {
            this.eReceiptRequest = EReceiptRequest.builder()
                    .expirationDate(this.deviceRequest.output().digitalReceiptUrlExpirationDate())
                    .url(this.deviceRequest.output().qrCode()).build();
        }

        moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    private void printerDeviceRequestMessageReceived() {
        // Non-empty text lines from a plain printer request replace any earlier merchant lines.
        List<String> lines = this.deviceRequest.output().textLines();
        if (lines != null && !lines.isEmpty()) {
            merchantReceipt = lines;
        }

        moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
    }

    private void handleDeviceRequest() {
        // Checked in this order: display, printer, then printer receipt. Any other request ends
        // the run with an unknown-message error.
        if (this.deviceRequest.isDisplayOut()) {
            moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
        } else if (this.deviceRequest.isPrinterOut()) {
            moveTo(OpiStateMachine.State.PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED);
        } else if (this.deviceRequest.isPrinterReceiptOutput()) {
            moveTo(OpiStateMachine.State.PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED);
        } else {
            stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
        }
    }

    /**
     * Records the error and finalises, and finalising then routes to COMMUNICATE_ERROR_STATE.
     */
    private void stopMachineWithError(MAPIError error) {
        this.error = error;
        moveTo(OpiStateMachine.State.FINALISING);
    }

    @Override
    protected void handleMessageReceived() {
        if (isServiceResponse(this.response)) {
            this.serviceResponse = fromXml(this.response, ServiceResponse.class);
            // After a failed deserialisation the flow still moves to SERVICE_RESPONSE_RECEIVED.
            // printReceipts then sends whatever was collected earlier and reaches FINALISING,
            // where the recorded error is reported.
            if (this.serviceResponse == null) {
                this.error = MAPIError.CARD_SERVICE_RESPONSE_DESERIALIZATION_FAILED;
            }

            // Receipts may also arrive as private data within the service response
            if (!ObjectUtils.isEmpty(serviceResponse)) {
                // customerReceipt and merchantReceipt return null when absent, and isEmpty covers
                // both null and empty lists.
                if (!ObjectUtils.isEmpty(this.serviceResponse.customerReceipt())) {
                    this.customerReceipt = this.serviceResponse.customerReceipt();
                }

                if (!ObjectUtils.isEmpty(this.serviceResponse.merchantReceipt())) {
                    this.merchantReceipt = this.serviceResponse.merchantReceipt();
                }
            }

            moveTo(OpiStateMachine.State.SERVICE_RESPONSE_RECEIVED);
        } else if (isDeviceRequest(this.response)) {
            this.deviceRequest = fromXml(this.response, DeviceRequest.class);
            moveTo(OpiStateMachine.State.DEVICE_REQUEST_RECEIVED);
        }
    }

    @Override
    public void received(final String response) {
        // Stores the raw message for handleMessageReceived and then releases the superclass latch.
        this.response = response;
        latchCountdown();
    }

    @Override
    public void connectionFailed() {
        this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(OpiStateMachine.State.FINALISING);
    }

    @Override
    public void connectionLost() {
        // A drop after a T2 timeout keeps RESPONSE_TIMEOUT as the reported error and does not
        // finalise a second time.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(this.error)) {
            this.error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(OpiStateMachine.State.FINALISING);
        }
    }

    @Override
    public void t2Timeout() {
        this.error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(OpiStateMachine.State.FINALISING);
    }

    @Override
    public void connected() {
        moveTo(OpiStateMachine.State.SEND_SERVICE_REQUEST);
    }

    /**
     * Used only for logging, and falls back to "UNKNOWN" when the request or its type is null.
     */
    private String getRequestType() {
        if (this.serviceRequest != null &&
                this.serviceRequest.getRequestType() != null) {
            return this.serviceRequest.getRequestType().name();
        }
        return "UNKNOWN";
    }

}
