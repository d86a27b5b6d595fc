/*
 * Bridges the app to PhonePos in two ways: Messages to the helper service, and activity launches
 * for personalisation. Each API call builds a Bundle, and send() queues a ReplyHandler under the
 * action code in pendingReplies. It then sends the Message, or parks it and rebinds until
 * onConnected flushes it. onReceivedNewMessage pops the oldest handler for the reply's what,
 * except START_PERSO and UI_UPDATE, which go to the stored personalisationCallback. Connection
 * loss, a failed operation and onDestroy all run failAllPending, which drops parked messages and
 * calls onFailure on every queued handler.
 */
package com.calderex.phoneposapi.serviceconnection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.personalisationapi.PersonalisationDataProvider;
import com.calderex.phoneposapi.personalisationapi.callbacks.DeviceCompatibilityCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.OptionUpdateCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.PersonalisationCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.PersonalisationResetCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.PersonalisationStatusCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.SdkInfoCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.SetSessionTokenCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.SubmitTerminalLogsCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.TerminalRecoveryCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.ThemeUpdateCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.UserExistenceCallback;
import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationFailureReason;
import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationResult;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalErrorMessage;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalState;
import com.calderex.phoneposapi.personalisationapi.data.PersonalisationInfo;
import com.calderex.phoneposapi.personalisationapi.data.PersonalisationOptions;
import com.calderex.phoneposapi.personalisationapi.data.PhonePosEnvironment;
import com.calderex.phoneposapi.personalisationapi.data.PhonePosTheme;
import com.calderex.phoneposapi.personalisationapi.data.SessionError;
import com.calderex.phoneposapi.personalisationapi.data.SessionInfo;
import com.calderex.phoneposapi.personalisationapi.utils.Constants.TerminalServiceCommunication.Actions;
import com.calderex.phoneposapi.personalisationapi.utils.Constants.TerminalServiceCommunication.ExtraNames;
import com.calderex.phoneposapi.personalisationapi.utils.Constants.TerminalServiceCommunication.TerminalErrorCodes;
import com.calderex.phoneposapi.personalisationapi.utils.Constants.TerminalServiceCommunication.TerminalStatusCodes;
import com.calderex.phoneposapi.personalisationapi.utils.Constants.TransactionHistoryCommunication;
import com.calderex.phoneposapi.personalisationapi.utils.DeviceCompatibilityRepository;
import com.calderex.phoneposapi.transactionapi.callback.TransactionHistoryListCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionHistoryReportCallback;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryListRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryListResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryReportRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryReportResponse;
import com.calderex.phoneposapi.utils.JsonUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to the PhonePos app's TerminalHelperService through the ServiceConnector. Each request is a
 * Message whose what is the action code (Constants.Actions) and whose data holds the ExtraNames
 * keys; the service answers with a Message of the same what. Answers of one action arrive in the
 * order asked. Requests made before the service is connected wait and go out on connect; when the
 * connection fails, every waiting request gets its failure answer.
 */
public class TerminalHelperServiceApiImpl implements TerminalHelperServiceApi, ServiceConnector.Callback {

    private static final String TAG = "TerminalHelperService";

    /**
     * Serialised as JSON into ENVIRONMENT_EXTRA for personalisation and session-token requests;
     * its application id is the package targeted by intents and the launcher lookup.
     */
    private final PhonePosEnvironment environment;
    private final ServiceConnector serviceConnector;
    private final Context context;

    /**
     * One FIFO deque per action code, in send order. A handler leaves it when a reply with that
     * code arrives, or when failAllPending drains every queue. Requests sent with a null handler
     * add nothing here.
     */
    private final Map<Integer, Deque<ReplyHandler>> pendingReplies = new HashMap<>();
    /**
     * Messages built while disconnected; onConnected sends them in the order added, and
     * failAllPending discards them.
     */
    private final List<Message> messagesWaitingForConnection = new ArrayList<>();
    /**
     * Replaced by every startPersonalisation and reattach call and may be null; while null,
     * personalisation updates are only logged.
     */
    private PersonalisationCallback personalisationCallback;

