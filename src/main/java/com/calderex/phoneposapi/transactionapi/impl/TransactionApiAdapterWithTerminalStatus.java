/*
 * Wraps a TransactionApiInteractor so that transactions, recoveries, period closing and EMV
 * diagnosis first ask the helper service for the terminal state and SDK info, and are forwarded
 * only when the state is STATUS_TERMINAL_OPERATIONAL. getPhonePosState chains getStatus and then
 * getSdkInfo, pushes any language and port settings into the interactor, and only then hands the
 * state to the caller's lambda. Wrapping callbacks intercept each result. A DEVICE_UNAVAILABLE
 * result makes the same interactor call run again on the main looper after
 * DELAY_BETWEEN_M_API_OPERATIONS. Other results get their status rewritten and are posted to the
 * caller after DELAY_FOR_COMMUNICATION_CALLBACK_TO_CUSTOMERS, while a non-operational terminal
 * yields a factory-built error without calling the interactor.
 */
package com.calderex.phoneposapi.transactionapi.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalErrorMessage;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalState;
import com.calderex.phoneposapi.personalisationapi.data.PersonalisationInfo;
import com.calderex.phoneposapi.serviceconnection.TerminalHelperServiceApi;
import com.calderex.phoneposapi.transactionapi.TransactionApi;
import com.calderex.phoneposapi.transactionapi.callback.EmvDiagnosisCallback;
import com.calderex.phoneposapi.transactionapi.callback.ForceCancelRecoveryCallback;
import com.calderex.phoneposapi.transactionapi.callback.PeriodClosingCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionRecoveryCallback;
import com.calderex.phoneposapi.transactionapi.data.FailureReason;
import com.calderex.phoneposapi.transactionapi.data.PeriodClosingResult;
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionBlockBypassMode;
import com.calderex.phoneposapi.transactionapi.data.TransactionLanguage;
import com.calderex.phoneposapi.transactionapi.data.TransactionRecoveryRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionStatus;
import com.calderex.phoneposapi.transactionapi.factory.TransactionDataFactory;
import com.calderex.phoneposapi.utils.JsonUtils;

import eu.elnerex.mapi.core.requests.ResultState;

/*
decorator which expects to receive terminal status from personalisation service every time transaction needs to be started
 */
public class TransactionApiAdapterWithTerminalStatus implements TransactionApi {

    /**
     * Supplies terminal status, SDK info and attestation preflight, and is also handed out as the
     * TransactionHistoryApi by getTransactionHistoryApi.
     */
    private final TerminalHelperServiceApi terminalHelperServiceApi;
    private String phonePosApplicationId;
    private TransactionApiInteractor transactionApi;
    /**
     * Wait in milliseconds (5000) before repeating an operation that came back DEVICE_UNAVAILABLE;
     * it is static and non-final, so a change applies to every instance.
     */
    private static long DELAY_BETWEEN_M_API_OPERATIONS = 5000;
    /**
     * Wait in milliseconds (100) before any result, success or failure, is passed to a caller's
     * callback.
     */
    private static long DELAY_FOR_COMMUNICATION_CALLBACK_TO_CUSTOMERS = 100;

    public TransactionApiAdapterWithTerminalStatus(String phonePosApplicationId,
                                                   TerminalHelperServiceApi terminalHelperServiceApi, TransactionApiInteractor transactionApi) {
        this.phonePosApplicationId = phonePosApplicationId;
        this.terminalHelperServiceApi = terminalHelperServiceApi;
        this.transactionApi = transactionApi;
    }

    /**
     * Receives the state and error message from getStatus plus the possibly null
     * PersonalisationInfo, after language and port settings have already been applied to the
     * interactor.
     */
    private interface PhonePosStateCallback {
        void onReady(TerminalState terminalStatus, TerminalErrorMessage errorMessage, PersonalisationInfo sdkInfo);
    }

    @Override
    public void attestationPreflight(Context context) {
        // Also invoked at the start of every startTransaction, so preflight is requested once per
        // transaction attempt made through this class.
        terminalHelperServiceApi.attestationPreflight(context);
    }

    @Override
    public void startTransaction(
            TransactionRequest transactionRequest,
            TransactionCallback transactionCallback,
            Context context) {
        // Uses TransactionBlockBypassMode.DEFAULT when the caller gives no mode.
        startTransaction(transactionRequest, transactionCallback, context, TransactionBlockBypassMode.DEFAULT);
    }


