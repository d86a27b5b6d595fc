/*
 * Sends a repeat-last-message administration request to the payment terminal and turns the reply
 * into an administration result that wraps details of the previous payment. A management or
 * device-unavailable reply does not end the flow. Instead handleReturningResult tells the
 * delegate, closes the socket and schedules a reconnect on a daemon timer. Each timer tick counts
 * down a shared latch that serves only as a retry counter, and when it reaches zero the last
 * stored response is returned instead. Any other reply goes straight to returnResult, which
 * cancels the timer, chooses the success or failure conversion, hands the result to the delegate
 * and moves to the stopping state.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
import eu.elnerex.mapi.opi.nl.state_machines.PaymentCardHelper;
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

public class RepeatLastMessageOpiChStateMachine extends AbstractOpiNlStateMachine<RepeatLastMessageOpiChStateMachine, CardServiceResponse> {

    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

    /**
     * A daemon timer, so a pending retry does not keep the JVM alive; once it is cancelled in
     * returnResult or after a failed connect, it cannot schedule again.
     */
    private final Timer timer = new Timer(true);
    /**
     * Never awaited, only counted down. Starting at 31, ticks 1 to 30 leave counts 30 down to 1
     * and reconnect, and tick 31 reaches 0 and returns the result.
     */
    private final CountDownLatch countDownLatch = new CountDownLatch(31);

    /**
     * Private, so instances are created only through Builder.createConstruction.
     */
    private RepeatLastMessageOpiChStateMachine(){

    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // The request carries only the request type and the workstation id, with no amount or
        // request id.
        return CardServiceRequest.builder()
            .requestType(RequestType.REPEAT_LAST_MESSAGE.value())
            .workstationId(context().workstationId())
            .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * No signature or identification step applies to a repeat-last-message reply, so all three
     * checks answer false.
     */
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

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {

        // Logged as a terminal action rather than a transaction, using the overall result of the
        // repeat request itself.
        ElkLogger.instance().log(LogRequest.builder()
            .terminal_action_type("repeat last message")
            .protocol(context().terminal().terminalType().toString())
            .terminal_action_result(serviceResponse.overallResultType().value())
            .terminal_action_status(LogStatus.COMPLETED)
            .type(LogType.TERMINAL_ACTION)
            .build());

        // The card is built first because PaymentDetails takes the finished PaymentCard.
        PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(serviceResponse, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(serviceResponse, paymentCardBuilder);

        PaymentDetails.PaymentDetailsBuilder lastPaymentDetailsBuilder = PaymentDetails.builder()
            .paymentCard(paymentCardBuilder.build());
        // Unlike a sale, the request id and workstation id come from the original header, so the
        // details describe the repeated earlier transaction.
        paymentCardHelper.convertOriginalHeaderRequestId(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertStan(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertCurrency(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertAmount(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertTrxReferenceNumber(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertOriginalHeaderWorkstationId(serviceResponse, lastPaymentDetailsBuilder);

        // The inner payment state is the original header's overall result, or null when the header
        // has none; originalHeader() itself must not be null here.
        var lastPaymentResult = Result.builder()
            .initialiseAsPaymentResult(lastPaymentDetailsBuilder.build())
            .withState(serviceResponse.originalHeader().overallResult() != null ? serviceResponse.originalHeader().overallResult().value() : null)
            .build();

        // The outer administration result wraps the earlier payment, and its state is the overall
        // result of this repeat request.
        return Result.builder()
            .initialiseAsAdministrationResult(lastPaymentResult)
            .withState(serviceResponse.overallResultType().value())
            .build();
    }

    @Override
    protected void handleReturningResult() {

        var serviceResponse = context().serviceResponse();
        // Both of these results lead to a retry rather than a returned result.
        if (OverallResultType.MANAGEMENT.equals(serviceResponse.overallResultType())
            || OverallResultType.DEVICE_UNAVAILABLE.equals(serviceResponse.overallResultType())){

            // The user is told first so the retry message shows during the ten-second wait.
            notifyAboutRetry();
            retryRepeatLastMessage();
            return;
        }

        returnResult();
    }

    private void notifyAboutRetry() {
        List<String> updateMessage = new ArrayList<>();
        // The same text is sent both as plain strings and as TextLine objects, so both delegate
        // output methods receive it.
        updateMessage.add(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description());

        context().delegate().showTerminalOutput(updateMessage);
        context().delegate().showTerminalOutputLines(List.of(new TextLine(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description())));
    }

    // Retries after 10 seconds; after 30 retries the last response is returned as result.
    private void retryRepeatLastMessage() {

        // The connection is closed before scheduling so startStateMachine opens a fresh one on the
        // next tick.
        socketManager.close();

        timer.schedule(new TimerTask() {
            public void run() {
                // Runs on the timer thread, so returnResult or the restart happens off the
                // caller's thread.
                countDownLatch.countDown();
                if (countDownLatch.getCount() == 0) {
                    returnResult();
                } else {
                    startStateMachine();
                }
            }
        }, 10 * 1000);

    }

    /**
     * Reconnects, resumes listening and then restarts the flow, which sends the repeat request
     * again.
     */
    private void startStateMachine() {

        try {
            socketManager.connect();
            socketManager.startListeningForMessages();

            start();

        } catch (IOException e) {
            MPALogging.log("Failed to connect to the terminal: " + e.getMessage(), e);
            // The timer is cancelled so no further ticks follow; the error reaches the delegate
            // both as MAPIError and wrapped in Error, and no result is delivered.
            timer.cancel();
            context().delegate().onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
            context().delegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
        }
    }

    /**
     * On the final retry tick, the stored response is still the management or device-unavailable
     * one, so the failure conversion is used.
     */
    private void returnResult() {
        timer.cancel();
        var serviceResponse = context().serviceResponse();
        Result result = null;
        // Only SUCCESS gets the detailed conversion with the wrapped last payment; every other
        // result gets the state-only failure result.
        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())){
            result = convertServiceResponseToSuccessResult(serviceResponse);
        } else {
            result = convertServiceResponseToFailureResult(serviceResponse);
        }

        context().delegate().onResult(result);
        // The state changes only after the delegate has received the result.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {

        ElkLogger.instance().log(LogRequest.builder()
            .terminal_action_type("repeat last message")
            .protocol(context().terminal().terminalType().toString())
            .terminal_action_result(serviceResponse.overallResultType().value())
            .terminal_action_status(LogStatus.COMPLETED)
            .type(LogType.TERMINAL_ACTION)
            .build());

        // Carries only the state, with no details of the earlier payment.
        return Result.builder()
            .initialiseAsAdministrationResult()
            .withState(serviceResponse.overallResultType().value())
            .build();
    }

    public static class Builder extends AbstractAdministrationFlowBuilder<RepeatLastMessageOpiChStateMachine, Builder, CardServiceResponse> {

        @Override
        protected RepeatLastMessageOpiChStateMachine createConstruction() {
            return new RepeatLastMessageOpiChStateMachine();
        }
    }
}
