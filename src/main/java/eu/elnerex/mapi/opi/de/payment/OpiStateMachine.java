/*
 * Base class for the OPI conversations. Subclasses implement runState, and moveTo sets the state
 * and runs it at once, so transitions nest as direct calls on the same stack.
 * sendXmlMessageToTerminal sends a message and blocks on a one-count latch for up to the T2
 * timeout. It then dispatches the stored response through handleMessageReceived. Because the
 * response and error fields are read after the wait, whatever releases the latch must set them
 * first.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.core.OpiService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class OpiStateMachine {

  /**
   * Upper limit, in seconds, for a single wait on a terminal reply.
   */
  public static final long T2_TIMEOUT_IN_SECONDS = 150L;

  private final XmlSerializer serializer;

  public enum State {
    CONNECT_TO_TERMINAL,
    SEND_SERVICE_REQUEST,
    REQUEST_FACTORY_RESET,
    SEND_DEVICE_RESPONSE,
    COMMUNICATE_ERROR_STATE,
    SERVICE_RESPONSE_RECEIVED,
    DEVICE_REQUEST_RECEIVED,
    FINALISING,
    COMMUNICATE_FAILURE_STATE,
    COMMUNICATE_SUCCESS_STATE,
    SEND_CALLTMS_MESSAGE,
    SEND_CHECK_PASSWORD_MESSAGE,
    ELME_VERSION_INFO,
    INPUT_COMMAND,
    REQUEST_INITIALISATION,
    DISPLAY_OUTPUT,
    PRINTER_OUT,
    PRINTER_RECEIPT_OUT,
    OAM_SERVER_APPLICATIONS,
    REQUEST_ONLINE_AGENT,
    REQUEST_RECONCILIATION,
    REQUEST_REPEAT_LAST_PAYMENT,
    START_MENU,
    START_SERVICE_MENU,
    SEND_STARTUP_MESSAGE,
    REQUEST_CARD_READER_STATUS,
    REQUEST_LOGIN,
    REQUEST_TERMINAL_OPERATION,
    REQUEST_REPRINT_LAST_TICKET,
    PRINT_RECEIPTS,
    PRINTER_DEVICE_REQUEST_MESSAGE_RECEIVED,
    PRINTER_RECEIPT_DEVICE_REQUEST_MESSAGE_RECEIVED,
    CARD_SERVICE_RESPONSE_RECEIVED,
    START_ABORT,
    FINALIZING_ABORT,
    COMMUNICATE_ABORT_ERROR_STATE,
    COMMUNICATE_ABORT_SUCCESS_STATE,
    REQUEST_PAYMENT,
    DISPENSER,
    PRINT_MERCHANT_RECEIPT,
    DISCONNECT_FROM_TERMINAL,
    COMMUNICATE_PAYMENT_SUCCESS_STATE,
    DRAW_CUSTOMER_SIGNATURE,
    PRINT_CUSTOMER_RECEIPT,
    PRINT_E_RECEIPT,
    COMMUNICATE_PAYMENT_ERROR_STATE,
    ASK_FOR_CUSTOMER_SIGNATURE,
    REQUEST_CARD_READ
  }

  protected final String workstationId;
  protected final OpiService opiService;
  protected ExternalTerminal terminal;
  protected State state;

  protected MAPIError error;

  protected String response;

  protected ServiceResponse serviceResponse;

  protected DeviceRequest deviceRequest;

  protected CountDownLatch latch;

  public OpiStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal term) {
    this.serializer = serializer;
    this.opiService = opiService;
    workstationId = Workstation.id(term.workstationId());
    terminal = term;
  }

  protected <T> T fromXml(String xml, Class<T> clazz) {
    try {
      // Any deserialisation failure yields null. A malformed reply therefore reaches the next
      // state with serviceResponse or deviceRequest set to null instead of throwing.
      return serializer.deserialize(xml, clazz);
    } catch (Exception e) {
      return null;
    }
  }

  protected String toXml(Object object) {
    return serializer.serialize(object);
  }

  protected abstract void runState();

  protected void connectToTerminal() {
    opiService.connect();
  }

  protected boolean isCardServiceResponse(String message) {
    // This is a case-insensitive substring test on the raw text, not a parse. The three tests do
    // not overlap: <cardserviceresponse does not contain <serviceresponse, because its '<' comes
    // before card.
    return message != null && message.toLowerCase().contains("<cardserviceresponse");
  }

  protected boolean isServiceResponse(String message) {
    return message != null && message.toLowerCase().contains("<serviceresponse");
  }

  protected boolean isDeviceRequest(String message) {
    return message != null && message.toLowerCase().contains("<devicerequest");
  }

  protected void moveTo(State state) {
    // The new state runs synchronously, so code after a moveTo call runs only once the whole chain
    // of later states has returned.
    this.state = state;
    runState();
  }

  protected void sendXmlMessageToTerminal(String message) {
    if (error == null) {
      // A fresh latch is made for each message, and it needs one countDown for the reply.
      latch = new CountDownLatch(1);
      opiService.sendToTerminal(message);
      try {
        // After a timeout the service is told, and execution still falls through to the error
        // check below. The outcome therefore depends on what t2Timeout leaves in error.
        if (!latch.await(T2_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)) {
          MPALogging.log("T2 timeout while waiting for terminal response");
          opiService.t2Timeout();
        }
      } catch (InterruptedException e) {
        MPALogging.log("Unable to await on CountDownLatch " + e);
        error = MAPIError.TERMINAL_CONNECTION_LOST;
        moveTo(State.COMMUNICATE_ERROR_STATE);
        return;
      }
      if (error == null) {
        handleMessageReceived();
      } else {
        // A response timeout ends here with no further transition, while any other error is passed
        // on to the error state.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
          moveTo(State.COMMUNICATE_ERROR_STATE);
        }
      }
    } else {
      moveTo(State.FINALISING);
    }
  }

  protected void handleMessageReceived() {
    // Service responses are checked first and device requests second. Anything else, including a
    // card service response, counts as an unknown message.
    if (isServiceResponse(response)) {
      serviceResponse = fromXml(response, ServiceResponse.class);
      moveTo(State.SERVICE_RESPONSE_RECEIVED);
    } else if (isDeviceRequest(response)) {
      deviceRequest = fromXml(response, DeviceRequest.class);
      moveTo(State.DEVICE_REQUEST_RECEIVED);
    } else {
      error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
      moveTo(State.COMMUNICATE_ERROR_STATE);
    }
  }

}
