/*
 * Asks the terminal to repeat its last message and reports the earlier transaction, wrapped in an
 * administration result. If the terminal replies MANAGEMENT or DEVICE_UNAVAILABLE, the machine
 * closes the socket and waits ten seconds on its timer. It then reconnects and restarts itself.
 * Every timer run counts the latch down, and the run that reaches zero returns the latest reply
 * instead of retrying. The timer, the latch and the socket manager are shared across attempts.
 * returnResult is the single exit: it cancels the timer, hands the result to the delegate and
 * moves the machine to STOPPING_STATE_MACHINE.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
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

public class RepeatLastMessageOpiNlStateMachine extends AbstractOpiNlStateMachine<RepeatLastMessageOpiNlStateMachine, CardServiceResponse> {
    /**
     * Each convert call copies one field from the response into the given builder.
     */
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();
    /**
     * A daemon timer does not keep the JVM alive while a retry is pending. Its single thread runs
     * the retry tasks one after another.
     */
    private final Timer timer = new Timer(true);
    // Limits the number of retries before the last response is returned as is
    private final CountDownLatch countDownLatch = new CountDownLatch(31);

    /**
     * Only the nested Builder can create instances.
     */
    private RepeatLastMessageOpiNlStateMachine() {
    }

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // The request carries only the type, workstation and posData; there is no amount and no
        // request id.
        return CardServiceRequest.builder()
                .requestType(RequestType.REPEAT_LAST_MESSAGE.value())
                .workstationId(context().workstationId())
                .posData(context().posData())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // Each of the three flags is read from the repeated transaction's authorisation response
        // and defaults to false when the resolver yields nothing.
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestMerchantSignature())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerIdentification())
                .orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // Rebuilds the card data of the repeated transaction from the response.
        PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(serviceResponse, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(serviceResponse, paymentCardBuilder);

        // Each helper call fills one payment-detail field from the response, such as the original
        // request id, STAN, amount or approval code.
        PaymentDetails.PaymentDetailsBuilder lastPaymentDetailsBuilder = PaymentDetails.builder()
                .paymentCard(paymentCardBuilder.build());
        paymentCardHelper.convertOriginalHeaderRequestId(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertStan(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertCurrency(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertAmount(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertOriginalHeaderWorkstationId(serviceResponse, lastPaymentDetailsBuilder);
        paymentCardHelper.convertCardToken(serviceResponse, lastPaymentDetailsBuilder);

        TrackingToken trackingToken = null;
        // A tracking token is added only when both the private data and its token item are
        // present.
        if (serviceResponse.privateData() != null && serviceResponse.privateData().tokenItem() != null) {
            trackingToken = TrackingToken.builder()
                    .tokenPurpose(serviceResponse.privateData().tokenItem().tokenPurpose())
                    .token(serviceResponse.privateData().tokenItem().token())
                    .build();
        }

        // This inner result uses the original header's overall result as its state. That is the
        // outcome of the repeated transaction, not of this request, and it is null when the header
        // has none.
        Result lastPaymentResult = Result.builder()
                .initialiseAsPaymentResult(lastPaymentDetailsBuilder.build())
                .withState(serviceResponse.originalHeader().overallResult() != null ? serviceResponse.originalHeader().overallResult().value() : null)
                .trackingToken(trackingToken)
                .preAuthReference(serviceResponse.privateData() != null ? serviceResponse.privateData().preAuthReferenceRequest().orElse(null) : null)
                .build();

        // The outer state is the repeat request's own overall result, and the inner payment result
        // travels inside it.
        return Result.builder()
                .initialiseAsAdministrationResult(lastPaymentResult)
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse serviceResponse = context().serviceResponse();
        if (OverallResultType.MANAGEMENT.equals(serviceResponse.overallResultType()) ||
                OverallResultType.DEVICE_UNAVAILABLE.equals(serviceResponse.overallResultType())) {
            notifyAboutRetry();
            retryRepeatLastMessage();
        } else {
            returnResult();
        }
    }

    /**
     * The same retry message is pushed through both delegate output calls, once as plain strings
     * and once as a TextLine.
     */
    private void notifyAboutRetry() {
        List<String> updateMessage = new ArrayList<>();
        updateMessage.add(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description());
        context().delegate().showTerminalOutput(updateMessage);
        context().delegate().showTerminalOutputLines(List.of(new TextLine(MAPIError.RETRY_REPEAT_LAST_MESSAGE.description())));
    }

    private void retryRepeatLastMessage() {
        // The socket is closed before the wait, so startStateMachine opens a fresh connection.
        socketManager.close();
        // Runs once, 10,000 ms later, on the timer thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Counting down before the check means the 31st run sees zero and returns the
                // result.
                countDownLatch.countDown();
                if (countDownLatch.getCount() == 0) {
                    returnResult();
                } else {
                    startStateMachine();
                }
            }
        }, 10000);
    }

    /**
     * Connecting and listening come before start(), so the reply to the new request is received.
     */
    private void startStateMachine() {
        try {
            socketManager.connect();
            socketManager.startListeningForMessages();
            start();
        } catch (IOException e) {
            // On a failed connection, the error is reported twice (as an error code and as an
            // Error object) and the timer is cancelled. No later retry or result follows.
            MPALogging.log("Failed to connect to the terminal: " + e.getMessage(), e);
            context().delegate().onError(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL);
            context().delegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL));
            timer.cancel();
        }
    }

    private void returnResult() {
        // Uses the latest stored reply. After the retries run out, this is the last MANAGEMENT or
        // DEVICE_UNAVAILABLE reply, so it goes down the failure path.
        CardServiceResponse serviceResponse = context().serviceResponse();
        Result result;
        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
            result = convertServiceResponseToSuccessResult(serviceResponse);
        } else {
            result = convertServiceResponseToFailureResult(serviceResponse);
        }
        // The timer is cancelled before the result is delivered, so no queued retry can restart
        // the machine afterwards.
        timer.cancel();
        context().delegate().onResult(result);
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        // The failure result carries no details of the earlier payment, only the overall result
        // value as state.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    /**
     * Builds the machine through its private constructor.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<RepeatLastMessageOpiNlStateMachine, Builder, CardServiceResponse> {

        @Override
        protected RepeatLastMessageOpiNlStateMachine createConstruction() {
            return new RepeatLastMessageOpiNlStateMachine();
        }

    }
}
