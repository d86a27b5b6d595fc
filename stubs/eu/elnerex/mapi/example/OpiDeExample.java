/*
 * Example run of the OPI-DE part of the eu.elnerex.mapi library against the loopback terminal
 * stand-in (com.synezo.rycos.stubs.opi.OpiTerminalStandIn): starts the stand-in on 127.0.0.1, then
 * runs payment and administration jobs through the library's public entry points, the ones PhonePos
 * (calderex) uses (PaymentService as PaymentApi, OpiDEService, TerminalService), and prints each
 * result. One payment is refused by the terminal (amount over its limit) and one is aborted.
 */
package eu.elnerex.mapi.example;

import com.synezo.rycos.stubs.opi.OpiTerminalStandIn;

import eu.elnerex.mapi.api.OpiDEService;
import eu.elnerex.mapi.api.TerminalService;
import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.OpiDEApi;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.PaymentApi;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.ReconciliationCardCircuitTotal;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.CardReaderResult;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.opi.de.payment.PaymentDelegate;
import eu.elnerex.mapi.opi.de.payment.PaymentService;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class OpiDeExample {

    private static final Currency EUR = Currency.getInstance("EUR");

    private OpiDeExample() {
    }

    /**
     * -Dmapi.log=true also prints the library's own log (every XML message sent and received).
     */
    public static void main(String[] args) throws Exception {
        if (Boolean.getBoolean("mapi.log")) {
            MPALogging.addLogger(line -> System.out.println("   [mapi] " + line));
        }
        OpiTerminalStandIn standIn = new OpiTerminalStandIn(0).start();
        System.out.println("OPI-DE terminal stand-in on 127.0.0.1:" + standIn.port() + " (terminal id " + standIn.terminalId() + ", limit 500.00 EUR)");

        ExternalTerminal terminal = ExternalTerminal.builder()
                .ipAddress("127.0.0.1")
                .port(standIn.port())
                .terminalType(ExternalTerminal.TerminalType.OPI_DE)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET)
                .languageCode(LanguageCode.DE)
                .workstationId("POS-1")
                .passwordLevel(PasswordLevel.MERCHANT)
                .build();

        PaymentApi payments = new PaymentService();
        OpiDEApi administration = new OpiDEService();
        TerminalApi terminalService = new TerminalService();

        job("Login (status)", done -> administration.status(terminal, admin(done)));
        job("Terminal status", done -> administration.getStatus(terminal, admin(done)));

        Payment sale = payment(Payment.Type.SALE, "12.50", null);
        PaymentResult[] saleResult = new PaymentResult[1];
        job("Sale 12.50 EUR", done -> payments.payment(terminal, sale, payment(done, saleResult)));

        job("Recover payment #" + sale.requestId(), done -> terminalService.recoverPayment(terminal, sale.requestId(), admin(done)));

        job("Sale 750.00 EUR (over the terminal limit)", done -> payments.payment(terminal, payment(Payment.Type.SALE, "750.00", null), payment(done, null)));

        job("Refund 5.00 EUR", done -> payments.payment(terminal, payment(Payment.Type.REFUND, "5.00", null), payment(done, null)));

        String stan = saleResult[0] != null ? saleResult[0].getPaymentSTAN() : "000000";
        job("Reversal of the sale (STAN " + stan + ")", done -> payments.payment(terminal, payment(Payment.Type.VOID, null, stan), payment(done, null)));
        job("Reversal of an unknown transaction (STAN 999999)", done -> payments.payment(terminal, payment(Payment.Type.VOID, null, "999999"), payment(done, null)));

        job("Sale 20.00 EUR, aborted by the POS while the terminal waits for the card", done -> {
            CountDownLatch both = new CountDownLatch(2);
            payments.payment(terminal, payment(Payment.Type.SALE, "20.00", null), payment(both::countDown, null));
            sleep(400);
            ((PaymentService) payments).abort(terminal, admin(both::countDown));
            await(both, 30);
            done.run();
        });

        job("Reprint last ticket", done -> administration.reprintLastTicket(terminal, admin(done)));
        job("Check password", done -> administration.checkPassword(terminal, admin(done)));
        job("Card reader status", done -> administration.cardReaderStatus(terminal, new CardReaderStatusDelegate() {
            @Override
            public void onSuccess(CardReaderResult result) {
                System.out.println("   SUCCESS state=" + result.state() + " terminalState=" + result.terminalState() + " cardReadingState=" + result.cardReadingState());
                done.run();
            }

            @Override
            public void onError(Error error) {
                System.out.println("   error " + error.mapiError() + " (" + error.mapiError().description() + ")");
                done.run();
            }
        }));
        job("Read Mifare UID", done -> administration.readMifareUID(terminal, new TokenDelegate() {
            @Override
            public void cardUID(String cardUID) {
                System.out.println("   card UID " + cardUID);
            }

            @Override
            public void onTokenSuccess(TokenResult result) {
                System.out.println("   SUCCESS state=" + result.state());
                done.run();
            }

            @Override
            public void onError(Error error) {
                System.out.println("   error " + error.mapiError() + " (" + error.mapiError().description() + ")");
                done.run();
            }
        }));
        job("ELME version info", done -> administration.elmeVersionInfo(terminal, admin(done)));
        job("OAM server applications", done -> administration.oamServerApplications(terminal, admin(done)));
        job("EMV diagnosis", done -> administration.terminalOperation(terminal, admin(done), TerminalOperationType.EMV_DIAGNOSIS));
        job("Transaction overview", done -> administration.transactionOverview(terminal, admin(done)));
        job("Period closing", done -> terminalService.periodClosing(terminal, admin(done)));
        job("Transaction overview after the closing", done -> administration.transactionOverview(terminal, admin(done)));

        System.out.println();
        System.out.println("Terminal's transaction log:");
        standIn.transactions().forEach(transaction -> System.out.println("  " + transaction));
        standIn.close();
        System.exit(0);
    }

    private static Payment payment(Payment.Type type, String amount, String transactionId) {
        Payment.PaymentBuilder<?, ?> builder = Payment.builder().type(type);
        if (amount != null) {
            builder.amount(new Money(new BigDecimal(amount), EUR));
        }
        if (transactionId != null) {
            builder.transactionId(transactionId);
        }
        return builder.build();
    }

    /**
     * Runs one job and waits until its delegate reports the end.
     */
    static void job(String title, Consumer<Runnable> start) {
        System.out.println();
        System.out.println("== " + title);
        CountDownLatch done = new CountDownLatch(1);
        start.accept(done::countDown);
        if (!await(done, 40)) {
            System.out.println("   (no result within 40 s)");
        }
        // The library clears its "flow running" flag only after the last callback was posted.
        sleep(300);
    }

    private static PaymentDelegate payment(Runnable done, PaymentResult[] keep) {
        return new PaymentDelegate() {
            @Override
            public void showTerminalOutput(List<String> lines) {
                System.out.println("   terminal display: " + String.join(" | ", lines));
            }

            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt receipt) {
                print("merchant receipt", receipt);
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
                print("customer receipt", receipt);
            }

            @Override
            public void onPaymentSuccess(PaymentResult result) {
                if (keep != null) {
                    keep[0] = result;
                }
                System.out.println("   PAYMENT SUCCESS " + describe(result));
                done.run();
            }

            @Override
            public void onError(Error error) {
                System.out.println("   PAYMENT ERROR " + error.mapiError() + " (" + error.mapiError().description() + ")");
                if (error.result() instanceof PaymentResult) {
                    System.out.println("   result " + describe((PaymentResult) error.result()));
                }
                done.run();
            }
        };
    }

    private static TerminalDelegate admin(Runnable done) {
        return new TerminalDelegate() {
            @Override
            public void printMerchantReceiptAndSignature(PaymentReceipt receipt) {
                print("merchant receipt", receipt);
            }

            @Override
            public void printCustomerReceiptAndSignature(PaymentReceipt receipt) {
                print("customer receipt", receipt);
            }

            @Override
            public void onPaymentAdministrationSuccess(PaymentAdministrationResult result) {
                System.out.println("   SUCCESS " + describe(result));
                if (result.result() instanceof PaymentResult) {
                    System.out.println("   recovered payment " + describe((PaymentResult) result.result()));
                }
                done.run();
            }

            @Override
            public void onPaymentAdministrationError(PaymentAdministrationResult result) {
                System.out.println("   FAILURE " + describe(result));
            }

            @Override
            public void onError(Error error) {
                System.out.println("   error " + error.mapiError() + " (" + error.mapiError().description() + ")"
                        + (error.result() != null ? ", result state " + error.result().state() : ""));
                done.run();
            }

            @Override
            public void onError(MAPIError error) {
                // reported again as Error
            }
        };
    }

    private static String describe(PaymentResult result) {
        return "state=" + result.state() + " requestId=" + result.requestId() + " answerCode=" + result.getAnswerCode()
                + " amount=" + result.getAmount() + " STAN=" + result.getPaymentSTAN() + " approval=" + result.getApprovalCode()
                + " card=" + (result.getCard() != null ? result.getCard().getCardCircuit() + " " + result.getCard().getCardPAN() : null)
                + (result.errorText() != null ? " errorText=\"" + result.errorText() + "\"" : "");
    }

    private static String describe(Result result) {
        StringBuilder text = new StringBuilder("state=" + result.state());
        append(text, "terminalId", result.terminalId());
        append(text, "terminalConfiguration", result.terminalConfiguration());
        append(text, "passwordLevel", result.passwordLevel());
        append(text, "passwordCheck", result.passwordCheck());
        append(text, "elmeVersionInfo", result.elmeVersionInfo());
        if (result.oamServerApplications() != null && !result.oamServerApplications().isEmpty()) {
            append(text, "oamServerApplications", result.oamServerApplications());
        }
        if (result.reconciliationResponse() != null) {
            text.append("\n   totals:");
            for (ReconciliationCardCircuitTotal total : result.reconciliationResponse().cardCircuitTotals()) {
                text.append("\n     ").append(total.cardCircuit()).append(' ').append(total.paymentType()).append(" x").append(total.numberPayments())
                        .append(' ').append(total.total());
            }
            if (result.reconciliationResponse().cardCircuitTotals().isEmpty()) {
                text.append(" none");
            }
        }
        append(text, "errorText", result.errorText());
        return text.toString();
    }

    static void append(StringBuilder text, String name, Object value) {
        if (value != null && !"UNKNOWN".equals(value.toString())) {
            text.append(' ').append(name).append('=').append(value);
        }
    }

    static void print(String title, PaymentReceipt receipt) {
        System.out.println("   " + title + ":");
        for (TextLine line : receipt.getFormattedTextLines()) {
            System.out.println("     | " + line.text());
        }
    }

    static boolean await(CountDownLatch latch, int seconds) {
        try {
            return latch.await(seconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
