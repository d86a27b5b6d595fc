/*
 * Static helpers that turn SDK values into the terminal library's objects and bring the payment
 * app's screen forward. getExternalTerminal fixes the host, terminal type and single-socket mode,
 * so the caller supplies only the ports and an optional language. getPayment always sets the
 * payment type and copies each other request field only when it is non-null, mapping the
 * transaction type and converting Money field by field. startTransactionScreen launches another
 * app by package name and turns every failure into a log line, so its caller never sees an
 * exception.
 */
package com.calderex.phoneposapi.transactionapi.utils;

import android.content.Context;
import android.content.Intent;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.transactionapi.data.Money;
import com.calderex.phoneposapi.transactionapi.data.TransactionRequest;
import com.calderex.phoneposapi.transactionapi.error.TransactionActivityNotFoundException;

import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;

/**
 * Builds the eu.elnerex.mapi objects for the OPI-DE terminal that runs inside the PhonePos app on
 * this device (loopback), and brings the PhonePos transaction screen to the front.
 */
public class MapiTerminalFactory {

    private static final String TAG = "MapiTerminalFactory";
    /**
     * The terminal always runs on this device, so only the ports change between calls.
     */
    private static final String TERMINAL_HOST = "127.0.0.1";

    private MapiTerminalFactory() {
    }

    /**
     * @param languageCode null leaves the terminal's own language
     */
    public static ExternalTerminal getExternalTerminal(LanguageCode languageCode, int terminalPort, int compatibilityPort) {
        ExternalTerminal.Builder builder = ExternalTerminal.builder()
                .ipAddress(TERMINAL_HOST)
                .port(terminalPort)
                .compatibilityPort(compatibilityPort)
                .terminalType(ExternalTerminal.TerminalType.OPI_DE)
                .socketMode(ExternalTerminal.SocketMode.SINGLE_SOCKET);
        if (languageCode != null) {
            builder.languageCode(languageCode);
        }
        return builder.build();
    }

    /**
     * Maps the SDK request to an M-API payment; throws on data the terminal cannot take.
     */
    public static Payment getPayment(TransactionRequest transactionRequest) {
        // The type is always set. Amount, tip, id and host data are set only when present, so a
        // null field leaves the builder's default in place rather than passing an explicit null.
        Payment.PaymentBuilder<?, ?> builder = Payment.builder().type(toPaymentType(transactionRequest));
        if (transactionRequest.getMoney() != null) {
            builder.amount(toMapiMoney(transactionRequest.getMoney()));
        }
        if (transactionRequest.getTip() != null) {
            builder.tipAmount(toMapiMoney(transactionRequest.getTip()));
        }
        if (transactionRequest.getTransactionId() != null) {
            builder.transactionId(transactionRequest.getTransactionId());
        }
        if (transactionRequest.getAdditionalHostData() != null) {
            builder.additionalHostData(transactionRequest.getAdditionalHostData());
        }
        return builder.build();
    }

    /**
     * Runs inside a Handler callback, so a missing PhonePos activity is logged, not thrown.
     */
    public static void startTransactionScreen(String applicationId, Context context) {
        try {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launchable activity; that case is thrown here so it ends up in the same log line as
            // every other failure.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(applicationId);
            if (intent == null) {
                throw new TransactionActivityNotFoundException("no transaction screen in " + applicationId);
            }
            // NEW_TASK is required when an activity is started from a non-activity Context such as
            // a service. REORDER_TO_FRONT brings an already running instance forward instead of
            // stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
        } catch (Exception e) {
            PhonePosApiLogging.log(TAG, "could not start transaction screen: " + e);
        }
    }

    private static Payment.Type toPaymentType(TransactionRequest transactionRequest) {
        // REVERSAL becomes the library's VOID; PAYMENT and any value not listed fall through to
        // SALE.
        switch (transactionRequest.getTransactionType()) {
            case REFUND:
                return Payment.Type.REFUND;
            case REVERSAL:
                return Payment.Type.VOID;
            case PREAUTHORIZATION:
                return Payment.Type.PREAUTHORIZATION;
            case PAYMENT:
            default:
                return Payment.Type.SALE;
        }
    }

    /**
     * Amount and currency are passed over unchanged, so the amount stays in major units, for
     * example 12.50 rather than 1250.
     */
    private static eu.elnerex.mapi.core.payment.Money toMapiMoney(Money money) {
        return new eu.elnerex.mapi.core.payment.Money(money.getAmount(), money.getCurrency());
    }
}
