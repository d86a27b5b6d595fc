/*
 * Runs NL and CH sales, an NL pre-authorisation and an NL reconciliation with closure through the
 * library's services, against an OpiTerminalStandIn on localhost. pay builds a EUR sale and
 * gathers what its delegate reports into an Outcome. It then blocks in await, which runs the main
 * looper until the sale ends, and it fails if the library still saw an earlier flow as running.
 * The terminal helper chooses single or dual socket mode from whether a POS port is given.
 * awaitReaders joins the library's reader threads after each test and between flows, so the next
 * flow finds the terminal free.
 */
package eu.elnerex.mapi.opi.nl.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.synezo.rycos.stubs.opi.OpiTerminalStandIn;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.TransactionOverviewStatus;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OPI-NL and OPI-CH sales and NL administration through the library's public services, against the terminal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpiNlChTest {

    /**
     * Started anew for each test on a free port; every ExternalTerminal that the terminal helper
     * builds points at it.
     */
    private OpiTerminalStandIn standIn;

    @Before
    public void startTerminal() throws Exception {
        standIn = new OpiTerminalStandIn(0).cardWaitMillis(0).quiet(true).start();
    }

    @After
    public void stopTerminal() throws Exception {
        awaitReaders();
        standIn.close();
    }

    @Test
    public void nlSaleIsApproved() {
        // A posPort of 0 selects single-socket mode in terminal.
        Outcome sale = pay(new PaymentService(), terminal(ExternalTerminal.TerminalType.OPI_NL, 0), "12.50");
        PaymentResult result = (PaymentResult) sale.end;
        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(new BigDecimal("12.50"), result.getAmount().value());
        assertEquals(standIn.transactions().get(0).approvalCode, result.getApprovalCode());
        assertTrue(sale.customerReceipt.contains("12.50 EUR"));
    }

    @Test
    public void nlSaleOverTheTerminalLimitIsRefused() {
        Outcome sale = pay(new PaymentService(), terminal(ExternalTerminal.TerminalType.OPI_NL, 0), "750.00");
        assertEquals(MAPIError.PAYMENT_ERROR, ((Error) sale.end).mapiError());
        // refused comes from onPaymentError and is kept apart from the Error that ends the flow.
        assertEquals(ResultState.FAILURE, sale.refused.state());
        assertTrue(standIn.transactions().isEmpty());
    }

    @Test
    public void chSaleIsApproved() {
        // CH uses its own PaymentService from the opi.ch package, written out in full because the
        // plain name resolves to this package's NL class.
        Outcome sale = pay(new eu.elnerex.mapi.opi.ch.PaymentService(), terminal(ExternalTerminal.TerminalType.OPI_CH, 0), "42.00");
        PaymentResult result = (PaymentResult) sale.end;
        assertEquals(ResultState.SUCCESS, result.state());
        assertEquals(new BigDecimal("42.00"), result.getAmount().value());
        assertEquals(standIn.transactions().get(0).stan, result.getPaymentSTAN());
        assertTrue(sale.customerReceipt.contains("42.00 EUR"));
    }

    @Test
    public void chSaleOverTheTerminalLimitIsRefused() {
        Outcome sale = pay(new eu.elnerex.mapi.opi.ch.PaymentService(), terminal(ExternalTerminal.TerminalType.OPI_CH, 0), "900.00");
        assertEquals(MAPIError.PAYMENT_ERROR, ((Error) sale.end).mapiError());
        assertEquals(ResultState.FAILURE, sale.refused.state());
        assertTrue(standIn.transactions().isEmpty());
    }

    @Test
    public void nlSaleInDualSocketModeTakesTheDeviceRequestsOnChannel1() throws Exception {
        int posPort;
        try (ServerSocket probe = new ServerSocket(0)) {
            posPort = probe.getLocalPort();
        }
        standIn.dualSocket(posPort);
        Outcome sale = pay(new PaymentService(), terminal(ExternalTerminal.TerminalType.OPI_NL, posPort), "8.00");
        // String.valueOf(sale.end) puts an unexpected Error's text into the failure message.
        assertTrue(String.valueOf(sale.end), sale.end instanceof PaymentResult);
        // the cashier display and the receipts only come over channel 1
        assertTrue(sale.display.toString(), String.join("\n", sale.display).contains("Bitte Karte"));
        assertTrue(sale.customerReceipt.contains("8.00 EUR"));
    }

    @Test
    public void nlSaleToAnUnreachableTerminalFailsAndLeavesTheNextSaleFree() throws Exception {
        int closedPort;
        // The probe is closed again, so nothing listens on this port and the connection has to
        // fail.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        ExternalTerminal unreachable = ExternalTerminal.builder().ipAddress("127.0.0.1").port(closedPort)
                .terminalType(ExternalTerminal.TerminalType.OPI_NL).socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .languageCode(LanguageCode.NL).workstationId("POS-1").build();
        assertEquals(MAPIError.FAILED_TO_CONNECT_TO_TERMINAL, ((Error) pay(new PaymentService(), unreachable, "12.50").end).mapiError());
        assertTrue(pay(new PaymentService(), terminal(ExternalTerminal.TerminalType.OPI_NL, 0), "12.50").end instanceof PaymentResult);
    }

    @Test
    public void nlPreAuthorisationReturnsItsTrackingTokenAndAmount() {
        AtomicReference<Object> end = new AtomicReference<>();
        // A TRACKING token for EV charging, whose 40.00 EUR total must come back unchanged in the
        // result.
        new PaymentService().preAuthorisation(terminal(ExternalTerminal.TerminalType.OPI_NL, 0), PreAuthorisationRequest.builder()
                .tokenPurpose(TokenPurpose.TRACKING).environment(Environment.EVCHARGING)
                .totalAmount(new Money(new BigDecimal("40.00"), Currency.getInstance("EUR"))).build(), new TokenDelegate() {
            @Override
            public void onTokenSuccess(TokenResult result) {
                end.set(result);
            }

            @Override
            public void onError(Error error) {
                end.set(error);
            }
        });
        TokenResult result = (TokenResult) await(end);
        // Only the TK prefix of the token is checked, not its full value.
        assertTrue(result.trackingToken().token().startsWith("TK"));
        assertEquals(new BigDecimal("40.00"), result.totalAmount().value());
    }

    /** Through TerminalService, which picks the administration service of the terminal's OPI variant. */
    @Test
    public void nlReconciliationWithClosureClosesTheShiftWithItsTotals() {
        ExternalTerminal nl = terminal(ExternalTerminal.TerminalType.OPI_NL, 0);
        assertTrue(pay(new PaymentService(), nl, "12.50").end instanceof PaymentResult);
        // The library frees the terminal only once its reader has closed the connection, so the
        // reconciliation waits for the sale's reader to end.
        awaitReaders();
        AtomicReference<Object> end = new AtomicReference<>();
        new TerminalService().reconciliationWithClosure(nl, new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                end.set(result);
            }

            @Override
            public void onError(Error error) {
                end.set(error);
            }
        });
        // A ClassCastException here means the closure ended in onError.
        TransactionOverview overview = ((PaymentAdministrationResult<?>) await(end)).transactionOverview();
        assertEquals(TransactionOverviewStatus.CLOSED, overview.status());
        assertEquals(1, overview.terminalTransactions().size());
        assertEquals(new BigDecimal("12.50"), overview.terminalTransactions().get(0).total().value());
    }

    private ExternalTerminal terminal(ExternalTerminal.TerminalType type, int posPort) {
        ExternalTerminal.Builder builder = ExternalTerminal.builder().ipAddress("127.0.0.1").port(standIn.port())
                .terminalType(type).languageCode(LanguageCode.NL).workstationId("POS-1")
                .socketMode(posPort > 0 ? ExternalTerminal.SocketMode.DUAL_SOCKET : ExternalTerminal.SocketMode.SINGLE_SOCKET);
        if (posPort > 0) {
            builder.compatibilityPort(posPort);
        }
        return builder.build();
    }

    /** What a sale reported: its end (result or error), the refused result, the display and the customer receipt. */
    private static final class Outcome {
        /**
         * Set from await once the payment call has been made, so it is never null when pay
         * returns.
         */
        Object end;
        /**
         * Null unless onPaymentError ran.
         */
        PaymentResult refused;
        /**
         * Written from callbacks and read by the test thread; CopyOnWriteArrayList lets addAll and
         * the later reads overlap without locking.
         */
        final List<String> display = new CopyOnWriteArrayList<>();
        /**
         * Empty rather than null, so the contains checks fail plainly when no receipt came.
         */
        String customerReceipt = "";
    }

    private static Outcome pay(PaymentApi service, ExternalTerminal terminal, String amount) {
        Outcome outcome = new Outcome();
        AtomicReference<Object> end = new AtomicReference<>();
        // Every sale carries the same merchant reference, order-1.
        Payment sale = Payment.builder().type(Payment.Type.SALE).merchantReference("order-1")
                .amount(new Money(new BigDecimal(amount), Currency.getInstance("EUR"))).build();
        service.payment(terminal, sale, new PaymentDelegate() {
            @Override
            public void showTerminalOutput(List<String> lines) {
                // Display lines from every showTerminalOutput call are appended in order.
                outcome.display.addAll(lines);
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
                // A later receipt replaces an earlier one, so only the last customer receipt is
                // kept.
                outcome.customerReceipt = String.join("\n", receipt.getPlainTextLines());
            }

            @Override
            public void onPaymentSuccess(PaymentResult result) {
                end.set(result);
            }

            @Override
            public void onPaymentError(PaymentResult result) {
                outcome.refused = result;
            }

            @Override
            public void onError(Error error) {
                end.set(error);
            }
        });
        outcome.end = await(end);
        // Fails when the sale was rejected because an earlier flow was still running, instead of
        // returning that Error as the sale's end.
        assertFalse(outcome.end instanceof Error && ((Error) outcome.end).mapiError() == MAPIError.FLOW_ALREADY_HAPPENING);
        return outcome;
    }

    /** The library frees the terminal for the next flow once it has closed its connection. */
    private static void awaitReaders() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads whose names start with this prefix are joined, for up to 5 s each; one
            // still alive after that is left running and raises no failure.
            if (thread.getName().startsWith("OPI terminal reader")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Keeps the main looper going (the library posts its callbacks there) until [end] is set. */
    private static Object await(AtomicReference<Object> end) {
        // Each round runs every task due on the main looper, then sleeps 5 ms; the 20 s deadline
        // is measured in wall-clock time.
        long deadline = System.currentTimeMillis() + 20_000;
        while (end.get() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // If nothing came before the deadline, the test fails with this message instead of
        // returning null.
        assertNotNull("no answer within 20 s", end.get());
        return end.get();
    }
}
