/*
 * Asks the terminal for its card reader status over OPI and reports the answer to a
 * CardReaderStatusDelegate. cardReaderStatus() registers the machine with the OPI service and
 * starts at CONNECT_TO_TERMINAL, and connected() moves on to REQUEST_CARD_READER_STATUS, which
 * sends the ServiceRequest. received() parses each message into serviceResponse or deviceRequest
 * before handleMessageReceived picks the next state, so both methods share those fields. Device
 * requests are answered with an empty reply, and success, failure and error all end in FINALISING.
 */
package eu.elnerex.mapi.opi.de.payment.administration.status;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.CardReaderResult;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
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
import eu.elnerex.mapi.opi.de.payment.DeviceRequest;
import eu.elnerex.mapi.opi.de.payment.DeviceResponse;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.ServiceResponse;

public class CardReaderStatusStateMachine extends OpiStateMachine implements Channel0Client.Delegate {
	
    private final AndroidMainLoopScheduler androidMainLoopSchedulerInstance;
    private CardReaderStatusDelegate delegate;
    private ServiceResponse serviceResponse;
    private MAPIError error;
    private String response;
    private DeviceRequest deviceRequest;

    public CardReaderStatusStateMachine(XmlSerializer xmlSerializer,
                                        OpiService opiService,
                                        ExternalTerminal terminal) {
		super(xmlSerializer, opiService, terminal);
        // The scheduler is fetched once here, and every delegate callback below is posted through
        // it.
        this.androidMainLoopSchedulerInstance = AndroidMainLoopScheduler.instance();
    }

    /**
     * Must run before any state, since every outcome state calls the delegate stored here.
     */
    public void cardReaderStatus(CardReaderStatusDelegate delegate) {
		MPALogging.log("Card reader status started");
        this.delegate = delegate;
        this.opiService.addDelegate(this);
        moveTo(OpiStateMachine.State.CONNECT_TO_TERMINAL);
    }
    
    @Override
    protected void runState() {
    	MPALogging.log("Handling state: " + state);
        switch (this.state) {
            case CONNECT_TO_TERMINAL:
            	connectToTerminal();
                break;
            case REQUEST_CARD_READER_STATUS:
            	requestCardReaderStatus();
                break;
            case COMMUNICATE_ERROR_STATE:
            	communicateErrorState();
            	break;
            case COMMUNICATE_SUCCESS_STATE:
            	communicateSuccessState();
            	break;
            case COMMUNICATE_FAILURE_STATE:
            	communicateFailureState();
            	break;
            case SEND_DEVICE_RESPONSE:
            	sendDeviceResposne();
            	break;
            case FINALISING:
                finalising();
                break;
            default:
                break;
        }
    }

	private void sendDeviceResposne() {
		// The reply carries no input and abort set to false, so any prompt is answered empty. No
		// state change follows, and the machine waits for the next message.
		sendXmlMessageToTerminal(toXml(DeviceResponse.from(this.deviceRequest, null, false, this.workstationId)));
	}

	/**
	 * Schedules two reports in order: onError with CARD_READER_STATUS_FAILED wrapping the failed
	 * result, then onFailure with a failed result built from the same response.
	 */
	private void communicateFailureState() {
    	androidMainLoopSchedulerInstance.execute(() -> {
               this.delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.CARD_READER_STATUS_FAILED,
				CardReaderResult.failure(this.serviceResponse)));
    	});
    	androidMainLoopSchedulerInstance.execute(() -> this.delegate.onFailure(CardReaderResult.failure(this.serviceResponse)));
        moveTo(OpiStateMachine.State.FINALISING);
	}

	/**
	 * The whole ServiceResponse goes into the success result.
	 */
	private void communicateSuccessState() {
		androidMainLoopSchedulerInstance.execute(() -> this.delegate.onSuccess(CardReaderResult.success(this.serviceResponse)));
        moveTo(OpiStateMachine.State.FINALISING);
	}

	/**
	 * Logs the error description, then schedules onError twice, first with the raw MAPIError and
	 * then with it wrapped in an Error result.
	 */
	private void communicateErrorState() {
		ElkLogger.instance().log(LogRequest.builder()
			.terminal_action_type("card reader status")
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
	 * No further state follows, so the machine stops here.
	 */
	private void finalising() {
        this.opiService.disconnect();
        this.opiService.removeDelegate(this);
	}

	private void requestCardReaderStatus() {
        sendXmlMessageToTerminal(toXml(ServiceRequest.cardReaderStatus(this.workstationId, SocketMode.SINGLE, this.terminal)));
	}
    
    @Override
    protected void handleMessageReceived() {
		if (isServiceResponse(this.response)) {
			// String.valueOf turns a missing response into the text "null", so the log call cannot
			// fail on it.
			ElkLogger.instance().log(LogRequest.builder()
				.terminal_action_type("card reader status")
				.protocol(this.terminal.terminalType().toString())
				.terminal_action_result(String.valueOf(this.serviceResponse == null ? null : this.serviceResponse.overallResult()))
				.terminal_action_status(LogStatus.COMPLETED)
				.type(LogType.TERMINAL_ACTION)
				.build());
			// A missing response or any overall result other than SUCCESS is treated as failure.
			if (this.serviceResponse != null && ResultState.SUCCESS.equals(this.serviceResponse.overallResult())) {
                moveTo(OpiStateMachine.State.COMMUNICATE_SUCCESS_STATE);
            } else {
                moveTo(OpiStateMachine.State.COMMUNICATE_FAILURE_STATE);
            }
        } else {
        	// A DeviceRequest leads to SEND_DEVICE_RESPONSE. That state replies to the most recently
        	// parsed deviceRequest. Any other message is reported as an error.
        	if (isDeviceRequest(this.response)) {
        		moveTo(OpiStateMachine.State.SEND_DEVICE_RESPONSE);
        	} else {
        		// This covers messages for which received() already set
        		// RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL, so the error state has an error to
        		// report.
        		moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
        	}
        }
    }

    /**
     * Parsing happens here, before the latch is counted down, so handleMessageReceived finds
     * serviceResponse or deviceRequest already filled.
     */
    @Override
    public void received(String response) {
        this.response = response;
        if (isServiceResponse(response)) {
        	this.serviceResponse = fromXml(response, ServiceResponse.class);
        } else if (isDeviceRequest(response)) {
        	this.deviceRequest = fromXml(response, DeviceRequest.class);
        } else {
        	this.error = MAPIError.RECEIVED_UNKNOWN_MESSAGE_FROM_TERMINAL;
        }
        latch.countDown();
    }

    @Override
    public void connectionFailed() {
        this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
    }

    @Override
    public void connectionLost() {
    	// A connection loss that follows t2Timeout keeps RESPONSE_TIMEOUT as the error and does
    	// not enter the error state a second time.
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

	@Override
	public void connected() {
    	// Once connected, the machine sends the status request.
    	moveTo(OpiStateMachine.State.REQUEST_CARD_READER_STATUS);
	}
	
}