    @Override
    public void startTransaction(TransactionRequest transactionRequest, TransactionCallback transactionCallback, Context context, TransactionBlockBypassMode bypassBlockTransactionMode) {
        print("transaction triggered = " + JsonUtils.toJson(transactionRequest) + ", and the context = " + context);

        // Preflight is requested before the terminal status query; retries triggered later by
        // DEVICE_UNAVAILABLE do not pass through here again.
        attestationPreflight(context);

        // The runnable is run straight away, so the status query starts within this call.
        Runnable continueToTransaction = () -> {
            getPhonePosState(context, ((terminalState, terminalErrorMessage, sdkInfo) -> {
                if (terminalState == TerminalState.STATUS_TERMINAL_OPERATIONAL) {

                    // This anonymous callback is passed as this on every retry, so a repeated
                    // attempt reports back into the same wrapper and repeats again every 5000 ms
                    // for as long as DEVICE_UNAVAILABLE keeps coming back.
                    transactionApi.startTransaction(transactionRequest, new TransactionCallback() {

                        @Override
                        public void onTransactionSuccess(TransactionResponse result) {
                            print("success received on transaction");
                            // Forces the failure reason to NONE on success, so the caller never
                            // sees a leftover reason on a successful status.
                            result.getTransactionStatus().setReason(FailureReason.NONE);
                            provideDelayForCallbackExecutions(() -> transactionCallback.onTransactionSuccess(result));

                        }

                        @Override
                        public void onTransactionFailed(TransactionApiErrorResponse result) {

                            if (isDeviceUnavailableError(result)) {
                                // The retry calls the interactor directly, skipping attestation
                                // preflight and the terminal state check, and reuses the original
                                // request and bypass mode.
                                provideDelayForMapiBlockedOperations(() -> transactionApi.startTransaction(transactionRequest, this, context, bypassBlockTransactionMode));
                            } else {
                                // Replaces the status with a fresh default failed state whose
                                // reason mirrors the original status; for example a
                                // RECOVERY_REQUIRED status becomes the default failed state with
                                // reason RECOVERY_REQUIRED.
                                TransactionStatus transactionResultV2 = updateFailedTransactionStatusToV2(result);
                                result.setTransactionStatus(transactionResultV2);
                                print("failing transaction with status = " + transactionResultV2);
                                provideDelayForCallbackExecutions(() -> transactionCallback.onTransactionFailed(result));
                            }
                        }

                        @Override
                        public void onTransactionResultUnknown(TransactionApiErrorResponse error) {
                            // Unknown results other than DEVICE_UNAVAILABLE reach the caller with
                            // their status untouched, unlike failures.
                            if (isDeviceUnavailableError(error)) {
                                print("receiving unknown with device unavailable, starting again with delay");
                                provideDelayForMapiBlockedOperations(() -> transactionApi.startTransaction(transactionRequest, this, context, bypassBlockTransactionMode));
                            } else {
                                print("notifying unknown transaction result");
                                provideDelayForCallbackExecutions(() -> transactionCallback.onTransactionResultUnknown(error));
                            }
                        }
                    }, context, bypassBlockTransactionMode);
                } else {
                    print("failing transaction startup as terminal is not operational");
                    // The interactor is not called; the caller gets onTransactionFailed with an
                    // error built from the reported state and message.
                    provideDelayForCallbackExecutions(() -> transactionCallback.onTransactionFailed(TransactionDataFactory.provideErrorForNotOperationalTerminal(terminalState, terminalErrorMessage)));
                }
            }));

        };

        continueToTransaction.run();
    }

