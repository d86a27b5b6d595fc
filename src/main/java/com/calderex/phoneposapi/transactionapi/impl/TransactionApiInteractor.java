/*
 * Runs payment transactions, recovery of an earlier transaction, period closing and EMV diagnosis
 * against an external terminal, and refuses a new operation while the in-progress flag is set.
 * Each start method checks that flag, then calls startNextOperation, which sets it and posts the
 * real work on a Handler so that at least 500 ms pass after the previous operation finished.
 * Wrapper callbacks report to the caller, write a local history item for transactions and
 * recoveries, clear the flag, cancel any queued screen launch and stamp the finish time. A new
 * transaction is also refused while the last history item is unresolved, unless a non-default
 * bypass mode is passed. Transactions and recoveries schedule a delayed transaction screen that
 * opens only if the operation is still running by then.
 */
package com.calderex.phoneposapi.transactionapi.impl;

import android.content.Context;
import android.os.Handler;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.transactionapi.TransactionApi;
import com.calderex.phoneposapi.transactionapi.api.LocalTransactionHistoryApi;
import com.calderex.phoneposapi.transactionapi.api.MApiTransactionWrapper;
import com.calderex.phoneposapi.transactionapi.api.MapiRecoveryWrapper;
import com.calderex.phoneposapi.transactionapi.api.TransactionUiHandler;
import com.calderex.phoneposapi.transactionapi.callback.EmvDiagnosisCallback;
import com.calderex.phoneposapi.transactionapi.callback.ForceCancelRecoveryCallback;
import com.calderex.phoneposapi.transactionapi.callback.PeriodClosingCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionRecoveryCallback;
import com.calderex.phoneposapi.transactionapi.data.LocalTransactionHistoryItem;
import com.calderex.phoneposapi.transactionapi.data.PeriodClosingResult;
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionBlockBypassMode;
import com.calderex.phoneposapi.transactionapi.data.TransactionLanguage;
import com.calderex.phoneposapi.transactionapi.data.TransactionRecoveryRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionResult;
import com.calderex.phoneposapi.transactionapi.data.TransactionStatus;
import com.calderex.phoneposapi.transactionapi.factory.TransactionDataFactory;
import com.calderex.phoneposapi.transactionapi.utils.MapiTerminalFactory;
import com.calderex.phoneposapi.utils.JsonUtils;

import eu.elnerex.mapi.core.terminal.ExternalTerminal;

public class TransactionApiInteractor implements TransactionApi {

    /**
     * Default ports handed to MapiTerminalFactory for every terminal built; setTerminalPort and
     * setCompatibilityPort replace them for later operations.
     */
    private static final int TERMINAL_PORT_DEFAULT = 20002;
    private static final int COMPATIBILITY_PORT_DEFAULT = 20007;

    private static final long TRANSACTION_SCREEN_SHOW_UP_DELAY_TRANSACTION = 500;
    private static final long TRANSACTION_SCREEN_SHOW_UP_DELAY_RECOVERY = 500;
    /**
     * Minimum gap between the end of one operation and the start of the next;
     * getDelayNeededForNextOperation pads the start delay up to this value.
     */
    private static final long MIN_DELAY_BETWEEN_M_API_OPERATIONS = 500;
    private static final String deprecationMessage = "Please use PhonePosFactory.getPhonePosApi(..)" +
            ".getTransactionApi() instead of the deprecated PhonePosFactory.getTransactionApi(..)";
    private final String applicationId;
    private final LocalTransactionHistoryApi localTransactionHistoryApi;
    private final MApiTransactionWrapper mApiTransactionWrapper;
    private final MapiRecoveryWrapper mapiRecoveryWrapper;
    private final TransactionUiHandler transactionUiHandler;
    private TransactionAdministrationApi administrationApi;
    /**
     * Seeded from the stored history in the constructor and replaced on each initiateTransaction;
     * used as the history key by every recovery callback and as a fallback when a result carries
     * no request id.
     */
    private String lastTransactionRequestId;
    /**
     * Starts at construction time, so an operation started right after construction is also held
     * back for up to 500 ms.
     */
    private long lastTransactionFinishTimeMilli = System.currentTimeMillis();

