/*
 * Example run of the OPI-NL and OPI-CH parts of the eu.elnerex.mapi library against the loopback
 * terminal stand-in (com.synezo.rycos.stubs.opi.OpiTerminalStandIn): NL payments (sale, refund,
 * reversal, reservation, abort, one refused sale), the NL token service and NL administration
 * (status, reconciliation, ticket reprint), NL and DE terminal discovery, first in single-socket mode, then in dual-socket mode
 * (channel 1 from the stand-in back to the POS's server socket), then the CH payment and
 * administration services. Each result is printed.
 */
package eu.elnerex.mapi.example;

import com.synezo.rycos.stubs.opi.OpiTerminalStandIn;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.TerminalApi;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.delegate.PaymentDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDiscoveryDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.logging.MPALogging;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.opi.de.payment.OpiDeTerminalDiscoveryService;
import eu.elnerex.mapi.opi.nl.payment.OpiNlTerminalDiscoveryService;
import eu.elnerex.mapi.opi.nl.payment.PaymentService;
import eu.elnerex.mapi.opi.nl.payment.administration.PaymentAdministrationService;
import eu.elnerex.mapi.opi.nl.token.OpiNlTokenService;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.util.Currency;
import java.util.List;
import static eu.elnerex.mapi.example.OpiDeExample.append;
import static eu.elnerex.mapi.example.OpiDeExample.await;
import static eu.elnerex.mapi.example.OpiDeExample.job;
import static eu.elnerex.mapi.example.OpiDeExample.print;
import static eu.elnerex.mapi.example.OpiDeExample.sleep;

import java.util.concurrent.CountDownLatch;

public final class OpiNlChExample {

    private static final Currency EUR = Currency.getInstance("EUR");
    private static int orderNumber;

    private OpiNlChExample() {
    }