    @Override
    public void startTransactionRecovery(TransactionRecoveryRequest transactionRecoveryRequest,
                                         TransactionRecoveryCallback recoveryCallback,
                                         Context context) {

        // getPaymentRequestId is read before anything else, so the request must not be null.
        print("transaction recovery triggered = " + transactionRecoveryRequest.getPaymentRequestId() + ", and the context = " + context);
        getPhonePosState(context, ((terminalState, terminalErrorMessage, sdkInfo) -> {
            print("on Phonepos state received = " + terminalState);
            if (terminalState == TerminalState.STATUS_TERMINAL_OPERATIONAL) {
                print("terminal is operational and starting the recovery");
                // Uses the same retry-on-DEVICE_UNAVAILABLE pattern as transactions, with this
                // wrapper passed again on each repeat and no state recheck.
                transactionApi.startTransactionRecovery(transactionRecoveryRequest,
                        new TransactionRecoveryCallback() {

                            @Override
                            public void onLastTransactionSucceeded(TransactionResponse result) {
                                print("on last transaction success, " + JsonUtils.toJson(result));
                                provideDelayForCallbackExecutions(() -> recoveryCallback.onLastTransactionSucceeded(result));

                            }

                            @Override
                            public void onLastTransactionFailed(TransactionApiErrorResponse result) {
                                print("on last transaction failed = " + JsonUtils.toJson(result));
                                print("on last transaction failed = " + JsonUtils.toJson(result.getTransactionStatus()));
                                if (isDeviceUnavailableError(result)) {
                                    provideDelayForMapiBlockedOperations(() -> transactionApi.startTransactionRecovery(transactionRecoveryRequest, this, context));
                                } else {
                                    // ANOTHER_OPERATION_IN_PROGRESS turns into the default unknown
                                    // state; any other status keeps its value with reason NONE.
                                    // The next check sends an UNKNOWN result to
                                    // onRecoveryResultUnknown rather than onLastTransactionFailed.
                                    TransactionStatus transactionResultV2 = updateFailedRecoveryResultToV2(result);
                                    result.setTransactionStatus(transactionResultV2);
                                    print("failing with result = " + transactionResultV2);
                                    if (transactionResultV2 == TransactionStatus.UNKNOWN) {
                                        provideDelayForCallbackExecutions(() -> recoveryCallback.onRecoveryResultUnknown(result));
                                    } else {
                                        provideDelayForCallbackExecutions(() -> recoveryCallback.onLastTransactionFailed(result));

                                    }
                                }
                            }

                            @Override
                            public void onRecoveryResultUnknown(TransactionApiErrorResponse error) {
                                print("on last transaction result unknown = " + JsonUtils.toJson(error));
                                // Same delayed repeat as a failure with DEVICE_UNAVAILABLE; any
                                // other unknown result is forwarded unchanged.
                                if (isDeviceUnavailableError(error)) {
                                    print("received device unavailable error, starting delay");
                                    provideDelayForMapiBlockedOperations(() -> {
                                        print("starting recovery with delay");
                                        transactionApi.startTransactionRecovery(transactionRecoveryRequest, this, context);
                                    });
                                } else {
                                    print("communicating recovery back");
                                    provideDelayForCallbackExecutions(() -> recoveryCallback.onRecoveryResultUnknown(error));
                                }
                            }
                        }, context);


            } else {
                print("payment is not operational and failing the recovery");
                // A non-operational terminal during recovery is reported through
                // onRecoveryResultUnknown, not as a failure as in startTransaction.
                provideDelayForCallbackExecutions(() -> recoveryCallback.onRecoveryResultUnknown(TransactionDataFactory.provideErrorForNotOperationalTerminal(terminalState, terminalErrorMessage)));

            }

        }));

    }

    @Override
    public boolean updateLanguage(TransactionLanguage transactionLanguage) {
        print("update language called with language = " + transactionLanguage);
        // Forwarded at once, with no terminal state check and no delay.
        return transactionApi.updateLanguage(transactionLanguage);
    }

    @Override
    public void cancelMandatoryRecovery(TransactionRecoveryRequest transactionRecoveryRequest, ForceCancelRecoveryCallback callback, Context context) {
        print("canceling mandatory recovery");
        // Forwarded with the caller's own callback, so no retry, status rewrite or delivery delay
        // applies to cancellation.
        transactionApi.cancelMandatoryRecovery(transactionRecoveryRequest, callback, context);
    }

    @Override
    public TransactionAdministrationApi provideAdministrationApi() {
        // Builds a new anonymous administration object per call; it holds no state of its own and
        // works through transactionApi and terminalHelperServiceApi of this instance.
        return getAdministrationApi();
    }

    /**
     * True only when the response, its transaction result and a DEVICE_UNAVAILABLE state are all
     * present; a null response or result counts as not unavailable.
     */
    private boolean isDeviceUnavailableError(TransactionApiErrorResponse result) {
        return result != null
                && result.getTransactionResult() != null
                && ResultState.DEVICE_UNAVAILABLE.equals(result.getTransactionResult().getState());
    }

    /**
     * A new main-looper Handler per call means every caller callback runs on the main thread about
     * 100 ms later, whichever thread delivered the result.
     */
    private void provideDelayForCallbackExecutions(Runnable function) {
        new Handler(Looper.getMainLooper()).postDelayed(function, DELAY_FOR_COMMUNICATION_CALLBACK_TO_CUSTOMERS);
    }

