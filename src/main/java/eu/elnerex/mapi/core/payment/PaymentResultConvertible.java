/*
 * Declares the values a terminal answer may offer to result builders, so an implementing answer
 * overrides only what it carries. PaymentResult.create reads the payment fields from it, and both
 * result classes pass it to copyFrom. PaymentResult.repeated reads originalRequestId and
 * originalResult for a repeated payment.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.requests.ResultState;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

/**
 * A terminal answer that results (PaymentResult, PaymentAdministrationResult, CardReaderResult)
 * can be built from. Each kind of answer carries a different subset, so every accessor answers
 * null unless the answer overrides it.
 */
public interface PaymentResultConvertible {

    /**
     * overallResult is already a ResultState, unlike originalResult, which stays as text until
     * PaymentResult.repeated maps it through ResultState.from.
     */
    default ResultState overallResult() { return null; }

    /**
     * originalRequestId, originalHeader and originalResult describe the message a
     * RepeatLastMessage answer repeats; PaymentResult.repeated uses originalRequestId as the id of
     * the rebuilt payment.
     */
    default String originalRequestId() { return null; }

    default OriginalHeader originalHeader() { return null; }

    default String originalResult() { return null; }

    /**
     * PaymentResult.create combines amount and currency into Money only when amount is non-null,
     * so a currency alone is ignored.
     */
    default BigDecimal amount() { return null; }

    default Currency currency() { return null; }

    default String hashData() { return null; }

    /**
     * cardPAN, cardCircuit and expiryDate together decide whether PaymentResult builds a
     * PaymentCard; any one of them being non-null is enough.
     */
    default String cardPAN() { return null; }

    /**
     * success and failure put this id on the PaymentResult, so a null here gives a result with a
     * null request id.
     */
    default String requestId() { return null; }

    default String workstationId() { return null; }

    default String receiptNumber() { return null; }

    default String cardCircuit() { return null; }

    default String stan() { return null; }

    default String errorCode() { return null; }

    default String errorText() { return null; }

    default String terminalId() { return null; }

    default String acquirerId() { return null; }

    default String expiryDate() { return null; }

    default String cardHolderAuthentication() { return null; }

    default String emvCustomerReceiptData() { return null; }

    default String timestamp() { return null; }

    default String actionCode() { return null; }

    default String returnCode() { return null; }

    default String answerCode() { return null; }

    default String payId() { return null; }

    default String eReceiptUrl() { return null; }

    default String merchantId() { return null; }

    default String authorisationType() { return null; }

    default String approvalCode() { return null; }

    default String trxReferenceNumber() { return null; }

    default AgeVerification ageVerification() { return null; }

    default TerminalState terminalState() { return null; }

    default String cardReadingState() { return null; }

    default String elmeErrorText() { return null; }

    default String elmeErrorCode() { return null; }

    /**
     * The list accessors default to null rather than an empty list, so a caller must null-check
     * before iterating.
     */
    default List<String> oamServerApplications() { return null; }

    default List<DefaultPrivateData> privateDataResponse() { return null; }

    default List<CardCircuits> cardCircuits() { return null; }

    default List<RequestType> requestTypes() { return null; }

    /**
     * The Boolean wrappers let null mean "not reported", which is distinct from false.
     */
    default Boolean cashbackPossible() { return null; }

    default ConfigData configData() { return null; }

    default ReconciliationResponse reconciliation() { return null; }

    default PasswordLevel passwordLevel() { return null; }

    default PasswordCheck passwordCheck() { return null; }

    default ElmeVersionInfo elmeVersionInfo() { return null; }

    default String serialNumber() { return null; }

    default Boolean merchantReferenceNumber() { return null; }

    default Boolean regularCustomer() { return null; }

    default List<String> accounts() { return null; }

    default TerminalConfiguration terminalConfiguration() { return null; }

    default TrackingToken trackingToken() { return null; }

    default TransactionOverview transactionOverview() { return null; }

    default List<OpenPreAuthorisation> openPreAuthorisations() { return null; }

    default TransactionDeclineInformation transactionDeclineInformation() { return null; }
}