    /**
     * Set true by startNextOperation before the delay and false by onOperationFinished; every
     * start method reads it to refuse overlapping operations.
     */
    private Boolean isOperationInProcess = false;
    /**
     * sdkLanguage is consulted only while localLanguage is NONE; see resolveLanguage.
     */
    private TransactionLanguage sdkLanguage = TransactionLanguage.NONE;
    private TransactionLanguage localLanguage = TransactionLanguage.NONE;
    private int terminalPort = TERMINAL_PORT_DEFAULT;
    private int compatibilityPort = COMPATIBILITY_PORT_DEFAULT;


    public TransactionApiInteractor(String applicationId,
                                    LocalTransactionHistoryApi localTransactionHistoryApi,
                                    MApiTransactionWrapper mApiTransactionWrapper,
                                    MapiRecoveryWrapper mapiRecoveryWrapper,
                                    TransactionUiHandler transactionUiHandler) {
        this.applicationId = applicationId;
        this.localTransactionHistoryApi = localTransactionHistoryApi;
        this.mApiTransactionWrapper = mApiTransactionWrapper;
        this.mapiRecoveryWrapper = mapiRecoveryWrapper;
        this.transactionUiHandler = transactionUiHandler;
        // Recovery callbacks record their outcome under lastTransactionRequestId, so seeding it
        // here lets a recovery on a fresh instance update the stored item.
        if (localTransactionHistoryApi.getLastTransaction() != null) {
            this.lastTransactionRequestId = localTransactionHistoryApi.getLastTransaction().getRequestId();
        }
        // Built once; provideAdministrationApi returns this same instance every time.
        administrationApi = getAdministrationApi();
    }

    public void setTerminalPort(int terminalPort) {
        this.terminalPort = terminalPort;
    }

    public void setCompatibilityPort(int compatibilityPort) {
        this.compatibilityPort = compatibilityPort;
    }

    @Override
    public void attestationPreflight(Context context) {
        // Kept only to satisfy the interface; always throws with the deprecation message.
        throw new UnsupportedOperationException(deprecationMessage);
    }

    @Override
    public void startTransaction(TransactionRequest transactionRequest,
                                 TransactionCallback transactionCallback, Context context) {
        startTransaction(transactionRequest, transactionCallback, context, TransactionBlockBypassMode.DEFAULT);
    }

    @Override
    public void startTransaction(TransactionRequest transactionRequest,
                                 TransactionCallback transactionCallback, Context context, TransactionBlockBypassMode transactionBlockBypassMode) {
        // The in-progress check comes first, so an ongoing operation is reported even when the
        // last transaction is also unresolved.
        if (isOperationInProgress()) {
            print("failing transaction as another operation is in progress");
            transactionCallback.onTransactionFailed(TransactionDataFactory.provideErrorForOngoingOperation());
        } else if (isLastTransactionUnresolved() && TransactionBlockBypassMode.DEFAULT.equals(transactionBlockBypassMode)) {
            print("failing transaction as last one was not resolved, mode = " + transactionBlockBypassMode.name());
            transactionCallback.onTransactionFailed(TransactionDataFactory.provideErrorForUnresolvedTransaction());
        } else {
            // The flag is set now, and initiateTransaction runs only after the computed delay.
            startNextOperation(() -> initiateTransaction(transactionRequest, transactionCallback, context));
        }
    }

    @Override
    public void startTransactionRecovery(TransactionRecoveryRequest transactionRecoveryRequest,
                                         TransactionRecoveryCallback recoveryCallback,
                                         Context context) {
        if (isOperationInProgress()) {
            print("failing recovery as another operation is in progress");
            recoveryCallback.onLastTransactionFailed(TransactionDataFactory.provideErrorForOngoingOperation());
        } else {
            // Drops a screen launch still queued from an earlier operation, so only the launch
            // scheduled by initiateRecovery can fire.
            transactionUiHandler.cancel();
            startNextOperation(() -> initiateRecovery(transactionRecoveryRequest, recoveryCallback, context));
        }
    }

    @Override
    public void cancelMandatoryRecovery(TransactionRecoveryRequest transactionRecoveryRequest,
                                        ForceCancelRecoveryCallback callback, Context context) {
        // Marks the last history item resolved without contacting the terminal or touching the
        // in-progress flag, which unblocks later transactions.
        ignoreLastTransaction();
        callback.onRecoveryCanceled(transactionRecoveryRequest);
    }

