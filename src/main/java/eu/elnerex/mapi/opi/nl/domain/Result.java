/*
 * Holds what one NL/CH flow produced: the overall state string, a request id, and whichever
 * payment or administration fields the flow filled. Fields have getters only and are written
 * solely by ResultBuilder, which fills a single hidden instance. Unset fields stay null, or false
 * for administrationResult. ConvertibleResultWrapper reads these fields to present the result as a
 * PaymentResultConvertible.
 */
package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.DisplayResponse;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.api.response.result.TunnelResponse;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.FlexoParameter;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;

import java.util.List;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Outcome of one NL/CH flow as the state machines hand it to their Delegate: the terminal's
 * OverallResult (state) plus, depending on the flow, payment details or administration data.
 */
@Getter
@Accessors(fluent = true)
@ToString
public class Result {

    /**
     * Raw OverallResult text; ConvertibleResultWrapper maps it with ResultState.from, and a null
     * state stays null.
     */
    private String state;
    /**
     * Either set directly through requestId(...) or copied from the payment details by
     * initialiseAsPaymentResult while it is still null.
     */
    private String requestId;
    /**
     * Becomes true once any initialiseAsAdministrationResult overload runs; nothing in the builder
     * sets it back to false.
     */
    private boolean administrationResult;
    private PaymentDetails paymentDetails;
    private TransactionOverview transactionOverview;
    /**
     * Nested Result set by initialiseAsAdministrationResult(Result), so one result can carry
     * another.
     */
    private Result lastPaymentResult;
    private TransactionDeclineInformation transactionDeclineInformation;
    private TrackingToken trackingToken;
    private PreAuthReferenceRequest preAuthReference;
    private AuthorisationResponse authorisationResponse;
    private String cardLanguageCode;
    private List<FlexoParameter> flexoParameters;
    private TokenItem tokenItem;
    private MAPIError error;
    private List<CardCircuits> cardCircuits;
    private TerminalConfiguration terminalConfiguration;
    private List<OpenPreAuthorisation> openPreAuthorisations;
    private String terminalId;
    private DisplayResponse displayResponse;
    private Flexo flexo;
    private TunnelResponse tunnel;

    /**
     * Private, so instances come only from builder(); Lombok adds getters but no setters or
     * constructor.
     */
    private Result() {
    }

    /**
     * Each call returns a new builder with its own fresh Result.
     */
    public static ResultBuilder builder() {
        return new ResultBuilder();
    }

    /** Every method returns the same builder, in any order. */
    public static class ResultBuilder {

        /**
         * The one instance this builder fills. build returns this instance itself, so setters
         * called after build still change the returned Result, and a second build returns the same
         * object.
         */
        private final Result result = new Result();

        public ResultBuilder initialiseAsPaymentResult(PaymentDetails paymentDetails) {
            result.paymentDetails = paymentDetails;
            // The id is copied only if nothing set it yet. requestId("A") followed by
            // initialiseAsPaymentResult(details with "B") keeps "A". The reverse order also ends
            // with "A", because requestId overwrites. Null details leave requestId untouched but
            // still set paymentDetails to null.
            if (paymentDetails != null && result.requestId == null) {
                result.requestId = paymentDetails.requestId();
            }
            return this;
        }

        /**
         * Marks the result as an administration result without further data; the three overloads
         * differ only in which extra field they also set.
         */
        public ResultBuilder initialiseAsAdministrationResult() {
            result.administrationResult = true;
            return this;
        }

        /**
         * Passing null leaves transactionOverview null but still marks the result as
         * administration.
         */
        public ResultBuilder initialiseAsAdministrationResult(TransactionOverview transactionOverview) {
            result.administrationResult = true;
            result.transactionOverview = transactionOverview;
            return this;
        }

        public ResultBuilder initialiseAsAdministrationResult(Result lastPaymentResult) {
            result.administrationResult = true;
            result.lastPaymentResult = lastPaymentResult;
            return this;
        }

        public ResultBuilder withState(String state) {
            result.state = state;
            return this;
        }

        public ResultBuilder withTransactionDeclineInformation(TransactionDeclineInformation information) {
            result.transactionDeclineInformation = information;
            return this;
        }

        /**
         * Alias of withTransactionDeclineInformation; both names write the same field, so the
         * later call wins.
         */
        public ResultBuilder transactionDeclineInformation(TransactionDeclineInformation information) {
            return withTransactionDeclineInformation(information);
        }

        public ResultBuilder withTrackingToken(TrackingToken trackingToken) {
            result.trackingToken = trackingToken;
            return this;
        }

        /**
         * Alias of withTrackingToken, with the same rule that the last call wins.
         */
        public ResultBuilder trackingToken(TrackingToken trackingToken) {
            return withTrackingToken(trackingToken);
        }

        public ResultBuilder preAuthReference(PreAuthReferenceRequest preAuthReference) {
            result.preAuthReference = preAuthReference;
            return this;
        }

        /**
         * Overwrites any id set earlier, including one copied from payment details.
         */
        public ResultBuilder requestId(String requestId) {
            result.requestId = requestId;
            return this;
        }

        public ResultBuilder authorisationResponse(AuthorisationResponse authorisationResponse) {
            result.authorisationResponse = authorisationResponse;
            return this;
        }

        public ResultBuilder cardLanguageCode(String cardLanguageCode) {
            result.cardLanguageCode = cardLanguageCode;
            return this;
        }

        public ResultBuilder flexoParameters(List<FlexoParameter> flexoParameters) {
            result.flexoParameters = flexoParameters;
            return this;
        }

        public ResultBuilder tokenItem(TokenItem tokenItem) {
            result.tokenItem = tokenItem;
            return this;
        }

        public ResultBuilder error(MAPIError error) {
            result.error = error;
            return this;
        }

        public ResultBuilder cardCircuits(List<CardCircuits> cardCircuits) {
            result.cardCircuits = cardCircuits;
            return this;
        }

        public ResultBuilder terminalConfiguration(TerminalConfiguration terminalConfiguration) {
            result.terminalConfiguration = terminalConfiguration;
            return this;
        }

        public ResultBuilder withOpenPreAuthorisations(List<OpenPreAuthorisation> openPreAuthorisations) {
            result.openPreAuthorisations = openPreAuthorisations;
            return this;
        }

        public ResultBuilder terminalId(String terminalId) {
            result.terminalId = terminalId;
            return this;
        }

        public ResultBuilder withDisplayResponse(DisplayResponse displayResponse) {
            result.displayResponse = displayResponse;
            return this;
        }

        public ResultBuilder withFlexoResponse(Flexo flexo) {
            result.flexo = flexo;
            return this;
        }

        public ResultBuilder withTunnel(TunnelResponse tunnel) {
            result.tunnel = tunnel;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy; no field is checked, so a result
         * without a state is possible.
         */
        public Result build() {
            return result;
        }
    }
}
