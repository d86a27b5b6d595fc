/*
 * Runs a terminal "retrieve last ticket" exchange as a sequence of states. Starting it registers
 * this machine with the OPI service and connects; the connected callback then sends the card
 * service request. Each incoming message is parsed as either a device request or the final card
 * service response. Printer device requests collect merchant or customer receipt lines and an
 * e-receipt link, and each one is answered with a device response. The final response can replace
 * those receipts before they go to the delegate. FINALISING reports success, failure or the
 * recorded error through the Android main loop, then disconnects and unregisters.
 */
package eu.elnerex.mapi.opi.de.payment.administration.ticket;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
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
import eu.elnerex.mapi.opi.de.payment.CardServiceResponse;
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationStateMachine;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RetrieveLastTicketStateMachine
        extends PaymentAdministrationStateMachine<TerminalDelegate, Void, Void>
        implements Channel0Client.Delegate {

  /**
   * Parsed final response. A failed parse leaves it null and sets the error, so finalising reads
   * its overall result only when no error is recorded.
   */
  private CardServiceResponse cardServiceResponse;
  /**
   * E-receipt link built from a QR code. A later printer receipt request or card service response
   * replaces it.
   */
  private EReceiptRequest eReceiptRequest;

  private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();

  /**
   * Both lists start empty so printReceipts can use isEmpty without null checks. Later messages
   * replace a list whole rather than appending to it.
   */
  private List<String> merchantReceipt = new ArrayList<>();
  private List<String> customerReceipt = new ArrayList<>();

  public RetrieveLastTicketStateMachine(
          XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal) {
    super(xmlSerializer, opiService,terminal);
  }

  /**
   * The machine registers as a service delegate before connecting, so the connect outcome reaches
   * connected() or connectionFailed().
   */
  public void retrieveLastTicket(TerminalDelegate delegate) {
    MPALogging.log("Retrieve last ticket started");
    this.delegate = delegate;
    opiService.addDelegate(this);
    moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
  }

  /**
   * States not listed in the switch reach the default branch and do nothing.
   */
  @Override
  protected void runState() {
    MPALogging.log("Handling state: " + state);
    switch (state) {
      case CONNECT_TO_TERMINAL:
        opiService.connect();
        break;
      case REQUEST_REPRINT_LAST_TICKET:
        requestRetrieveLastTicket();
        break;
      // No reporting happens here. FINALISING decides between success and failure from the
      // response's overall result.
      case COMMUNICATE_SUCCESS_STATE:
        moveTo(OpiStateMachine.State.FINALISING);
        break;
      case DEVICE_REQUEST_RECEIVED:
        handleDeviceRequest();
        break;
      case DISPLAY_OUTPUT:
        displayOutput();
        break;
      case SEND_DEVICE_RESPONSE:
        sendDeviceResponse();
        break;
      case PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED:
        printerDeviceRequestMessageReceived();
        break;
      case FINALISING:
        finalising();
        break;
      case PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED:
        printerReceiptDeviceRequestMessageReceived();
        break;
      case CARD_SERVICE_RESPONSE_RECEIVED:
        printReceipts();
        break;
      case COMMUNICATE_ERROR_STATE:
        communicateErrorState();
        break;
      default:
        break;
    }
  }

  /**
   * The same error reaches the delegate twice, once as the raw MAPIError and once wrapped in an
   * Error result.
   */
  private void communicateErrorState() {
    ElkLogger.instance().log(LogRequest.builder()
            .terminal_action_type("retrieve last ticket")
            .protocol(terminal.terminalType().toString())
            .terminal_action_result(error.description())
            .terminal_action_status(LogStatus.COMPLETED)
            .type(LogType.TERMINAL_ACTION)
            .build());
    androidMainLoopSchedulerInstance.execute(
            () -> {
              delegate.onError(error);
              delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
            });
  }

  /**
   * With an error recorded, control goes to the error state. Otherwise the overall result is
   * logged, and only ResultState.SUCCESS counts as success; any other result is reported as a
   * failure.
   */
  private void finalising() {
    if (error != null) {
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    } else {
      ElkLogger.instance().log(LogRequest.builder()
              .terminal_action_type("retrieve last ticket")
              .protocol(terminal.terminalType().toString())
              .terminal_action_result(cardServiceResponse.overallResult().toString())
              .terminal_action_status(LogStatus.COMPLETED)
              .type(LogType.TERMINAL_ACTION)
              .build());
      if (ResultState.SUCCESS.equals(cardServiceResponse.overallResult())) {
        handleSuccess();
      } else {
        handleFailure();
      }
    }
    // This runs in both branches, so the connection is closed and callbacks stop whatever the
    // outcome.
    opiService.disconnect();
    opiService.removeDelegate(this);
  }

  /**
   * Acknowledges the device request currently held, built from that request and the workstation
   * ID.
   */
  private void sendDeviceResponse() {
    DeviceResponse deviceResponse = DeviceResponse.from(deviceRequest, null, false, workstationId);
    sendXmlMessageToTerminal(toXml(deviceResponse));
  }

  /**
   * Sent only after connected() fires, using single-socket mode.
   */
  private void requestRetrieveLastTicket() {
    sendXmlMessageToTerminal(toXml(CardServiceRequest.retrieveLastTicket(workstationId, SocketMode.SINGLE, terminal)));
  }

  /**
   * The failure is reported twice: first as a payment administration error, then as an Error with
   * REPRINT_LAST_TICKET_FAILED carrying the same result.
   */
  private void handleFailure() {
    androidMainLoopSchedulerInstance.execute(
            () -> {
              PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult.failure(cardServiceResponse);
              delegate.onPaymentAdministrationError(paymentAdministrationResult);
              delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.REPRINT_LAST_TICKET_FAILED, paymentAdministrationResult));
            });
  }

  private void handleSuccess() {
    androidMainLoopSchedulerInstance.execute(
            () -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(cardServiceResponse)));
  }

  /**
   * Each non-empty receipt becomes its own main-loop task, then control moves to FINALISING
   * whatever was printed. For example, if only merchant lines were collected, only
   * printMerchantReceiptAndSignature is called.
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

  /**
   * A null output leaves both the customer receipt and the e-receipt link unchanged. An empty text
   * list also keeps customer lines from an earlier message.
   */
  private void printerReceiptDeviceRequestMessageReceived() {
    List<String> receiptText = deviceRequest.output() != null ? deviceRequest.output().textLines() : null;
    if (receiptText != null && !receiptText.isEmpty()) {
      customerReceipt = receiptText;
    }
    if (deviceRequest.output() != null && StringUtils.isNotEmpty(deviceRequest.output().qrCode())) {
      eReceiptRequest = EReceiptRequest.builder().expirationDate(deviceRequest.output().digitalReceiptUrlExpirationDate()).url(deviceRequest.output().qrCode()).build();
    }
    moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
  }

  private void printerDeviceRequestMessageReceived() {
    // Non-empty text lines replace the merchant receipt. A null or empty list keeps whatever lines
    // were there before.
    List<String> receiptText = deviceRequest.output().textLines();
    if (receiptText != null && !receiptText.isEmpty()) {
      merchantReceipt = receiptText;
    }
    moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
  }

  /**
   * Checks run in this order: display, then printer, then printer receipt. A request matching none
   * of them ends the run with an unknown-message error.
   */
  private void handleDeviceRequest() {
    if (deviceRequest.isDisplayOut()) {
      moveTo(OpiStateMachine.State.DISPLAY_OUTPUT);
    } else if (deviceRequest.isPrinterOut()) {
      moveTo(OpiStateMachine.State.PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED);
    } else if (deviceRequest.isPrinterReceiptOutput()) {
      moveTo(OpiStateMachine.State.PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED);
    } else {
      stopMachineWithError(MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL);
    }
  }

  /**
   * Skips any further exchange. FINALISING sees the error and routes to the error state.
   */
  private void stopMachineWithError(MAPIError e) {
    error = e;
    moveTo(OpiStateMachine.State.FINALISING);
  }

  /**
   * Handles the raw text stored by received(). A card service response ends the exchange, a device
   * request continues it, and any other message causes no transition.
   */
  @Override
  protected void handleMessageReceived() {
    if (isCardServiceResponse(response)) {
      cardServiceResponse = this.fromXml(this.response, CardServiceResponse.class);
      if (this.cardServiceResponse == null) {
        this.error = MAPIError.CARD_SERVICE_RESPONSE_DESERIALIZATION_FAILED;
      }
      // Receipt fields in the response override those collected from device requests only when
      // they are non-empty. Empty fields keep the earlier lines.
      if (!ObjectUtils.isEmpty(cardServiceResponse)) {
        if (!ObjectUtils.isEmpty(cardServiceResponse.customerReceipt())) {
          customerReceipt = cardServiceResponse.customerReceipt();
        }
        if (!ObjectUtils.isEmpty(cardServiceResponse.merchantReceipt())) {
          merchantReceipt = cardServiceResponse.merchantReceipt();
        }
        if (!ObjectUtils.isEmpty(cardServiceResponse.qrCode())) {
          eReceiptRequest = EReceiptRequest.builder().expirationDate(cardServiceResponse.digitalReceiptUrlExpirationDate()).url(cardServiceResponse.qrCode()).build();
        }
      }
      // This move happens even after a failed parse, so the recorded error is picked up in
      // FINALISING.
      moveTo(OpiStateMachine.State.CARD_SERVICE_RESPONSE_RECEIVED);
    } else if (isDeviceRequest(response)) {
      this.deviceRequest = this.fromXml(this.response, DeviceRequest.class);
      moveTo(OpiStateMachine.State.DEVICE_REQUEST_RECEIVED);
    }
  }

  @Override
  public void received(String message) {
    // The message is stored before latchCountdown so that the stored response holds the new text.
    this.response = message;
    latchCountdown();
  }

  @Override
  public void connectionFailed() {
    this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
    moveTo(OpiStateMachine.State.FINALISING);
  }

  @Override
  public void connectionLost() {
    // A timeout has already moved to FINALISING with RESPONSE_TIMEOUT. A connection loss that
    // follows it neither replaces that error nor triggers a second transition.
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
    moveTo(OpiStateMachine.State.REQUEST_REPRINT_LAST_TICKET);
  }
}