    @Override
    public boolean updateLanguage(TransactionLanguage transactionLanguage) {
        // Null is stored as NONE; UNKNOWN is stored as given but makes the method return false,
        // while any other value, null included, returns true.
        localLanguage = transactionLanguage == null ? TransactionLanguage.NONE : transactionLanguage;
        print("set local language to " + localLanguage);
        return !TransactionLanguage.UNKNOWN.equals(transactionLanguage);
    }

    protected void updateSdkLanguage(TransactionLanguage transactionLanguage) {
        // Null is stored as NONE, which resolveLanguage then returns when no local language is
        // set.
        sdkLanguage = transactionLanguage == null ? TransactionLanguage.NONE : transactionLanguage;
        print("set sdk language to " + sdkLanguage);
    }

    @Override
    public TransactionAdministrationApi provideAdministrationApi() {
        return administrationApi;
    }

    private MApiTransactionWrapper.Callback getTransactionWrapperCallback(TransactionCallback transactionCallback) {
        return new MApiTransactionWrapper.Callback() {
            @Override
            public void onTransactionSuccess(TransactionResponse response) {
                // The caller hears the result before the history write and flag reset, so starting
                // another operation from inside this callback is refused as still in progress.
                transactionCallback.onTransactionSuccess(response);
                onTransactionOperationFinished(response.getTransactionStatus(), getRequestIdFromResultOrLast(response.getTransactionResult()));
            }

            @Override
            public void onTransactionError(TransactionApiErrorResponse errorResponse) {
                // UNKNOWN status goes to onTransactionResultUnknown and any other status to
                // onTransactionFailed; both paths record the status in history.
                if (TransactionStatus.UNKNOWN.equals(errorResponse.getTransactionStatus())) {
                    transactionCallback.onTransactionResultUnknown(errorResponse);
                } else {
                    transactionCallback.onTransactionFailed(errorResponse);
                }
                onTransactionOperationFinished(errorResponse.getTransactionStatus(),
                        getRequestIdFromResultOrLast(errorResponse.getTransactionResult()));
            }
        };
    }

    private MapiRecoveryWrapper.Callback getRecoveryWrapperCallback(TransactionRecoveryCallback transactionRecoveryCallback) {
        return new MapiRecoveryWrapper.Callback() {
            @Override
            public void onLastTransactionResultUnknown(TransactionApiErrorResponse errorResponse) {
                print("receive unknown callback " + JsonUtils.toJson(errorResponse));
                transactionRecoveryCallback.onRecoveryResultUnknown(errorResponse);
                // Recovery outcomes are recorded under lastTransactionRequestId, not under the id
                // in the recovery request.
                onTransactionOperationFinished(errorResponse.getTransactionStatus(), lastTransactionRequestId);
            }

            @Override
            public void onLastTransactionHasFailed(TransactionApiErrorResponse transactionApiErrorResponseResult) {
                print("received failure callback with status = " + transactionApiErrorResponseResult.getTransactionStatus());
                print("receive failure callback " + JsonUtils.toJson(transactionApiErrorResponseResult));
                transactionRecoveryCallback.onLastTransactionFailed(transactionApiErrorResponseResult);
                onTransactionOperationFinished(transactionApiErrorResponseResult.getTransactionStatus(), lastTransactionRequestId);
            }

            @Override
            public void onLastTransactionWasSuccessful(TransactionResponse transactionResponse) {
                print("receive success callback " + JsonUtils.toJson(transactionResponse));
                transactionRecoveryCallback.onLastTransactionSucceeded(transactionResponse);
                onTransactionOperationFinished(transactionResponse.getTransactionStatus(), lastTransactionRequestId);
            }
        };
    }

    /**
     * The flag is set before the delay so a second start inside the waiting window is refused; new
     * Handler() binds to the calling thread's Looper, so this must run on a Looper thread.
     * Example: last operation ended 200 ms ago, work is posted with a 300 ms delay.
     */
    public void startNextOperation(Runnable startOperationCallback) {
        print("start next operation was initiated");
        updateOperationInProgress(true);
        long delayForNextOperation = getDelayNeededForNextOperation();
        new Handler().postDelayed(startOperationCallback, delayForNextOperation);
    }