    /**
     * Each handler is removed from its queue before either method runs, so it receives at most one
     * of the two calls.
     */
    private interface ReplyHandler {
        void onReply(Bundle data);

        void onFailure();
    }

    public TerminalHelperServiceApiImpl(PhonePosEnvironment environment, ServiceConnector serviceConnector, Context context) {
        this.environment = environment;
        this.serviceConnector = serviceConnector;
        // The application context outlives any activity, so it is the one used for this bind and
        // for later rebinds in send().
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        serviceConnector.bind(this, this.context);
    }

    // ---------------------------------------------------------------- ServiceConnector.Callback

    @Override
    public void onReceivedNewMessage(Message msg) {
        Bundle data = msg.getData();
        // Personalisation progress arrives unasked under these codes, so it bypasses the reply
        // queues; START_PERSO is sent without a handler anyway.
        if (msg.what == Actions.START_PERSO || msg.what == Actions.UI_UPDATE) {
            onPersonalisationUpdate(data);
            return;
        }
        Deque<ReplyHandler> handlers = pendingReplies.get(msg.what);
        // poll takes the oldest handler for this code: if two getStatus calls queue A then B, the
        // first GET_STATUS reply goes to A.
        ReplyHandler handler = handlers == null ? null : handlers.poll();
        // Reached when no request of this code is waiting, for example a reply after
        // failAllPending already answered, or an ATTESTATION_PREFLIGHT reply, which never queues a
        // handler.
        if (handler == null) {
            log("unexpected message from service, what = " + msg.what);
            return;
        }
        handler.onReply(data);
    }

    @Override
    public void onConnected() {
        log("connected to TerminalHelperService");
        // Iterating over a copy keeps the loop independent of the list, which send() and
        // failAllPending change.
        List<Message> waiting = new ArrayList<>(messagesWaitingForConnection);
        messagesWaitingForConnection.clear();
        for (Message message : waiting) {
            serviceConnector.sendMessage(message);
        }
    }

    @Override
    public void onConnectionLost() {
        log("connection to TerminalHelperService lost");
        // Nothing queued can be answered over the lost connection, so every waiting caller gets
        // its failure answer now.
        failAllPending();
    }

    @Override
    public void onOperationFailed(Exception e) {
        log("operation on TerminalHelperService failed: " + e);
        failAllPending();
    }

    // ---------------------------------------------------------------- ConfigurationApi

