/*
 * Example run of the Calderex PhonePos SDK (com.calderex.phoneposapi) under Robolectric: starts the
 * OPI terminal stand-in (com.synezo.rycos.stubs.opi.OpiTerminalStandIn), installs the PhonePos app
 * stand-in (com.synezo.rycos.stubs.PhonePosStub) over it, gets the APIs through PhonePosFactory as
 * APIServiceCalderex does, calls each ConfigurationApi and TransactionApi job once and prints one
 * line per job with its result. One case is refused: a transaction while PhonePos is not
 * personalised (after reset).
 *
 * Not a test (its name does not end in Test, so a plain `mvn test` skips it). Run it with:
 *
 *     mvn -B test -Dtest=PhonePosExample
 */
package com.calderex.phoneposapi.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;

import com.calderex.phoneposapi.PhonePosApi;
import com.calderex.phoneposapi.PhonePosFactory;
import com.calderex.phoneposapi.personalisationapi.ConfigurationApi;
import com.calderex.phoneposapi.personalisationapi.DataProviderFactory;
import com.calderex.phoneposapi.personalisationapi.callbacks.PersonalisationCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.SetSessionTokenCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.SubmitTerminalLogsCallback;
import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationFailureReason;
import com.calderex.phoneposapi.personalisationapi.constants.PersonalisationResult;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalErrorMessage;
import com.calderex.phoneposapi.personalisationapi.constants.TerminalState;
import com.calderex.phoneposapi.personalisationapi.data.PersonalisationInfo;
import com.calderex.phoneposapi.personalisationapi.data.PersonalisationOptions;
import com.calderex.phoneposapi.personalisationapi.data.PhonePosTheme;
import com.calderex.phoneposapi.personalisationapi.data.SessionError;
import com.calderex.phoneposapi.personalisationapi.data.SessionInfo;
import com.calderex.phoneposapi.transactionapi.TransactionApi;
import com.calderex.phoneposapi.transactionapi.callback.EmvDiagnosisCallback;
import com.calderex.phoneposapi.transactionapi.callback.PeriodClosingCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionHistoryListCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionHistoryReportCallback;
import com.calderex.phoneposapi.transactionapi.callback.TransactionRecoveryCallback;
import com.calderex.phoneposapi.transactionapi.data.BaseResponse;
import com.calderex.phoneposapi.transactionapi.data.Money;
import com.calderex.phoneposapi.transactionapi.data.PeriodClosingResult;
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryListRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryListResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryReportRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionHistoryReportResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionLanguage;
import com.calderex.phoneposapi.transactionapi.data.TransactionRecoveryRequest;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;
import com.calderex.phoneposapi.transactionapi.factory.TransactionDataFactory;
import com.synezo.rycos.stubs.PhonePosStub;
import com.synezo.rycos.stubs.opi.OpiTerminalStandIn;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.Currency;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhonePosExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OpiTerminalStandIn terminal = new OpiTerminalStandIn(0).cardWaitMillis(0).quiet(true).start();
        new PhonePosStub(terminal, PhonePosStub.DEFAULT_PACKAGE, "de").install(app);
        PhonePosApi api = PhonePosFactory.getPhonePosApi(PhonePosFactory.getEnvironment(PhonePosStub.DEFAULT_PACKAGE, null, null), app);
        ConfigurationApi config = api.getConfigurationApi();
        TransactionApi transactions = api.getTransactionApi();
        TransactionApi.TransactionAdministrationApi admin = transactions.provideAdministrationApi();
        System.out.println("PhonePos example: OPI terminal stand-in " + terminal.terminalId() + " on 127.0.0.1:" + terminal.port());

        System.out.println("-- ConfigurationApi");
        job("getDeviceCompatibilityReport", r -> config.getDeviceCompatibilityReport(app, r::accept));
        job("checkIfUserExists", r -> config.checkIfUserExists(
                DataProviderFactory.createProviderForTidAndPassword(terminal.terminalId(), "1234", null), app, exists -> r.accept("exists=" + exists)));
        job("getStatus", r -> config.getStatus(app, (state, message) -> r.accept(status(state, message))));
        job("getSdkInfo", r -> config.getSdkInfo(app, info -> r.accept(sdkInfo(info))));
        PersonalisationOptions options = PersonalisationOptions.builder()
                .screenOrientation(PersonalisationOptions.ScreenOrientation.PORTRAIT).language(TransactionLanguage.PL).build();
        job("updateOptions", r -> config.updateOptions(options, (ok, sent) -> r.accept("ok=" + ok + " " + sent.getJson())));
        PhonePosTheme theme = PhonePosTheme.builder().withPrimaryColor("#004080").withTextColor("#FFFFFF").build();
        job("updateTheme", r -> config.updateTheme(theme, ok -> r.accept("ok=" + ok)));
        job("setSessionToken", r -> config.setSessionToken("session-token-1", new SetSessionTokenCallback() {
            @Override
            public void onSetSessionTokenSuccess(SessionInfo sessionInfo) {
                r.accept("success " + sessionInfo);
            }

            @Override
            public void onSetSessionTokenFailure(SessionError sessionError) {
                r.accept("failure " + sessionError);
            }
        }, app));
        job("submitTerminalLogs", r -> config.submitTerminalLogs(new SubmitTerminalLogsCallback() {
            @Override
            public void onSubmissionSuccess() {
                r.accept("submitted");
            }

            @Override
            public void onSubmissionRateLimitReached(long rateLimit) {
                r.accept("rate limit, retry in " + rateLimit + " ms");
            }

            @Override
            public void onSubmissionFailure() {
                r.accept("failure");
            }
        }));
        job("recoverTerminal", r -> config.recoverTerminal((state, message) -> r.accept(status(state, message)), app));
        print("showStatusAndSettings", "opened=" + config.showStatusAndSettings(app)
                + ", started " + shadowOf(app).getNextStartedActivity().getComponent().flattenToShortString());
        job("reset", r -> config.reset(app, ok -> r.accept("ok=" + ok)));

        System.out.println("-- refused: a transaction while PhonePos is not personalised");
        job("startTransaction 5.00 EUR", r -> transactions.startTransaction(payment("5.00"), transactionCallback(r), app));

        ComponentActivity activity = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        AtomicReference<Object> reattached = new AtomicReference<>();
        config.reattachToPersonalisationProcess(activity, personalisationCallback(reattached::set));
        print("reattachToPersonalisationProcess", "callback registered on " + activity.getClass().getSimpleName());
        // the result the PhonePos personalisation screen hands back (extra "status" 0 = operational)
        config.onActivityResult(new ActivityResult(Activity.RESULT_OK, new Intent().putExtra("status", 0)));
        print("onActivityResult", await(reattached));
        job("startPersonalisation (headless)", r -> config.startPersonalisation(
                DataProviderFactory.createProviderForTidAndPassword(terminal.terminalId(), "1234", null), null, personalisationCallback(r)));

        System.out.println("-- TransactionApi");
        transactions.attestationPreflight(app);
        print("attestationPreflight", "sent");
        job("startTransaction 12.50 EUR", r -> transactions.startTransaction(payment("12.50"), transactionCallback(r), app));
        TransactionRecoveryRequest last = admin.getLastTransactionRequest();
        print("getLastTransactionRequest", last);
        print("isRecoveryRequiredForLastTransaction", admin.isRecoveryRequiredForLastTransaction());
        job("startTransactionRecovery", r -> transactions.startTransactionRecovery(last, new TransactionRecoveryCallback() {
            @Override
            public void onLastTransactionSucceeded(TransactionResponse response) {
                r.accept("last transaction succeeded: " + response(response));
            }

            @Override
            public void onLastTransactionFailed(TransactionApiErrorResponse errorResponse) {
                r.accept("last transaction failed: " + response(errorResponse));
            }

            @Override
            public void onRecoveryResultUnknown(TransactionApiErrorResponse errorResponse) {
                r.accept("unknown: " + response(errorResponse));
            }
        }, app));
        job("cancelMandatoryRecovery", r -> transactions.cancelMandatoryRecovery(last, request -> r.accept("canceled " + request), app));
        print("updateLanguage EN", transactions.updateLanguage(TransactionLanguage.EN));
        job("startEmvDiagnosis", r -> admin.startEmvDiagnosis(new EmvDiagnosisCallback() {
            @Override
            public void onEmvDiagnosisSuccess() {
                r.accept("success");
            }

            @Override
            public void onEmvDiagnosisFailure(TransactionApiErrorResponse errorResponse) {
                r.accept("failure " + response(errorResponse));
            }
        }, app));
        TransactionApi.TransactionHistoryApi history = admin.provideTransactionHistoryApi();
        job("getTransactionsPerTerminal", r -> history.getTransactionsPerTerminal(
                TransactionHistoryListRequest.builder().build(), historyCallback(r), app));
        job("getTransactionsPerMerchant", r -> history.getTransactionsPerMerchant(
                TransactionHistoryListRequest.builder().build(), historyCallback(r), app));
        job("getReportPerTerminal", r -> history.getReportPerTerminal(
                new TransactionHistoryReportRequest(LocalDate.now()), new TransactionHistoryReportCallback() {
                    @Override
                    public void onTransactionHistoryReportSuccess(TransactionHistoryReportResponse report) {
                        r.accept(report.getDate() + " charges " + report.getCharges() + " refunds " + report.getRefunds() + " net " + report.getNetTotal());
                    }

                    @Override
                    public void onTransactionHistoryReportFailed(TransactionHistoryErrorResponse errorResponse) {
                        r.accept("failed " + errorResponse);
                    }
                }, app));
        job("closePeriod", r -> admin.closePeriod(new PeriodClosingCallback() {
            @Override
            public void onPeriodClosedSuccessfully(PeriodClosingResult result) {
                r.accept("closed, state " + result.getState() + ", receipt lines "
                        + (result.getMerchantReceipt() == null ? 0 : result.getMerchantReceipt().getPlainTextLines().size()));
            }

            @Override
            public void onPeriodClosedError(TransactionApiErrorResponse errorResponse) {
                r.accept("error " + response(errorResponse));
            }
        }, app));

        config.onDestroy(app);
        print("onDestroy", "unbound from the PhonePos service");
        // the OPI library clears its "payment running" flag after the last callback; let its workers end
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("[Thread: ")) {
                thread.join(5000);
            }
        }
        terminal.close();
    }

    /** Starts a job with a result sink and prints the first result it gets. */
    private static void job(String name, Consumer<Consumer<Object>> start) {
        AtomicReference<Object> result = new AtomicReference<>();
        start.accept(result::set);
        print(name, await(result));
    }

    private static void print(String name, Object result) {
        System.out.printf("%-38s %s%n", name, result);
    }

    private static com.calderex.phoneposapi.transactionapi.data.TransactionRequest payment(String amount) {
        return TransactionDataFactory.getPaymentData(new Money(new BigDecimal(amount), Currency.getInstance("EUR")));
    }

    private static String status(TerminalState state, TerminalErrorMessage message) {
        return state + ", error " + message.getErrorCode() + (message.isUpdateReminder() ? ", update reminder" : "");
    }

    private static String sdkInfo(PersonalisationInfo info) {
        return info == null ? "none" : "terminal " + info.getTerminalId() + ", version " + info.getSdkGeneralInfo().version
                + ", terminal port " + info.getTerminalPortConfiguration().getTerminalPort();
    }

    private static String response(BaseResponse response) {
        String text = String.valueOf(response.getTransactionStatus());
        if (response instanceof TransactionResponse) {
            TransactionResponse ok = (TransactionResponse) response;
            text += "; amount " + ok.getTransactionResult().getAmount().value() + ", STAN " + ok.getTransactionResult().getPaymentSTAN()
                    + ", customer receipt lines " + ok.getCustomerReceipt().getPlainTextLines().size();
        }
        return text;
    }

    private static TransactionCallback transactionCallback(Consumer<Object> r) {
        return new TransactionCallback() {
            @Override
            public void onTransactionSuccess(TransactionResponse response) {
                r.accept("success: " + response(response));
            }

            @Override
            public void onTransactionFailed(TransactionApiErrorResponse errorResponse) {
                r.accept("failed: " + response(errorResponse));
            }

            @Override
            public void onTransactionResultUnknown(TransactionApiErrorResponse errorResponse) {
                r.accept("unknown: " + response(errorResponse));
            }
        };
    }

    private static PersonalisationCallback personalisationCallback(Consumer<Object> r) {
        return new PersonalisationCallback() {
            @Override
            public void onPersonalisationSuccess() {
                r.accept("personalised");
            }

            @Override
            public void onPersonalisationFailed(PersonalisationResult result, PersonalisationFailureReason reason) {
                r.accept("failed: " + result + ", " + reason);
            }

            @Override
            public void startActivityForResult(Intent activityIntent) {
                r.accept("launch " + activityIntent.getAction());
            }
        };
    }

    private static TransactionHistoryListCallback historyCallback(Consumer<Object> r) {
        return new TransactionHistoryListCallback() {
            @Override
            public void onTransactionHistoryListSuccess(TransactionHistoryListResponse list) {
                r.accept(list.getData().size() + " transaction(s), page " + list.getPageNumber() + " of " + list.getNumberOfPages()
                        + (list.getData().isEmpty() ? "" : ", first " + list.getData().get(0).getTransactionType()
                        + " " + list.getData().get(0).getAmount() + " " + list.getData().get(0).getCurrencyCode()));
            }

            @Override
            public void onTransactionHistoryListFailed(TransactionHistoryErrorResponse errorResponse) {
                r.accept("failed " + errorResponse);
            }
        };
    }

    /** Keeps the main looper going (the SDK and the stand-in answer there) until a result is set. */
    private static Object await(AtomicReference<Object> result) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            // the SDK hands its answers on with short delays (Handler.postDelayed): let the looper's clock go on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return result.get() == null ? "no answer within 20 s" : result.get();
    }
}
