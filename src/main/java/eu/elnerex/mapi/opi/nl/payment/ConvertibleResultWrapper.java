/*
 * Adapts an NL Result to PaymentResultConvertible by reading the Result on each call. Payment
 * fields come from the optional PaymentDetails and become null when the details or the field are
 * absent. requestId and terminalId prefer the Result's own value. Administration data is returned
 * straight from the Result.
 */
package eu.elnerex.mapi.opi.nl.payment;

import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Presents an NL Result (payment details and administration data) as a PaymentResultConvertible.
 */
public class ConvertibleResultWrapper implements PaymentResultConvertible {

    /**
     * Read on every call and never copied, so later changes to the Result show through.
     */
    private final Result result;

    public ConvertibleResultWrapper(Result result) {
        this.result = result;
    }

    /**
     * Shared null-safe lookup: missing details give null, and a getter that returns null also
     * gives null through Optional.map.
     */
    private <T> T details(Function<PaymentDetails, T> getter) {
        return Optional.ofNullable(result.paymentDetails()).map(getter).orElse(null);
    }

    @Override
    public ResultState overallResult() {
        // A null state gives null instead of being passed to ResultState.from.
        return result.state() == null ? null : ResultState.from(result.state());
    }

    @Override
    public String requestId() {
        // An explicit Result id wins. For example, a Result id of null and a details id of "R1"
        // gives "R1".
        return result.requestId() != null ? result.requestId() : details(PaymentDetails::requestId);
    }

    @Override
    public String workstationId() {
        return details(PaymentDetails::workstationId);
    }

    @Override
    public BigDecimal amount() {
        return details(PaymentDetails::amount);
    }

    @Override
    public Currency currency() {
        String code = details(PaymentDetails::currency);
        // The code is turned into a java.util.Currency on each call; Currency.getInstance throws
        // IllegalArgumentException for a code it does not know, and that exception reaches the
        // caller.
        return code == null ? null : Currency.getInstance(code);
    }

    @Override
    public String cardPAN() {
        // Two optional steps: missing details or a missing card both give null.
        return Optional.ofNullable(result.paymentDetails()).map(PaymentDetails::paymentCard).map(c -> c.pan()).orElse(null);
    }

    @Override
    public String cardCircuit() {
        return Optional.ofNullable(result.paymentDetails()).map(PaymentDetails::paymentCard).map(c -> c.cardCircuit()).orElse(null);
    }

    @Override
    public String stan() {
        return details(PaymentDetails::stan);
    }

    @Override
    public String terminalId() {
        // Same preference as requestId: a terminalId set on the Result wins over the one in the
        // payment details.
        return result.terminalId() != null ? result.terminalId() : details(PaymentDetails::terminalId);
    }

    @Override
    public String acquirerId() {
        return details(PaymentDetails::acquirerId);
    }

    @Override
    public String merchantId() {
        return details(PaymentDetails::merchantId);
    }

    @Override
    public String timestamp() {
        return details(PaymentDetails::timestamp);
    }

    @Override
    public String approvalCode() {
        return details(PaymentDetails::approvalCode);
    }

    @Override
    public String trxReferenceNumber() {
        return details(PaymentDetails::trxReferenceNumber);
    }

    @Override
    public List<CardCircuits> cardCircuits() {
        // From here on the values are the Result's own fields, passed through unchanged and null
        // when the flow did not set them.
        return result.cardCircuits();
    }

    @Override
    public TerminalConfiguration terminalConfiguration() {
        return result.terminalConfiguration();
    }

    @Override
    public TrackingToken trackingToken() {
        return result.trackingToken();
    }

    @Override
    public TransactionOverview transactionOverview() {
        return result.transactionOverview();
    }

    @Override
    public List<OpenPreAuthorisation> openPreAuthorisations() {
        return result.openPreAuthorisations();
    }

    @Override
    public TransactionDeclineInformation transactionDeclineInformation() {
        return result.transactionDeclineInformation();
    }
}