    @Override
    public void startPersonalisation(PersonalisationDataProvider dataProvider, @Nullable ComponentActivity activity, @Nullable PersonalisationCallback callback) {
        // Stored before either branch, so both service messages and onActivityResult reach the
        // same callback.
        personalisationCallback = callback;
        // Without an activity the service drives personalisation and reports through START_PERSO
        // and UI_UPDATE messages, so no reply handler is queued.
        if (activity == null) {
            send(Actions.START_PERSO, personalisationExtras(dataProvider), null);
            return;
        }
        Intent intent = new Intent(dataProvider.provideAction().getActionName());
        // Restricts the intent to the PhonePos package of this environment, so no other app can
        // resolve the action.
        intent.setPackage(environment.getApplicationId());
        intent.putExtras(personalisationExtras(dataProvider));
        // Only the callback path launches for a result that comes back through onActivityResult;
        // plain startActivity returns nothing.
        if (callback != null) {
            callback.startActivityForResult(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void reattachToPersonalisationProcess(ComponentActivity activity, @Nullable PersonalisationCallback callback) {
        // Nothing is sent; later updates from the running process simply reach the new callback.
        personalisationCallback = callback;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result == null ? null : result.getData();
        // A missing result or missing data becomes an empty Bundle; getExtras may still return
        // null, which onPersonalisationUpdate treats like a missing status.
        onPersonalisationUpdate(data == null ? new Bundle() : data.getExtras());
    }

    @Override
    @Deprecated
    public void checkIfUserExists(PersonalisationDataProvider dataProvider, @NonNull Context context, UserExistenceCallback callback) {
        send(Actions.CHECK_IF_USER_EXISTS, personalisationExtras(dataProvider), new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                // A missing flag reads as false, the same answer a failed request gives, so "no
                // user" and "no answer" look alike to the caller.
                callback.onUserExists(data.getBoolean(ExtraNames.CLIENT_EXISTENCE_RESPONSE, false));
            }

            @Override
            public void onFailure() {
                callback.onUserExists(false);
            }
        });
    }

    @Override
    public void getStatus(@NonNull Context context, PersonalisationStatusCallback callback) {
        send(Actions.GET_STATUS, new Bundle(), statusReply(callback::onStatusReady));
    }

    @Override
    public void recoverTerminal(TerminalRecoveryCallback recoveryCallback, @NonNull Context context) {
        send(Actions.TERMINAL_RECOVERY, new Bundle(), statusReply(recoveryCallback::onStatusReady));
    }

    @Override
    public void getDeviceCompatibilityReport(@NonNull Context context, DeviceCompatibilityCallback callback) {
        // Built locally with no service round trip, so it answers at once even while disconnected.
        callback.onReportReady(new DeviceCompatibilityRepository().provideReport(context));
    }

    @Override
    public void reset(@NonNull Context context, @Nullable PersonalisationResetCallback callback) {
        send(Actions.RESET_PERSO, new Bundle(), new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                // The request is sent even without a callback; the reply is then ignored.
                if (callback != null) {
                    int status = data.getInt(ExtraNames.SDK_PERSONALISE_RESULT_BUNDLE_NAME, TerminalStatusCodes.STATUS_NONE);
                    // Reset counts as done only when the service reports
                    // STATUS_PERSONALIZATION_NOT_DONE_YET; any other status reports false.
                    callback.onResetFinished(status == TerminalStatusCodes.STATUS_PERSONALIZATION_NOT_DONE_YET);
                }
            }

            @Override
            public void onFailure() {
                if (callback != null) {
                    callback.onResetFinished(false);
                }
            }
        });
    }

    @Override
    public void getSdkInfo(@NonNull Context context, SdkInfoCallback callback) {
        send(Actions.GET_SDK_INFO, new Bundle(), new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                // The service returns the info as JSON; the failure path passes null, so callers
                // must handle a null info.
                callback.onRetrievedSdkInfo(JsonUtils.fromJson(data.getString(ExtraNames.GET_SDK_INFO_RESPONSE), PersonalisationInfo.class));
            }

            @Override
            public void onFailure() {
                callback.onRetrievedSdkInfo(null);
            }
        });
    }

    @Override
    @Deprecated
    public void updateTheme(PhonePosTheme phonePosTheme, ThemeUpdateCallback callback) {
        Bundle extras = new Bundle();
        // The theme goes as JSON under UPDATE_THEME_RESPONSE, and success is read from
        // OPTIONS_STATUS_EXTRA, the same flag updateOptions uses.
        extras.putString(ExtraNames.UPDATE_THEME_RESPONSE, JsonUtils.toJson(phonePosTheme));
        send(Actions.UPDATE_THEME, extras, new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                callback.onFinished(data.getBoolean(ExtraNames.OPTIONS_STATUS_EXTRA, false));
            }

            @Override
            public void onFailure() {
                callback.onFinished(false);
            }
        });
    }

    @Override
    public void updateOptions(PersonalisationOptions personalisationOptions, OptionUpdateCallback callback) {
        Bundle extras = new Bundle();
        extras.putString(ExtraNames.OPTIONS_EXTRA, JsonUtils.toJson(personalisationOptions));
        send(Actions.UPDATE_OPTIONS, extras, new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                // The requested options are passed back in both outcomes, so the caller knows
                // which update finished.
                callback.onFinished(data.getBoolean(ExtraNames.OPTIONS_STATUS_EXTRA, false), personalisationOptions);
            }

            @Override
            public void onFailure() {
                callback.onFinished(false, personalisationOptions);
            }
        });
    }

    @Override
    public void onDestroy(Context context) {
        serviceConnector.unBind(context);
        // Unbinding first and then failing the queues still gives every waiting callback its
        // failure answer after teardown.
        failAllPending();
    }

    @Override
    public void submitTerminalLogs(SubmitTerminalLogsCallback callback) {
        send(Actions.SUBMIT_TERMINAL_LOGS, new Bundle(), new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                long rateLimit = data.getLong(ExtraNames.SUBMIT_TERMINAL_LOGS_RATE_LIMIT_MS, 0L);
                // Success wins over the rate limit, which is checked only on failure: success
                // false with rate limit 30000 calls onSubmissionRateLimitReached(30000), and with
                // 0 calls onSubmissionFailure.
                if (data.getBoolean(ExtraNames.SUBMIT_TERMINAL_LOGS, false)) {
                    callback.onSubmissionSuccess();
                } else if (rateLimit > 0) {
                    callback.onSubmissionRateLimitReached(rateLimit);
                } else {
                    callback.onSubmissionFailure();
                }
            }

            @Override
            public void onFailure() {
                callback.onSubmissionFailure();
            }
        });
    }

    @Override
    public boolean showStatusAndSettings(@NonNull Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(environment.getApplicationId());
        // getLaunchIntentForPackage returns null when PhonePos is not installed or has no launcher
        // activity.
        if (intent == null) {
            return false;
        }
        // Needed because the given context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            log("could not open PhonePos: " + e);
            return false;
        }
    }

    @Override
    public void setSessionToken(@NonNull String token, SetSessionTokenCallback callback, @NonNull Context context) {
        Bundle extras = new Bundle();
        // The token goes under SET_SESSION_TOKEN_RESPONSE, and the reply's SessionInfo JSON is
        // read back from the same key.
        extras.putString(ExtraNames.SET_SESSION_TOKEN_RESPONSE, token);
        extras.putString(ExtraNames.ENVIRONMENT_EXTRA, JsonUtils.toJson(environment));
        send(Actions.SET_SESSION_TOKEN, extras, new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                int errorCode = data.getInt(ExtraNames.SET_SESSION_TOKEN_ERROR_CODE, TerminalErrorCodes.NONE);
                // A reply without an error code counts as success, because the default is NONE.
                if (errorCode == TerminalErrorCodes.NONE) {
                    callback.onSetSessionTokenSuccess(JsonUtils.fromJson(data.getString(ExtraNames.SET_SESSION_TOKEN_RESPONSE), SessionInfo.class));
                } else {
                    callback.onSetSessionTokenFailure(new SessionError(errorCode, data.getString(ExtraNames.DISPLAY_MESSAGE)));
                }
            }

            @Override
            public void onFailure() {
                // A local failure reuses TERMINAL_CONNECTION_FAILURE with a fixed message, so
                // callers get one failure shape.
                callback.onSetSessionTokenFailure(new SessionError(TerminalErrorCodes.TERMINAL_CONNECTION_FAILURE, "service not connected"));
            }
        });
    }

    @Override
    public void attestationPreflight(Context activityContext) {
        // Fire and forget: with no handler queued, any reply with this code is logged as
        // unexpected.
        send(Actions.ATTESTATION_PREFLIGHT, new Bundle(), null);
    }

    // ---------------------------------------------------------------- TransactionHistoryApi

    @Override
    public void getTransactionsPerTerminal(TransactionHistoryListRequest request, TransactionHistoryListCallback callback, Context applicationContext) {
        // Both list queries use action TRANSACTION_HISTORY and differ only in the request type
        // inside the bundle.
        requestHistoryList(TransactionHistoryCommunication.PAYMENTS_PER_TERMINALID, request, callback);
    }

    @Override
    public void getTransactionsPerMerchant(TransactionHistoryListRequest request, TransactionHistoryListCallback callback, Context applicationContext) {
        requestHistoryList(TransactionHistoryCommunication.PAYMENTS_PER_MERCHANTID, request, callback);
    }

    @Override
    public void getReportPerTerminal(TransactionHistoryReportRequest request, TransactionHistoryReportCallback callback, Context applicationContext) {
        // Every history request, list or report, shares the TRANSACTION_HISTORY queue. A reply
        // therefore goes to the oldest history handler of either kind, so this relies on the
        // service answering in the order asked.
        send(Actions.TRANSACTION_HISTORY, historyExtras(TransactionHistoryCommunication.REPORT_PER_TERMINALID, request), new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                String errorCode = historyErrorCode(data);
                TransactionHistoryReportResponse response = JsonUtils.fromJson(data.getString(ExtraNames.TRANSACTION_HISTORY_PAYLOAD), TransactionHistoryReportResponse.class);
                // Success needs both no error code and a parsable payload. Otherwise the failure
                // carries the error code, or "" when only the payload is missing.
                if (errorCode == null && response != null) {
                    callback.onTransactionHistoryReportSuccess(response);
                } else {
                    callback.onTransactionHistoryReportFailed(new TransactionHistoryErrorResponse(errorCode == null ? "" : errorCode));
                }
            }

            @Override
            public void onFailure() {
                callback.onTransactionHistoryReportFailed(connectionFailure());
            }
        });
    }

    private void requestHistoryList(int requestType, TransactionHistoryListRequest request, TransactionHistoryListCallback callback) {
        send(Actions.TRANSACTION_HISTORY, historyExtras(requestType, request), new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                String errorCode = historyErrorCode(data);
                TransactionHistoryListResponse response = JsonUtils.fromJson(data.getString(ExtraNames.TRANSACTION_HISTORY_PAYLOAD), TransactionHistoryListResponse.class);
                // Same rule as the report: no error code and a parsable payload mean success,
                // otherwise the code or "" is returned.
                if (errorCode == null && response != null) {
                    callback.onTransactionHistoryListSuccess(response);
                } else {
                    callback.onTransactionHistoryListFailed(new TransactionHistoryErrorResponse(errorCode == null ? "" : errorCode));
                }
            }

            @Override
            public void onFailure() {
                callback.onTransactionHistoryListFailed(connectionFailure());
            }
        });
    }

    private Bundle historyExtras(int requestType, Object request) {
        Bundle extras = new Bundle();
        extras.putInt(ExtraNames.TRANSACTION_HISTORY_REQUEST_TYPE, requestType);
        // The request JSON goes under TRANSACTION_HISTORY_PAYLOAD, the same key the reply's
        // response JSON is read from.
        extras.putString(ExtraNames.TRANSACTION_HISTORY_PAYLOAD, JsonUtils.toJson(request));
        return extras;
    }

    private static String historyErrorCode(Bundle data) {
        // Bundle.get accepts any stored type, so the code may be an int or a String;
        // String.valueOf turns both into text, for example Integer 12 becomes "12".
        Object code = data.get(ExtraNames.TRANSACTION_HISTORY_ERROR_CODE);
        return code == null ? null : String.valueOf(code);
    }

    private static TransactionHistoryErrorResponse connectionFailure() {
        // Connection failures carry the numeric TERMINAL_CONNECTION_FAILURE code as text, matching
        // the String codes of service errors.
        return new TransactionHistoryErrorResponse(String.valueOf(TerminalErrorCodes.TERMINAL_CONNECTION_FAILURE));
    }

    // ---------------------------------------------------------------- internals

    private interface StatusListener {
        /**
         * Lets getStatus and recoverTerminal share one reply parser although their callback types
         * differ.
         */
        void onStatus(TerminalState terminalState, TerminalErrorMessage terminalErrorMessage);
    }

    /**
     * Always answers; a failed request reports a not operational terminal with a connection failure.
     */
    private ReplyHandler statusReply(StatusListener listener) {
        return new ReplyHandler() {
            @Override
            public void onReply(Bundle data) {
                // Absent keys fall back to STATUS_NONE, error code NONE and no update reminder.
                TerminalState state = TerminalState.from(data.getInt(ExtraNames.SDK_PERSONALISE_RESULT_BUNDLE_NAME, TerminalStatusCodes.STATUS_NONE));
                TerminalErrorMessage errorMessage = new TerminalErrorMessage(
                        data.getInt(ExtraNames.TERMINAL_STATUS_ERROR_MESSAGE_NAME, TerminalErrorCodes.NONE),
                        data.getBoolean(ExtraNames.UPDATE_REMINDER_EXTRA, false));
                listener.onStatus(state, errorMessage);
            }

            @Override
            public void onFailure() {
                listener.onStatus(TerminalState.STATUS_TERMINAL_NOT_OPERATIONAL,
                        new TerminalErrorMessage(TerminalErrorCodes.TERMINAL_CONNECTION_FAILURE));
            }
        };
    }

    private Bundle personalisationExtras(PersonalisationDataProvider dataProvider) {
        Bundle extras = new Bundle();
        // provideData and getOptions are passed on as the strings they return; only the
        // environment is serialised here.
        extras.putString(ExtraNames.PERSONALISATION_EXTRA_DATA_NAME, dataProvider.provideData());
        extras.putString(ExtraNames.OPTIONS_EXTRA, dataProvider.getOptions());
        extras.putString(ExtraNames.ENVIRONMENT_EXTRA, JsonUtils.toJson(environment));
        return extras;
    }

    /**
     * Progress states (0..8 except 0) are only logged; OPERATIONAL ends it successfully, any other
     * state as a failure.
     */
    private void onPersonalisationUpdate(Bundle data) {
        // A null bundle, possible from onActivityResult, is read as STATUS_NONE.
        int status = data == null ? TerminalStatusCodes.STATUS_NONE
                : data.getInt(ExtraNames.SDK_PERSONALISE_RESULT_BUNDLE_NAME, TerminalStatusCodes.STATUS_NONE);
        log("personalisation update, status = " + status);
        // The status is logged before this check, so updates are recorded even when no callback is
        // set.
        if (personalisationCallback == null) {
            return;
        }
        // OPERATIONAL is checked first; any status below IN_PROGRESS, or at or above FAILED, ends
        // as a failure. Statuses from IN_PROGRESS up to but not including FAILED produce no
        // callback.
        if (status == TerminalStatusCodes.STATUS_TERMINAL_OPERATIONAL) {
            personalisationCallback.onPersonalisationSuccess();
        } else if (status < TerminalStatusCodes.STATUS_PERSONALIZATION_IN_PROGRESS
                || status >= TerminalStatusCodes.STATUS_PERSONALIZATION_FAILED) {
            // The optional status code string refines the failure reason; it is null when there is
            // no bundle.
            String code = data == null ? null : data.getString(ExtraNames.PERSONALISATION_EXTRA_DATA_STATUS_CODE);
            personalisationCallback.onPersonalisationFailed(PersonalisationResult.from(status), PersonalisationFailureReason.from(status, code));
        }
    }

    private void send(int action, Bundle data, @Nullable ReplyHandler replyHandler) {
        if (replyHandler != null) {
            // The handler is queued even when the message is only parked, so failAllPending can
            // still answer it, and before sending, so the reply finds it waiting.
            pendingReplies.computeIfAbsent(action, k -> new ArrayDeque<>()).add(replyHandler);
        }
        // A Message with no target handler, whose what is the action code the reply will carry
        // back.
        Message message = Message.obtain(null, action);
        message.setData(data);
        if (serviceConnector.isConnected()) {
            serviceConnector.sendMessage(message);
        } else {
            // Parked until onConnected; each disconnected send asks to bind again.
            messagesWaitingForConnection.add(message);
            serviceConnector.bind(this, context);
        }
    }

    private void failAllPending() {
        // Parked messages are dropped without being sent; their handlers sit in pendingReplies and
        // get onFailure below.
        messagesWaitingForConnection.clear();
        List<ReplyHandler> handlers = new ArrayList<>();
        // All queues are emptied before any onFailure runs, so no handler is called twice and a
        // request a callback sends from onFailure is not failed by this pass.
        for (Deque<ReplyHandler> queue : pendingReplies.values()) {
            handlers.addAll(queue);
            queue.clear();
        }
        for (ReplyHandler handler : handlers) {
            handler.onFailure();
        }
    }

    private void log(String message) {
        PhonePosApiLogging.log(TAG, message);
    }
}
