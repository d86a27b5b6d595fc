/*
 * Drives one card read over an OpiService that other flows of the terminal may share. readCard
 * registers this object as connection delegate and enters CONNECT_TO_TERMINAL, and connected()
 * then moves to REQUEST_CARD_READ. Connection events set error and move to FINALISING, which
 * releases the connection and then either reports the response or reports the error. received()
 * filters incoming messages, latchCountdown wakes a waiting send or handles the message itself,
 * and handleMessageReceived picks the next state. Delegate callbacks run through
 * AndroidMainLoopScheduler.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReadResult;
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

import org.apache.commons.lang3.StringUtils;

/**
 * Reads a card without paying (CardRead card service request): the terminal asks for the card,
 * reads it and answers with the card data, the Mifare UID when asked for, or a failure. Device
 * requests on the way are acknowledged. The connection is shared with other flows of the terminal,
 * so only the answer carrying this request's id ends the read.
 */
public class CardReadStateMachine extends OpiStateMachine implements Channel0Client.Delegate {

    /**
     * The caller's options, copied into the CardRead request when requestCardRead builds it.
     */
    private final CardReadRequest cardReadRequest;
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    /**
     * Set by readCard before anything else; every result or error is reported to it.
     */
    private CardReadDelegate delegate;
    /**
     * Stays null until requestCardRead runs; while it is null, received() ignores every card
     * service response.
     */
    private CardServiceRequest request;
    /**
     * Set only by received() for a response carrying this read's request id; once set, it stays
     * set.
     */
    private CardServiceResponse cardServiceResponse;

    public CardReadStateMachine(XmlSerializer serializer, OpiService opiService, ExternalTerminal terminal, CardReadRequest cardReadRequest) {
        super(serializer, opiService, terminal);
        this.cardReadRequest = cardReadRequest;
    }

    public void readCard(CardReadDelegate delegate) {
        MPALogging.log("Card read started");
        this.delegate = delegate;
        // Registration happens before the connection so that connection events and messages reach
        // this machine; finalising removes it again.
        opiService.addDelegate(this);
        moveTo(State.CONNECT_TO_TERMINAL);
    }

    @Override
    protected void runState() {
        MPALogging.log("Handling state: " + state);
        // The two *_RECEIVED states only pass on to the next state, and states not listed here do
        // nothing.
        switch (state) {
            case CONNECT_TO_TERMINAL -> connectToTerminal();
            case REQUEST_CARD_READ -> requestCardRead();
            case DEVICE_REQUEST_RECEIVED -> moveTo(State.SEND_DEVICE_RESPONSE);
            case SEND_DEVICE_RESPONSE -> sendDeviceResponse();
            case CARD_SERVICE_RESPONSE_RECEIVED -> moveTo(State.FINALISING);
            case FINALISING -> finalising();
            case COMMUNICATE_ERROR_STATE -> communicateErrorState();
            default -> {
            }
        }
    }

    private void requestCardRead() {
        // SINGLE socket mode makes the terminal send its device requests back on this same
        // channel-0 connection, where received() picks them up.
        request = CardServiceRequest.cardRead(workstationId, SocketMode.SINGLE, terminal, cardReadRequest);
        sendXmlMessageToTerminal(toXml(request));
    }

    private void sendDeviceResponse() {
        // This state is reached only after handleMessageReceived has parsed a device request, so
        // null here means that parse failed.
        if (deviceRequest == null) {
            error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
            moveTo(State.FINALISING);
        } else {
            sendXmlMessageToTerminal(toXml(DeviceResponse.from(deviceRequest, null, false, workstationId)));
        }
    }

    private void finalising() {
        // Disconnecting and unregistering happen first on every path, so the error path also
        // releases the connection.
        opiService.disconnect();
        opiService.removeDelegate(this);
        if (error != null) {
            moveTo(State.COMMUNICATE_ERROR_STATE);
            return;
        }
        // The values are copied for the lambda that runs later. Within this class, FINALISING
        // without an error is reached only through CARD_SERVICE_RESPONSE_RECEIVED, so response is
        // non-null here.
        final CardServiceResponse response = cardServiceResponse;
        final ResultState result = response.overallResult();
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card read")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(result.toString())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // A card UID that is present is reported first, before onSuccess or onFailure, and
        // onSuccess carries it again on the result.
        androidMainLoopSchedulerInstance.execute(() -> {
            if (StringUtils.isNotEmpty(response.cardUID())) {
                delegate.cardUID(response.cardUID());
            }
            if (ResultState.SUCCESS.equals(result)) {
                delegate.onSuccess(CardReadResult.from(result, response).cardUID(response.cardUID()));
            } else {
                delegate.onFailure(result);
            }
        });
    }

    private void communicateErrorState() {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card read")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // error is captured now because the lambda runs later on the scheduler.
        final MAPIError reported = error;
        androidMainLoopSchedulerInstance.execute(() -> delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(reported)));
    }

    @Override
    protected void handleMessageReceived() {
        // Device requests take priority over a stored card service response, so one arriving after
        // the response still gets answered.
        if (isDeviceRequest(response)) {
            deviceRequest = fromXml(response, DeviceRequest.class);
            moveTo(State.DEVICE_REQUEST_RECEIVED);
        } else if (cardServiceResponse != null) {
            moveTo(State.CARD_SERVICE_RESPONSE_RECEIVED);
        } else {
            // This branch covers any other message, such as one handed in by the superclass rather
            // than accepted by received().
            error = MAPIError.CARD_SERVICE_RESPONSE_DESERIALIZATION_FAILED;
            moveTo(State.FINALISING);
        }
    }

    /**
     * Wakes the machine for device requests and for the card service response to this read.
     */
    @Override
    public void received(String message) {
        // Device requests are accepted without any id check, whichever flow they belong to.
        if (isDeviceRequest(message)) {
            this.response = message;
            latchCountdown();
        } else if (isCardServiceResponse(message) && request != null) {
            CardServiceResponse parsed = fromXml(message, CardServiceResponse.class);
            // Responses of other flows sharing the connection are dropped. For example, if this
            // read sent request id 7, a response with id 8 is ignored.
            if (parsed != null && request.requestId().equals(parsed.requestId())) {
                this.response = message;
                this.cardServiceResponse = parsed;
                latchCountdown();
            }
        }
    }

    /**
     * A message arriving while no send waits is handled right here.
     */
    private void latchCountdown() {
        // Messages that arrive while latch is still null are dropped.
        if (latch != null) {
            // A count of 0 means no send is waiting, so the message is handled on this callback
            // thread; otherwise counting down hands it to the waiting sender.
            if (latch.getCount() == 0) {
                handleMessageReceived();
            } else {
                latch.countDown();
            }
        }
    }

    @Override
    public void connectionFailed() {
        error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(State.FINALISING);
    }

    @Override
    public void connectionLost() {
        // After a T2 timeout the lost connection is expected, so it must neither overwrite
        // RESPONSE_TIMEOUT nor finalise a second time.
        if (!MAPIError.RESPONSE_TIMEOUT.equals(error)) {
            error = MAPIError.TERMINAL_CONNECTION_LOST;
            moveTo(State.FINALISING);
        }
    }

    @Override
    public void t2Timeout() {
        error = MAPIError.RESPONSE_TIMEOUT;
        moveTo(State.FINALISING);
    }

    @Override
    public void connected() {
        // The CardRead request is sent only once the connection is up.
        moveTo(State.REQUEST_CARD_READ);
    }
}