    private TransactionAdministrationApi getAdministrationApi() {
        return new TransactionAdministrationApi() {
            @Override
            public void closePeriod(PeriodClosingCallback callback, Context context) {
                if (isOperationInProgress()) {
                    callback.onPeriodClosedError(TransactionDataFactory.provideErrorForOngoingOperation());
                } else {
                    // Period closing writes no history item, and the wrapper callback clears the
                    // flag before forwarding, so the caller may start a new operation from inside
                    // its callback.
                    startNextOperation(() -> new MApiPeriodClosingWrapper().closePeriod(getExternalTerminal(), new PeriodClosingCallback() {
                        @Override
                        public void onPeriodClosedSuccessfully(PeriodClosingResult result) {
                            onOperationFinished();
                            callback.onPeriodClosedSuccessfully(result);
                        }

                        @Override
                        public void onPeriodClosedError(TransactionApiErrorResponse error) {
                            onOperationFinished();
                            callback.onPeriodClosedError(error);
                        }
                    }));
                }
            }

            @Override
            public void startEmvDiagnosis(EmvDiagnosisCallback callback, Context context) {
                if (isOperationInProgress()) {
                    callback.onEmvDiagnosisFailure(TransactionDataFactory.provideErrorForOngoingOperation());
                } else {
                    startNextOperation(
                            () -> new EmvDiagnosisWrapper().startEmvDiagnosis(getExternalTerminal(), new EmvDiagnosisCallback() {
                                @Override
                                public void onEmvDiagnosisSuccess() {
                                    onOperationFinished();
                                    callback.onEmvDiagnosisSuccess();
                                }

                                @Override
                                public void onEmvDiagnosisFailure(TransactionApiErrorResponse reason) {
                                    onOperationFinished();
                                    callback.onEmvDiagnosisFailure(reason);
                                }
                            }));
                }
            }

            @Override
            public TransactionRecoveryRequest getLastTransactionRequest() {
                LocalTransactionHistoryItem lastTransaction = localTransactionHistoryApi.getLastTransaction();
                // Returns null when there is no stored item or it lacks a request id; otherwise
                // the second argument is true exactly when the stored item is unresolved.
                if (lastTransaction == null || lastTransaction.getRequestId() == null) {
                    print("no last transaction found, returning null");
                    return null;
                } else {
                    print("get last transaction request called " + lastTransaction.getRequestId());
                    return new TransactionRecoveryRequest(lastTransaction.getRequestId(), !lastTransaction.isResolved());
                }
            }

            @Override
            public TransactionHistoryApi provideTransactionHistoryApi() {
                throw new UnsupportedOperationException(deprecationMessage);
            }

            @Override
            public boolean isRecoveryRequiredForLastTransaction() {
                throw new UnsupportedOperationException(deprecationMessage);
            }
        };
    }

    public void initiateRecovery(TransactionRecoveryRequest transactionRecoveryRequest,
                                 TransactionRecoveryCallback recoveryCallback, Context context) {
        print("initiating recovery with screen delay");
        // The recovery is started before the screen is scheduled; the screen opens after 500 ms
        // only if no result has arrived by then.
        mapiRecoveryWrapper.startRecovery(transactionRecoveryRequest, getExternalTerminal(),
                getRecoveryWrapperCallback(recoveryCallback));
        startTransactionScreen(TRANSACTION_SCREEN_SHOW_UP_DELAY_RECOVERY, context);
    }

    private void initiateTransaction(TransactionRequest transactionRequest, TransactionCallback transactionCallback, Context context) {
        print("sending transaction data");
        // The request id comes from the wrapper and an unresolved history item is saved at once,
        // so if no result is ever recorded the next default startTransaction is blocked until
        // recovery or cancelMandatoryRecovery.
        lastTransactionRequestId = mApiTransactionWrapper.startTransaction(transactionRequest, getExternalTerminal(),
                getTransactionWrapperCallback(transactionCallback));
        localTransactionHistoryApi.saveNewTransactionHistoryItem(LocalTransactionHistoryItem.getUnresolvedItem(lastTransactionRequestId));

        startTransactionScreen(TRANSACTION_SCREEN_SHOW_UP_DELAY_TRANSACTION, context);
    }

