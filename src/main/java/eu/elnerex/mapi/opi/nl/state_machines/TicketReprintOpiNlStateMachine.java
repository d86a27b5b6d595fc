/*
 * Asks the terminal to reprint its last ticket with a TICKET_REPRINT card service request. If the
 * reply says the device is unavailable, the user is told and one retry is made. The retry closes
 * the socket, waits ten seconds on a daemon timer, reconnects, starts listening and runs the
 * machine again. The single-count latch works as a one-shot flag: it is counted down before the
 * retry starts, so a second unavailable reply returns the result normally. Success and failure
 * both log the action and map the overall result value into an administration result.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class TicketReprintOpiNlStateMachine extends AbstractOpiNlStateMachine<TicketReprintOpiNlStateMachine, CardServiceResponse> {

    /**
     * Daemon timer, so a pending retry does not keep the JVM alive; it is cancelled once a result
     * is returned or the retry fires.
     */
    private final Timer timer = new Timer(true);
    /**
     * Count 1 means no retry has happened yet; it is counted down, never awaited.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(1);

    /**
     * Private; instances come from the nested Builder.
     */
    private TicketReprintOpiNlStateMachine() {

    }

    /**
     * Only the request type and workstation id are sent; no amount or card data is needed for a
     * reprint.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext opiNlStateMachineContext) {
        return CardServiceRequest.builder()
                .requestType(RequestType.TICKET_REPRINT.value())
                .workstationId(context().workstationId())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }


    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return false;
    }

    /**
     * Retries only on DEVICE_UNAVAILABLE while the latch is still at 1; every other outcome
     * cancels the timer and returns the result through the superclass. Timer.cancel may be called
     * again after the retry task has already cancelled it.
     */
    @Override
    protected void handleReturningResult() {

        CardServiceResponse serviceResponse = context().serviceResponse();
        if (OverallResultType.DEVICE_UNAVAILABLE.equals(serviceResponse.overallResultType())
                && countDownLatch.getCount() > 0) {
            notifyAboutRetry();
            retryTicketReprint();
        } else {
            timer.cancel();
            super.handleReturningResult();
        }
    }

    /**
     * Logs a "retrieve last ticket" action and returns the overall result value as the state; the
     * failure conversion below is identical.
     */
    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("retrieve last ticket")
                        .protocol(context().terminal().terminalType().toString())
                        .terminal_action_result(serviceResponse.overallResultType().value())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );
        return Result.builder().initialiseAsAdministrationResult().withState(serviceResponse.overallResultType().value()).build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        ElkLogger.instance().log(
                LogRequest.builder()
                        .terminal_action_type("retrieve last ticket")
                        .protocol(context().terminal().terminalType().toString())
                        .terminal_action_result(serviceResponse.overallResultType().value())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build()
        );
        return Result.builder().initialiseAsAdministrationResult().withState(serviceResponse.overallResultType().value()).build();
    }

    /**
     * The socket is closed first so the later reconnect opens a fresh one. The task runs once
     * after 10,000 ms; it counts the latch down before restarting so the restarted run cannot
     * retry again.
     */
    private void retryTicketReprint() {

        socketManager.close();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                countDownLatch.countDown();
                timer.cancel();
                startStateMachine();
            }
        }, 10_000);
    }

    /**
     * Connects, listens, then restarts the flow in that order, so the terminal's replies can be
     * received. A connection failure is logged and reported to the delegate, once as the error
     * code and once wrapped in an Error, and the flow is not restarted.
     */
    private void startStateMachine() {
        try {
            socketManager.connect();
            socketManager.startListeningForMessages();
            start();
        } catch (IOException e) {
            MPALogging.log("Failed to connect to the terminal: " + e.getMessage(), e);
            context().delegate().onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
            context().delegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
        }
    }

    /**
     * The same retry message goes to both delegate outputs, as a plain string list and as a
     * TextLine list.
     */
    private void notifyAboutRetry() {
        var updateMessage = new ArrayList<String>();
        updateMessage.add(MAPIError.RETRY_LAST_ACTION.description());
        context().delegate().showTerminalOutput(updateMessage);
        context().delegate().showTerminalOutputLines(List.of(new TextLine(MAPIError.RETRY_LAST_ACTION.description())));
    }

    /**
     * Nested so it can call the private constructor.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<TicketReprintOpiNlStateMachine, TicketReprintOpiNlStateMachine.Builder, CardServiceResponse> {

        @Override
        protected TicketReprintOpiNlStateMachine createConstruction() {
            return new TicketReprintOpiNlStateMachine();
        }
    }
}
