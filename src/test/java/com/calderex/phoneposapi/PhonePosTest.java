/*
 * Runs the payment SDK under Robolectric against a local terminal stub and a stub of the payment
 * app. It checks an approved payment, a decline over the terminal limit, a refusal while the app
 * is not personalised, and the configuration API's status and info reports. setUp starts the
 * terminal first, installs the app stub bound to it, and then builds the API for that stub's
 * package; tearDown waits for the library's worker threads and then releases both. Every result
 * arrives through a callback on the main looper, so pay and await drive that looper until a value
 * lands in an AtomicReference.
 */
package com.calderex.phoneposapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calderex.phoneposapi.personalisationapi.constants.TerminalState;
import com.calderex.phoneposapi.personalisationapi.data.PersonalisationInfo;
import com.calderex.phoneposapi.transactionapi.callback.TransactionCallback;
import com.calderex.phoneposapi.transactionapi.data.FailureReason;
import com.calderex.phoneposapi.transactionapi.data.Money;
import com.calderex.phoneposapi.transactionapi.data.TransactionApiErrorResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionResponse;
import com.calderex.phoneposapi.transactionapi.data.TransactionStatus;
import com.calderex.phoneposapi.transactionapi.factory.TransactionDataFactory;
import com.synezo.rycos.stubs.PhonePosStub;
import com.synezo.rycos.stubs.opi.OpiTerminalStandIn;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Currency;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PhonePos SDK jobs, wired as APIServiceCalderex wires it, against the PhonePos app stand-in and its OPI terminal. */
@RunWith(RobolectricTestRunner.class)
public class PhonePosTest {

    private Application app;
    private OpiTerminalStandIn terminal;
    private PhonePosStub phonePos;
    private PhonePosApi api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the terminal stub choose a free port, which the info test later reads back
        // through terminal.port().
        terminal = new OpiTerminalStandIn(0).cardWaitMillis(0).quiet(true).start();
        // The app stub is installed into the Robolectric application under DEFAULT_PACKAGE, the
        // same package the environment below is built for.
        phonePos = new PhonePosStub(terminal, PhonePosStub.DEFAULT_PACKAGE, "de").install(app);
        api = PhonePosFactory.getPhonePosApi(PhonePosFactory.getEnvironment(PhonePosStub.DEFAULT_PACKAGE, null, null), app);
    }

    @After
    public void tearDown() throws Exception {
        // The OPI library clears its "payment running" flag after the last callback; let its workers end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched only by this name prefix; join waits at most 5 s per thread and
            // does not fail the test if a thread is still running.
            if (thread.getName().startsWith("[Thread: ")) {
                thread.join(5000);
            }
        }
        // The SDK is released first and the terminal it talks to is closed afterwards.
        api.onDestroy(app);
        terminal.close();
    }

    @Test
    public void transactionIsApprovedWithTheCustomerReceipt() {
        TransactionResponse response = (TransactionResponse) pay("12.50");
        assertEquals(TransactionStatus.SUCCESS, response.getTransactionStatus());
        // compareTo is used instead of equals because BigDecimal.equals also compares scale, so
        // 12.50 and 12.5 would count as different.
        assertEquals(0, new BigDecimal("12.50").compareTo(response.getTransactionResult().getAmount().value()));
        // The STAN in the SDK's result must match the first transaction the terminal stub
        // recorded, which ties the callback to the terminal's own record.
        assertEquals(terminal.transactions().get(0).stan, response.getTransactionResult().getPaymentSTAN());
        assertTrue(String.join("\n", response.getCustomerReceipt().getPlainTextLines()).contains("12.50 EUR"));
    }

    @Test
    public void transactionOverTheTerminalLimitIsDeclined() {
        // 750.00 is above the terminal's limit, so the answer code must be 61 and the terminal
        // must have recorded no transaction.
        TransactionApiErrorResponse response = (TransactionApiErrorResponse) pay("750.00");
        assertEquals(TransactionStatus.FAILURE, response.getTransactionStatus());
        assertEquals("61", response.getTransactionResult().getAnswerCode());
        assertTrue(terminal.transactions().isEmpty());
    }

    @Test
    public void transactionIsNotStartedWhileThePhonePosAppIsNotPersonalised() {
        // Personalisation is switched off after setUp has built the API, so the refusal must
        // happen at payment time and before any terminal transaction.
        phonePos.setPersonalised(false);
        TransactionApiErrorResponse response = (TransactionApiErrorResponse) pay("12.50");
        assertEquals(TransactionStatus.FAILURE, response.getTransactionStatus());
        assertEquals(FailureReason.TERMINAL_NOT_OPERATIONAL, response.getTransactionStatus().getReason());
        assertTrue(terminal.transactions().isEmpty());
    }

    @Test
    public void configurationApiReportsStatusAndSdkInfo() {
        AtomicReference<Object> status = new AtomicReference<>();
        // Only the state argument of the callback is kept; the message is ignored.
        api.getConfigurationApi().getStatus(app, (state, message) -> status.set(state));
        assertEquals(TerminalState.STATUS_TERMINAL_OPERATIONAL, await(status));

        AtomicReference<Object> info = new AtomicReference<>();
        api.getConfigurationApi().getSdkInfo(app, info::set);
        PersonalisationInfo sdkInfo = (PersonalisationInfo) await(info);
        assertEquals(terminal.terminalId(), sdkInfo.terminalId);
        // The port is boxed to Integer so that assertEquals compares it as an object with the
        // SDK's reported value.
        assertEquals(Integer.valueOf(terminal.port()), sdkInfo.terminalPortConfiguration.getTerminalPort());
    }

    /** A payment as APIService.launchCalderexAndAwait starts it; returns the callback's response. */
    private Object pay(String amount) {
        AtomicReference<Object> end = new AtomicReference<>();
        // Success stores the response and failure stores the error response, but an unknown result
        // stores a String. A test that casts the result to either response type then fails with a
        // ClassCastException on an unknown outcome.
        api.getTransactionApi().startTransaction(
                TransactionDataFactory.getPaymentData(new Money(new BigDecimal(amount), Currency.getInstance("EUR"))),
                new TransactionCallback() {
                    @Override
                    public void onTransactionSuccess(TransactionResponse response) {
                        end.set(response);
                    }

                    @Override
                    public void onTransactionFailed(TransactionApiErrorResponse errorResponse) {
                        end.set(errorResponse);
                    }

                    @Override
                    public void onTransactionResultUnknown(TransactionApiErrorResponse errorResponse) {
                        end.set("unknown: " + errorResponse.getTransactionStatus());
                    }
                }, app);
        return await(end);
    }

    /** Keeps the main looper going (the SDK and the stand-in answer there) until [end] is set. */
    private static Object await(AtomicReference<Object> end) {
        // The 20 s wall-clock limit bounds the loop, which also ends as soon as a value is set.
        long deadline = System.currentTimeMillis() + 20_000;
        while (end.get() == null && System.currentTimeMillis() < deadline) {
            // the SDK hands its answers on with short delays (Handler.postDelayed): let the looper's clock go on
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // The short real sleep gives the terminal stub's and the library's own threads
                // time to make progress between looper turns.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // If the deadline passed with no callback, the test fails with this message; otherwise the
        // stored value is returned.
        assertNotNull("no answer within 20 s", end.get());
        return end.get();
    }
}