    /**
     * -Dmapi.log=true also prints the library's own log.
     */
    public static void main(String[] args) throws Exception {
        if (Boolean.getBoolean("mapi.log")) {
            MPALogging.addLogger(line -> System.out.println("   [mapi] " + line));
        }
        OpiTerminalStandIn standIn = new OpiTerminalStandIn(0).start();
        System.out.println("OPI terminal stand-in on 127.0.0.1:" + standIn.port() + " (terminal id " + standIn.terminalId() + ", limit 500.00 EUR)");

        PaymentService nlPayments = new PaymentService();
        TerminalApi nlAdministration = new PaymentAdministrationService();
        OpiNlTokenService nlTokens = new OpiNlTokenService(false);

        // ---------------------------------------------------------------- NL, single socket
        System.out.println();
        System.out.println("######## OPI-NL, single socket");
        ExternalTerminal single = terminal(standIn.port(), 0, ExternalTerminal.TerminalType.OPI_NL, ExternalTerminal.SocketMode.SINGLE_SOCKET);

        job("NL status", done -> nlAdministration.getStatus(single, admin(done)));
        job("NL terminal discovery", done -> OpiNlTerminalDiscoveryService.instance().areTerminalsAvailable(List.of(single), discovery(done)));
        job("DE terminal discovery (the same stand-in)", done -> OpiDeTerminalDiscoveryService.instance().areTerminalsAvailable(
                List.of(terminal(standIn.port(), 0, ExternalTerminal.TerminalType.OPI_DE, ExternalTerminal.SocketMode.SINGLE_SOCKET)), discovery(done)));
        PaymentResult[] sale = new PaymentResult[1];
        job("NL sale 12.50 EUR", done -> nlPayments.payment(single, payment(Payment.Type.SALE, "12.50", null, null), payment(done, sale)));
        job("NL sale 750.00 EUR (over the terminal limit)", done -> nlPayments.payment(single, payment(Payment.Type.SALE, "750.00", null, null), payment(done, null)));
        job("NL refund 5.00 EUR", done -> nlPayments.payment(single, payment(Payment.Type.REFUND, "5.00", null, null), payment(done, null)));
        String approval = sale[0] != null ? sale[0].getApprovalCode() : "000000";
        job("NL reversal of the sale (approval code " + approval + ")", done -> nlPayments.payment(single, payment(Payment.Type.VOID, "12.50", null, approval), payment(done, null)));
        job("NL reservation 30.00 EUR", done -> nlPayments.reservation(single, payment(Payment.Type.SALE, "30.00", null, null), payment(done, null)));
        job("NL sale 20.00 EUR, aborted on a new connection while the terminal waits for the card", done -> {
            CountDownLatch both = new CountDownLatch(2);
            nlPayments.payment(single, payment(Payment.Type.SALE, "20.00", null, null), payment(both::countDown, null));
            sleep(500);
            nlPayments.abortOnNewConnection(single, admin(both::countDown));
            await(both, 30);
            done.run();
        });
        job("NL pre-authorisation 40.00 EUR", done -> nlPayments.preAuthorisation(single,
                PreAuthorisationRequest.builder().tokenPurpose(TokenPurpose.TRACKING).environment(Environment.EVCHARGING)
                        .totalAmount(new Money(new BigDecimal("40.00"), EUR)).minimumAmount(new Money(new BigDecimal("1.00"), EUR)).build(),
                token(done)));
        job("NL token (tracking)", done -> nlTokens.token(single, TokenPurpose.TRACKING, token(done)));
        job("NL ticket reprint", done -> nlAdministration.retrieveLastTicket(single, admin(done)));
        job("NL transaction overview", done -> nlAdministration.transactionOverview(single, admin(done)));

        // ---------------------------------------------------------------- NL, dual socket
        System.out.println();
        System.out.println("######## OPI-NL, dual socket (device requests on channel 1)");
        int posPort = freePort();
        standIn.dualSocket(posPort);
        ExternalTerminal dual = terminal(standIn.port(), posPort, ExternalTerminal.TerminalType.OPI_NL, ExternalTerminal.SocketMode.DUAL_SOCKET);
        job("NL status", done -> nlAdministration.getStatus(dual, admin(done)));
        job("NL sale 8.00 EUR", done -> nlPayments.payment(dual, payment(Payment.Type.SALE, "8.00", null, null), payment(done, null)));
        job("NL sale 600.00 EUR (over the terminal limit)", done -> nlPayments.payment(dual, payment(Payment.Type.SALE, "600.00", null, null), payment(done, null)));
        job("NL reconciliation with closure", done -> nlAdministration.reconciliationWithClosure(dual, admin(done)));
        standIn.singleSocket();

        // ---------------------------------------------------------------- CH
        System.out.println();
        System.out.println("######## OPI-CH, single socket");
        ExternalTerminal ch = terminal(standIn.port(), 0, ExternalTerminal.TerminalType.OPI_CH, ExternalTerminal.SocketMode.SINGLE_SOCKET);
        eu.elnerex.mapi.opi.ch.PaymentService chPayments = new eu.elnerex.mapi.opi.ch.PaymentService();
        TerminalApi chAdministration = new eu.elnerex.mapi.opi.ch.PaymentAdministrationService();
        job("CH status", done -> chAdministration.getStatus(ch, admin(done)));
        job("CH startup", done -> chAdministration.startup(ch, admin(done)));
        job("CH sale 42.00 EUR", done -> chPayments.payment(ch, payment(Payment.Type.SALE, "42.00", null, null), payment(done, null)));
        job("CH sale 900.00 EUR (over the terminal limit)", done -> chPayments.payment(ch, payment(Payment.Type.SALE, "900.00", null, null), payment(done, null)));
        job("CH ticket reprint", done -> chAdministration.retrieveLastTicket(ch, admin(done)));
        job("CH period closing", done -> chAdministration.periodClosing(ch, admin(done)));

        System.out.println();
        System.out.println("Terminal's transaction log:");
        standIn.transactions().forEach(transaction -> System.out.println("  " + transaction));
        standIn.close();
        System.exit(0);
    }

