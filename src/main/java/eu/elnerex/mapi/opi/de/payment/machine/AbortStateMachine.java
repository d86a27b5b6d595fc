/*
 * Sends an abort card service request on the existing connection, then blocks inside runState on a
 * one-count latch for up to six seconds. received() counts the latch down only for a response
 * whose request ID matches the abort request; a connection loss also counts it down after setting
 * an error. FINALIZING_ABORT logs and classifies the outcome: SUCCESS or ABORTED means a
 * successful abort, other results mean an abort error, and a recorded error goes to the generic
 * error state. Each COMMUNICATE state posts its delegate callbacks to the Android main loop.
 */
package eu.elnerex.mapi.opi.de.payment.machine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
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
import eu.elnerex.mapi.opi.de.payment.OpiOutputStateMachine;
import eu.elnerex.mapi.opi.de.payment.OpiStateMachine;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AbortStateMachine
        extends OpiOutputStateMachine<TerminalDelegate>
        implements Channel0Client.Delegate {

  /**
   * Upper bound on the wait in START_ABORT for the matching abort response.
   */
  protected static final long T2_TIMEOUT_IN_SECONDS = 6;

  /**
   * Created anew with count 1 on each START_ABORT. It is null until then, which is why
   * connectionLost checks it.
   */
  private CountDownLatch latch;
  /**
   * Kept so received() can match incoming response IDs against the pending abort.
   */
  private CardServiceRequest request;
  private CardServiceResponse response;

  /**
   * Null means no failure recorded. FINALIZING_ABORT dereferences the response only when this is
   * null.
   */
  private MAPIError error;

  /**
   * Registration happens in the constructor, not in abort(), so connection callbacks can arrive
   * before any abort starts.
   */
  public AbortStateMachine(
          XmlSerializer xmlSerializer, OpiService opiService, ExternalTerminal terminal) {
    super(xmlSerializer, opiService, terminal);
    opiService.addDelegate(this);
  }

  /**
   * Does not connect. START_ABORT relies on a connection that already exists.
   */
  public void abort(TerminalDelegate delegate) {
    MPALogging.log("Aborting");
    super.delegate = delegate;
    moveTo(OpiStateMachine.State.START_ABORT);
  }

  @Override
  protected void runState() {
    switch (state) {
      case START_ABORT:
        latch = new CountDownLatch(1);
        request = CardServiceRequest.abort(workstationId, SocketMode.SINGLE, terminal);
        // Without a live connection nothing is sent, the wait is skipped, and a connect failure is
        // recorded.
        if (opiService != null && opiService.isConnected()) {
          opiService.sendToTerminal(toXml(request));
          try {
            // await returns false when the six seconds pass without a countdown.
            if (!latch.await(T2_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)) {
              MPALogging.log("T2 timeout while waiting for terminal response");
              // The timeout is signalled through the service; error is not set here. The service's
              // callback moves to the error state.
              opiService.t2Timeout();
              opiService.removeDelegate(this);
              break;
            }
            // connectionLost sets this error before counting down, which lets the two wake-up
            // causes be told apart.
            if (MAPIError.TERMINAL_CONNECTION_LOST.equals(this.error)) {
              // Released by the connection-loss callback, which already moved to the error state.
              opiService.removeDelegate(this);
              break;
            }
          } catch (InterruptedException e) {
            // An interruption is treated like a connection loss and ends in the error state via
            // FINALIZING_ABORT.
            this.error = MAPIError.TERMINAL_CONNECTION_LOST;
          }
        } else {
          this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
        }
        // Reaches FINALIZING_ABORT when a response arrived, the wait was interrupted, or no
        // connection existed.
        moveTo(OpiStateMachine.State.FINALIZING_ABORT);
        break;
      case FINALIZING_ABORT:
        OpiStateMachine.State nextState;
        if (error == null) {
          ElkLogger.instance().log(LogRequest.builder()
                  .terminal_action_type("abort on same connection")
                  .protocol(terminal.terminalType().toString())
                  .terminal_action_result(response.overallResult().toString())
                  .terminal_action_status(LogStatus.COMPLETED)
                  .type(LogType.TERMINAL_ACTION)
                  .build());
          // For example, an overall result of ABORTED counts as a successful abort, just like
          // SUCCESS.
          if (ResultState.SUCCESS.equals(response.overallResult()) || ResultState.ABORTED.equals(response.overallResult())) {
            nextState = OpiStateMachine.State.COMMUNICATE_ABORT_SUCCESS_STATE;
          } else {
            nextState = OpiStateMachine.State.COMMUNICATE_ABORT_ERROR_STATE;
          }
        } else {
          nextState = OpiStateMachine.State.COMMUNICATE_ERROR_STATE;
        }
        moveTo(nextState);
        // Unregistering here stops later terminal messages from reaching this machine.
        opiService.removeDelegate(this);
        break;
      case COMMUNICATE_ERROR_STATE:
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("abort on same connection")
                .protocol(terminal.terminalType().toString())
                .terminal_action_result(error.description())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The error reaches the delegate twice, once raw and once wrapped in an Error result.
        androidMainLoopSchedulerInstance.execute(
                () -> {
                  delegate.onError(error);
                  delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(error));
                });
        break;
      case COMMUNICATE_ABORT_ERROR_STATE:
        androidMainLoopSchedulerInstance.execute(
                () -> {
                  // Here the failure result is built from the overall result alone, not from the
                  // whole response.
                  PaymentAdministrationResult paymentAdministrationResult = PaymentAdministrationResult.failure(response.overallResult());
                  delegate.onPaymentAdministrationError(paymentAdministrationResult);
                  delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.ABORT_ERROR, paymentAdministrationResult));
                });
        break;
      case COMMUNICATE_ABORT_SUCCESS_STATE:
        androidMainLoopSchedulerInstance.execute(
                () -> delegate.onPaymentAdministrationSuccess(PaymentAdministrationResult.success(response.overallResult())));
        break;
    }
  }

  @Override
  public void received(String message) {
    // A response with another request ID, one that fails to parse, or one arriving before any
    // request is ignored, and the wait continues.
    CardServiceResponse cardServiceResponse = fromXml(message, CardServiceResponse.class);
    if (cardServiceResponse != null && request != null
            && request.requestId().equals(cardServiceResponse.requestId())) {
      this.response = cardServiceResponse;
      latch.countDown();
    }
  }

  @Override
  public void connectionFailed() {
    this.error = MAPIError.FAILED_TO_CONNECT_TO_TERMINAL;
    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connectionLost() {
    // Skipped once a timeout has been recorded, so RESPONSE_TIMEOUT stands. Otherwise the
    // countdown wakes a waiting START_ABORT, which then exits without going to FINALIZING_ABORT.
    if (!MAPIError.RESPONSE_TIMEOUT.equals(this.error)) {
      this.error = MAPIError.TERMINAL_CONNECTION_LOST;
      moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
      if (latch != null) {
        latch.countDown();
      }
    }
  }

  @Override
  public void t2Timeout() {
    // Records the timeout and reports it through the generic error state.
    this.error = MAPIError.RESPONSE_TIMEOUT;
    moveTo(OpiStateMachine.State.COMMUNICATE_ERROR_STATE);
  }

  @Override
  public void connected() {
    //DO NOT NEED ANY FURTHER ACTION AFTER ESTABLISHING CONNECTION.
  }
}
