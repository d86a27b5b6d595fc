package eu.elnerex.mapi.opi.de.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synezo.rycos.stubs.opi.OpiTerminalStandIn;

import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.ReconciliationCardCircuitTotal;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OPI-DE payments and administration through the library's public services (as PhonePos uses them), against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpiDeTest {

    private OpiTerminalStandIn standIn;
    private ExternalTerminal terminal;
    /**
     * JUnit creates the test class anew for each test, so each test gets its own PaymentService;
     * the field is cast to PaymentService wherever abort is needed.
     */
    private final PaymentApi payments = new PaymentService();

    @Before
    public void startTerminal() throws Exception {
        standIn = new OpiTerminalStandIn(0).cardWaitMillis(0).quiet(true).start();
        // Single-socket mode sets no compatibility port, unlike the dual-socket case in
        // OpiNlChTest.
        terminal = ExternalTerminal.builder().ipAddress("127.0.0.1").port(standIn.port())
                .terminalType(ExternalTerminal.TerminalType.OPI_DE).socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .languageCode(LanguageCode.DE).workstationId("POS-1").passwordLevel(PasswordLevel.MERCHANT).build();
    }

    @After
    public void stopTerminal() throws Exception {
        // The library clears its "payment running" flag after the last callback; let its workers end.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by name only; join(5000) waits up to 5 s for each, then moves on
            // without failing.
            if (thread.getName().startsWith("[Thread: ")) {
                thread.join(5000);
            }
        }
        standIn.close();
    }

    @Test
    public void cardPaymentIsApprovedWithReceipts() {
        AtomicReference<Object> outcome = new AtomicReference<>();
        AtomicReference<PaymentReceipt> customerReceipt = new AtomicReference<>();
        // Only the callbacks the test reads are overridden; the rest keep PaymentDelegate's
        // defaults.
        payments.payment(terminal, sale("12.50"), new PaymentDelegate() {
            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
                customerReceipt.set(receipt);
            }

            @Override
            public void onPaymentSuccess(PaymentResult result) {
                outcome.set(result);
            }

            @Override
            public void onError(Error error) {
                outcome.set(error);
            }
        });
        // If an Error arrived instead of a result, this cast fails with ClassCastException, which
        // is how an unexpected error shows up here.
        PaymentResult result = (PaymentResult) await(outcome);
        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(new BigDecimal("12.50"), result.getAmount().value());
        assertNotNull(result.getApprovalCode());
        assertEquals(standIn.transactions().get(0).stan, result.getPaymentSTAN());
        assertTrue(String.join("\n", customerReceipt.get().getPlainTextLines()).contains("12.50 EUR"));
    }

    @Test
    public void cardPaymentOverTheTerminalLimitIsRefused() {
        AtomicInteger paymentErrors = new AtomicInteger();
        AtomicReference<Object> outcome = new AtomicReference<>();
        payments.payment(terminal, sale("750.00"), new PaymentDelegate() {
            @Override
            public void onPaymentError(PaymentResult result) {
                // The refusal is counted rather than stored, so the test can check that
                // onPaymentError ran exactly once.
                paymentErrors.incrementAndGet();
            }

            @Override
            public void onError(Error error) {
                outcome.set(error);
            }
        });
        // onError ends the flow and carries the refused PaymentResult, which result() reads back
        // below.
        Error error = (Error) await(outcome);
        assertEquals(1, paymentErrors.get());
        assertEquals(MAPIError.PAYMENT_ERROR, error.mapiError());
        PaymentResult result = (PaymentResult) error.result();
        assertEquals(ResultState.FAILURE, result.state());
        assertEquals("61", result.getAnswerCode());
        assertTrue(standIn.transactions().isEmpty());
    }

    @Test
    public void periodClosingReportsTheShiftsPayments() {
        // A sale must finish before the closing, so the closing has exactly one payment of 12.50
        // to report.
        assertTrue(await(pay(sale("12.50"))) instanceof PaymentResult);
        AtomicReference<Object> outcome = new AtomicReference<>();
        new TerminalService().periodClosing(terminal, admin(outcome));
        PaymentAdministrationResult<?> closing = (PaymentAdministrationResult<?>) await(outcome);
        assertEquals(ResultState.SUCCESS, closing.state());
        List<ReconciliationCardCircuitTotal> totals = closing.reconciliationResponse().cardCircuitTotals();
        assertEquals(1, totals.size());
        assertEquals(1, totals.get(0).numberPayments());
        assertEquals(new BigDecimal("12.50"), totals.get(0).total().value());
    }

    @Test
    public void paymentsAreCheckedBeforeTheTerminalIsAsked() {
        // A REFUND built with no amount at all; the library answers AMOUNT_REQUIRED through
        // onError.
        Payment refundWithoutAmount = Payment.builder().type(Payment.Type.REFUND).build();
        assertEquals(MAPIError.AMOUNT_REQUIRED, ((Error) await(pay(refundWithoutAmount))).mapiError());

        AtomicReference<Object> abort = new AtomicReference<>();
        ((PaymentService) payments).abort(terminal, admin(abort));
        // An abort with no payment running ends in NOT_A_FLOW_HAPPENING.
        assertEquals(MAPIError.NOT_A_FLOW_HAPPENING, ((Error) await(abort)).mapiError());
    }

    @Test
    public void paymentWaitingForTheCardIsAbortedByThePosAndBlocksASecondOne() {
        // A 10 s card wait keeps the first sale open long enough for the second sale and the abort
        // to be sent from its display callback.
        standIn.cardWaitMillis(10_000);
        AtomicReference<Object> outcome = new AtomicReference<>();
        AtomicReference<Object> second = new AtomicReference<>();
        AtomicReference<Object> abort = new AtomicReference<>();
        payments.payment(terminal, sale("20.00"), new PaymentDelegate() {
            @Override
            public void showTerminalOutput(List<String> lines) {
                // the terminal asks for the card
                if (second.get() == null) {
                    // The check on second being null keeps the extra sale and the abort from being
                    // sent again on later display callbacks once the second sale has answered.
                    payments.payment(terminal, sale("5.00"), outcomeOf(second));
                    ((PaymentService) payments).abort(terminal, admin(abort));
                }
            }

            @Override
            public void onPaymentSuccess(PaymentResult result) {
                outcome.set(result);
            }

            @Override
            public void onError(Error error) {
                outcome.set(error);
            }
        });
        // The aborted first sale ends in onError with an ABORTED result, not in onPaymentSuccess.
        Error error = (Error) await(outcome);
        assertEquals(MAPIError.FLOW_ALREADY_HAPPENING, ((Error) await(second)).mapiError());
        assertTrue(await(abort) instanceof PaymentAdministrationResult);
        assertEquals(ResultState.ABORTED, error.result().state());
        assertEquals("105", ((PaymentResult) error.result()).getAnswerCode());
    }

    private static Payment sale(String amount) {
        // Every sale is in EUR. The amount is passed as a string so that BigDecimal keeps the
        // scale the assertions compare: "12.50" equals new BigDecimal("12.50"), while 12.5 would
        // not.
        return Payment.builder().type(Payment.Type.SALE).amount(new Money(new BigDecimal(amount), Currency.getInstance("EUR"))).build();
    }

    /**
     * Starts a payment with the outcomeOf delegate and returns its reference for await.
     */
    private AtomicReference<Object> pay(Payment payment) {
        AtomicReference<Object> outcome = new AtomicReference<>();
        payments.payment(terminal, payment, outcomeOf(outcome));
        return outcome;
    }

    /** Keeps the payment's end: its result on success, else the error. */
    private static PaymentDelegate outcomeOf(AtomicReference<Object> outcome) {
        return new PaymentDelegate() {
            @Override
            public void onPaymentSuccess(PaymentResult result) {
                outcome.set(result);
            }

            @Override
            public void onError(Error error) {
                outcome.set(error);
            }
        };
    }

    /**
     * Collects the end of an administration call the way outcomeOf does for payments.
     */
    private static TerminalDelegate admin(AtomicReference<Object> outcome) {
        return new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                outcome.set(result);
            }

            @Override
            public void onError(Error error) {
                outcome.set(error);
            }
        };
    }

    /** Keeps the main looper going (the library posts its callbacks there) until [outcome] is set. */
    private static Object await(AtomicReference<Object> outcome) {
        // The 20 s deadline is measured in wall-clock time. Each round runs every task due on the
        // main looper, then sleeps 5 ms so the library's threads can post more.
        long deadline = System.currentTimeMillis() + 20_000;
        while (outcome.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // If nothing came before the deadline, the test fails with this message instead of handing
        // null to the casts.
        assertNotNull("no answer within 20 s", outcome.get());
        return outcome.get();
    }
}