    private static ExternalTerminal terminal(int port, int compatibilityPort, ExternalTerminal.TerminalType type, ExternalTerminal.SocketMode socketMode) {
        ExternalTerminal.Builder builder = ExternalTerminal.builder()
                .ipAddress("127.0.0.1")
                .port(port)
                .terminalType(type)
                .socketMode(socketMode)
                .languageCode(LanguageCode.NL)
                .workstationId("POS-1");
        if (compatibilityPort > 0) {
            builder.compatibilityPort(compatibilityPort);
        }
        return builder.build();
    }

    private static int freePort() throws Exception {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    private static Payment payment(Payment.Type type, String amount, String transactionId, String approvalCode) {
        Payment.PaymentBuilder<?, ?> builder = Payment.builder().type(type).merchantReference("order-" + (++orderNumber));
        if (amount != null) {
            builder.amount(new Money(new BigDecimal(amount), EUR));
        }
        if (transactionId != null) {
            builder.transactionId(transactionId);
        }
        if (approvalCode != null) {
            builder.approvalCode(approvalCode);
        }
        return builder.build();
    }

    private static PaymentDelegate payment(Runnable done, PaymentResult[] keep) {
        return new PaymentDelegate() {
            @Override
            public void showTerminalOutput(List<String> lines) {
                System.out.println("   terminal display: " + String.join(" | ", lines));
            }

            @Override
            public void showTerminalOutputLines(List<TextLine> lines) {
                System.out.println("   terminal display: " + String.join(" | ", lines.stream().map(TextLine::text).toList()));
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
            public void onPaymentError(PaymentResult result) {
                System.out.println("   PAYMENT REFUSED " + describe(result));
            }

            @Override
            public void onError(Error error) {
                System.out.println("   PAYMENT ERROR " + error.mapiError() + " (" + error.mapiError().description() + ")");
                done.run();
            }
        };
    }

    private static TerminalDiscoveryDelegate discovery(Runnable done) {
        return new TerminalDiscoveryDelegate() {
            @Override
            public void onTerminalAvailable(ExternalTerminal terminal) {
                System.out.println("   available: " + terminal.terminalType() + " " + terminal.ipAddress() + ":" + terminal.port() + " terminalId=" + terminal.terminalId());
            }

            @Override
            public void onTerminalUnavailable(ExternalTerminal terminal) {
                System.out.println("   unavailable: " + terminal.ipAddress() + ":" + terminal.port());
            }

            @Override
            public void onDiscoveryFinished(List<ExternalTerminal> availableTerminals) {
                System.out.println("   discovery finished, " + availableTerminals.size() + " terminal(s) available");
                done.run();
            }
        };
    }

    private static TokenDelegate token(Runnable done) {
        return new TokenDelegate() {
            @Override
            public void onTokenSuccess(TokenResult result) {
                System.out.println("   TOKEN SUCCESS state=" + result.state() + " requestId=" + result.requestId()
                        + " trackingToken=" + result.trackingToken() + " amount=" + result.totalAmount() + " language=" + result.cardLanguageCode());
                done.run();
            }

            @Override
            public void onError(Error error) {
                System.out.println("   TOKEN ERROR " + error.mapiError() + " (" + error.mapiError().description() + ")");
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
        return "state=" + result.state() + " requestId=" + result.requestId()
                + " amount=" + result.getAmount() + " STAN=" + result.getPaymentSTAN() + " approval=" + result.getApprovalCode()
                + " card=" + (result.getCard() != null ? result.getCard().getCardCircuit() + " " + result.getCard().getCardPAN() : null)
                + (result.transactionDeclineInformation() != null ? " decline=" + result.transactionDeclineInformation() : "");
    }

    private static String describe(Result result) {
        StringBuilder text = new StringBuilder("state=" + result.state());
        append(text, "terminalId", result.terminalId());
        append(text, "terminalConfiguration", result.terminalConfiguration());
        TransactionOverview overview = result.transactionOverview();
        if (overview != null) {
            text.append(" shift=").append(overview.shiftNumber()).append(" status=").append(overview.status())
                    .append(" transactions=").append(overview.terminalTransactions());
        }
        if (result instanceof PaymentAdministrationResult<?> administration && administration.result() instanceof PaymentResult payment) {
            text.append(" payment=[").append(describe(payment)).append(']');
        }
        return text.toString();
    }
}