    /**
     * Retried operations are also started from the main thread.
     */
    private void provideDelayForMapiBlockedOperations(Runnable function) {
        new Handler(Looper.getMainLooper()).postDelayed(function, DELAY_BETWEEN_M_API_OPERATIONS);
    }

    private TransactionHistoryApi getTransactionHistoryApi() {
        // The helper service object itself is returned as the history API.
        return terminalHelperServiceApi;
    }

    private TransactionAdministrationApi getAdministrationApi() {
        return new TransactionAdministrationApi() {
            @Override
            public void closePeriod(PeriodClosingCallback callback, Context context) {
                print("requesting period closing");
                getPhonePosState(context, (terminalState, terminalErrorMessage, sdkInfo) -> {
                    if (terminalState == TerminalState.STATUS_TERMINAL_OPERATIONAL) {
                        print("started period closing");
                        // The interactor's administration API is fetched again here and on each
                        // retry rather than being kept.
                        transactionApi.provideAdministrationApi().closePeriod(new PeriodClosingCallback() {
                            @Override
                            public void onPeriodClosedSuccessfully(PeriodClosingResult result) {
                                print("communicating period closing result");
                                provideDelayForCallbackExecutions(() -> callback.onPeriodClosedSuccessfully(result));
                            }

                            @Override
                            public void onPeriodClosedError(TransactionApiErrorResponse error) {
                                if (isDeviceUnavailableError(error)) {
                                    print("device unavailable received, auto-repeating period closing");
                                    // Repeats period closing with this same wrapper, so closing
                                    // keeps repeating while DEVICE_UNAVAILABLE is returned,
                                    // without a new state check.
                                    provideDelayForMapiBlockedOperations(() -> transactionApi.provideAdministrationApi().closePeriod(this, context));
                                } else {
                                    // Period closing errors get the same status rewrite as failed
                                    // transactions.
                                    error.setTransactionStatus(updateFailedTransactionStatusToV2(error));
                                    print("failing period closing with result = " + error.getTransactionStatus());
                                    provideDelayForCallbackExecutions(() -> callback.onPeriodClosedError(error));
                                }
                            }
                        }, context);


                    } else {
                        print("failing period closing as terminal state is not operational");
                        provideDelayForCallbackExecutions(() -> callback.onPeriodClosedError(TransactionDataFactory.provideErrorForNotOperationalTerminal(terminalState, terminalErrorMessage)));
                    }
                });
            }

            @Override
            public void startEmvDiagnosis(EmvDiagnosisCallback callback, Context context) {
                print("requesting emv diagnosis");
                getPhonePosState(context, (terminalState, terminalErrorMessage, sdkInfo) -> {
                    if (terminalState == TerminalState.STATUS_TERMINAL_OPERATIONAL) {
                        print("starting emv diagnosis");
                        // EMV diagnosis failures are not retried on DEVICE_UNAVAILABLE; every
                        // failure is rewritten and delivered.
                        transactionApi.provideAdministrationApi().startEmvDiagnosis(new EmvDiagnosisCallback() {
                            @Override
                            public void onEmvDiagnosisSuccess() {
                                print("returning success for emv diagnosis");
                                provideDelayForCallbackExecutions(callback::onEmvDiagnosisSuccess);
                            }

                            @Override
                            public void onEmvDiagnosisFailure(TransactionApiErrorResponse reason) {
                                // Status is rewritten with the transaction rule, for example
                                // ANOTHER_OPERATION_IN_PROGRESS becomes the default failed state
                                // with that reason.
                                reason.setTransactionStatus(updateFailedTransactionStatusToV2(reason));
                                print("returning failure for emv diagnosis, with status = " + reason.getTransactionStatus());
                                provideDelayForCallbackExecutions(() -> callback.onEmvDiagnosisFailure(reason));
                            }
                        }, context);

                    } else {
                        print("failing emv diagnosis as terminal is not operational");
                        provideDelayForCallbackExecutions(() -> callback.onEmvDiagnosisFailure(TransactionDataFactory.provideErrorForNotOperationalTerminal(terminalState, terminalErrorMessage)));
                    }
                });
            }

            @Override
            public TransactionRecoveryRequest getLastTransactionRequest() {
                // Synchronous and returned directly, with no terminal state check and no delivery
                // delay.
                TransactionRecoveryRequest transactionRecoveryRequest = transactionApi.provideAdministrationApi().getLastTransactionRequest();
                if (transactionRecoveryRequest == null) {
                    print("transaction request record was not found or deleted");
                } else {
                    print("last transaction request = " + transactionRecoveryRequest);
                }
                return transactionRecoveryRequest;
            }

            @Override
            public TransactionHistoryApi provideTransactionHistoryApi() {
                return getTransactionHistoryApi();
            }

            @Override
            public boolean isRecoveryRequiredForLastTransaction() {
                // Returns false when no stored request is found, otherwise the record's own
                // isRecoveryRequired value.
                TransactionRecoveryRequest lastTransactionRequest = getLastTransactionRequest();
                return lastTransactionRequest != null && getLastTransactionRequest().isRecoveryRequired();
            }
        };
    }