    private void startTransactionScreen(long delayMillisScreenLaunch, Context context) {
        // The callback reads the in-progress flag at launch time, not at scheduling time.
        transactionUiHandler.launch(delayMillisScreenLaunch, new TransactionUiHandler.Callback() {
            @Override
            public Context provideContext() {
                print("giving back the context = " + context);
                return context;
            }

            @Override
            public boolean shouldLaunchTransactionScreen() {
                print("requested to launch operation, isOperationIn Progres = " + isOperationInProgress());
                // False once onOperationFinished has run, so a result that arrives within the
                // delay stops the screen from opening.
                return isOperationInProgress();
            }
        });
    }

    private String getRequestIdFromResultOrLast(TransactionResult transactionResult) {
        if (transactionResult != null) {
            return transactionResult.getRequestId();
        } else {
            // Used when the wrapper reports no TransactionResult, e.g. an error before the
            // terminal answered.
            return lastTransactionRequestId;
        }
    }

    private void onTransactionOperationFinished(TransactionStatus transactionStatus, String requestId) {
        // A history item is written for every finished transaction or recovery, before the shared
        // cleanup.
        localTransactionHistoryApi.saveNewTransactionHistoryItem(LocalTransactionHistoryItem.getForStatus(requestId, transactionStatus));
        onOperationFinished();
    }

    /**
     * Clears the flag, cancels any queued screen launch, and stamps the finish time that the next
     * start delay is measured from.
     */
    private void onOperationFinished() {
        updateOperationInProgress(false);
        transactionUiHandler.cancel();
        lastTransactionFinishTimeMilli = System.currentTimeMillis();
    }

    private boolean isLastTransactionUnresolved() {
        LocalTransactionHistoryItem lastTransaction = localTransactionHistoryApi.getLastTransaction();
        // With no history at all nothing counts as unresolved, so the first transaction is never
        // blocked.
        return lastTransaction != null && !lastTransaction.isResolved();
    }

    private void ignoreLastTransaction() {
        LocalTransactionHistoryItem lastTransaction = localTransactionHistoryApi.getLastTransaction();
        // Does nothing when there is no history; otherwise writes a resolved item under the same
        // request id.
        if (lastTransaction != null) {
            localTransactionHistoryApi.saveNewTransactionHistoryItem(LocalTransactionHistoryItem.getResolvedItem(lastTransaction.getRequestId()));
        }
    }

    private boolean isOperationInProgress() {
        return isOperationInProcess;
    }

    void updateOperationInProgress(boolean inProgress) {
        this.isOperationInProcess = inProgress;
    }

    private ExternalTerminal getExternalTerminal() {
        // A terminal is built for each operation, so language and port changes take effect at the
        // next operation.
        return MapiTerminalFactory.getExternalTerminal(resolveLanguage().getMapiCode(), getTerminalPort(),
                getCompatibilityPort());
    }

    /**
     * Local NONE with sdk set to a real language gives the sdk language; local NONE with sdk
     * UNKNOWN gives NONE; any other local value, UNKNOWN included, wins.
     */
    private TransactionLanguage resolveLanguage() {
        return localLanguage == TransactionLanguage.NONE && sdkLanguage != TransactionLanguage.UNKNOWN ?
                sdkLanguage : localLanguage;
    }

    private int getTerminalPort() {
        return terminalPort;
    }

    private int getCompatibilityPort() {
        return compatibilityPort;
    }

    private long getDelayNeededForNextOperation() {
        // Example: the last operation ended 120 ms ago, so the delay is 380 ms; after 600 ms the
        // delay is 0.
        long timeSinceLastOperation = System.currentTimeMillis() - lastTransactionFinishTimeMilli;
        if (timeSinceLastOperation < MIN_DELAY_BETWEEN_M_API_OPERATIONS) {
            return MIN_DELAY_BETWEEN_M_API_OPERATIONS - timeSinceLastOperation;
        }
        return 0L;
    }

    /**
     * All messages share one log tag regardless of which operation logged them.
     */
    private void print(String message) {
        PhonePosApiLogging.log("LowLevelTransactionApi", message);
    }
}