    /**
     * Status is requested first and SDK info only inside its callback; onReady runs only inside
     * the getSdkInfo callback, so the operation continues only once both answers have arrived.
     */
    private void getPhonePosState(Context context, PhonePosStateCallback callback) {
        print("requesting phonepos state");
        terminalHelperServiceApi.getStatus(context, (terminalState, terminalErrorMessage) -> {
            print("received status = " + terminalState + ", message = " + terminalErrorMessage + ", requesting sdk info");
            terminalHelperServiceApi.getSdkInfo(context, sdkInfo -> {
                if (sdkInfo != null) {
                    print("received sdk info = " + JsonUtils.toJson(sdkInfo));
                    if (sdkInfo.sdkOptions != null && sdkInfo.sdkOptions.getLanguage() != null) {
                        print("received sdk language = " + sdkInfo.sdkOptions.getLanguage());
                        // Applied before onReady so the operation that follows runs with the SDK's
                        // language.
                        transactionApi.updateSdkLanguage(TransactionLanguage.fromIso(sdkInfo.sdkOptions.getLanguage()));
                    }
                    // Ports are changed only when both terminal and compatibility ports are
                    // present; if either is missing, both stay as they were.
                    if (sdkInfo.terminalPortConfiguration != null && sdkInfo.terminalPortConfiguration.getTerminalPort() != null && sdkInfo.terminalPortConfiguration.getCompatibilityPort() != null) {
                        print("received custom port configuration");
                        transactionApi.setTerminalPort(sdkInfo.terminalPortConfiguration.getTerminalPort());
                        transactionApi.setCompatibilityPort(sdkInfo.terminalPortConfiguration.getCompatibilityPort());
                    }
                } else {
                    print("received null sdk info");
                }

                // Called even when sdkInfo is null; callers decide only on terminalState.
                callback.onReady(terminalState, terminalErrorMessage, sdkInfo);
            });
        });
    }

    /**
     * Builds a fresh default failed state and sets only its reason: RECOVERY_REQUIRED maps to
     * reason RECOVERY_REQUIRED, ANOTHER_OPERATION_IN_PROGRESS to reason
     * ANOTHER_OPERATION_IN_PROGRESS, and any other status to NONE.
     */
    private static TransactionStatus updateFailedTransactionStatusToV2(TransactionApiErrorResponse result) {
        TransactionStatus transactionResultV2 = TransactionStatus.getDefaultFailedState();

        if (result.getTransactionStatus() == TransactionStatus.RECOVERY_REQUIRED) {
            transactionResultV2.setReason(FailureReason.RECOVERY_REQUIRED);

        } else if (result.getTransactionStatus() == TransactionStatus.ANOTHER_OPERATION_IN_PROGRESS) {
            transactionResultV2.setReason(FailureReason.ANOTHER_OPERATION_IN_PROGRESS);

        } else {
            transactionResultV2.setReason(FailureReason.NONE);
        }
        return transactionResultV2;
    }


    /**
     * Recovery variant: only ANOTHER_OPERATION_IN_PROGRESS is replaced, by the default unknown
     * state with that reason.
     */
    private TransactionStatus updateFailedRecoveryResultToV2(TransactionApiErrorResponse result) {
        TransactionStatus transactionResultV2;
        if (result.getTransactionStatus() == TransactionStatus.ANOTHER_OPERATION_IN_PROGRESS) {
            transactionResultV2 = TransactionStatus.getDefaultUnknownState();
            transactionResultV2.setReason(FailureReason.ANOTHER_OPERATION_IN_PROGRESS);
        } else {
            // Keeps the original status object and overwrites its reason with NONE.
            transactionResultV2 = result.getTransactionStatus();
            transactionResultV2.setReason(FailureReason.NONE);
        }
        return transactionResultV2;
    }

    private void print(String message) {
        // Every message from this class is logged under the tag TransactionApi.
        PhonePosApiLogging.log("TransactionApi", message);
    }

}
