/*
 * Base result type that carries one outcome state plus every detail a terminal answer can hold,
 * most of them null when the answer lacks them. Instances come from the builder or from
 * subclasses; subclasses set the state themselves and take the rest from a
 * PaymentResultConvertible through copyFrom. failureState gives them the state to use when a
 * request failed. Lombok adds fluent getters such as errorCode() but no setters, so after
 * construction only this class and its subclasses can change the fields.
 */
package eu.elnerex.mapi.core;

import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;
import eu.elnerex.mapi.core.requests.ResultState;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

/**
 * What every result of the library carries: its state and whatever the terminal reported beside
 * it. Subclasses fill the fields from a terminal answer through copyFrom.
 */
@Getter
@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@ToString
public class Result {

    /**
     * Never written by copyFrom; a subclass or the builder must set it, or it stays null.
     */
    protected ResultState state;
    protected String errorCode;
    protected String errorText;
    protected TransactionOverview transactionOverview;
    protected String terminalId;
    protected TerminalConfiguration terminalConfiguration;
    protected List<String> oamServerApplications;
    protected List<CardCircuits> cardCircuits;
    protected List<RequestType> requestTypes;
    protected ReconciliationResponse reconciliationResponse;
    protected TransactionDeclineInformation transactionDeclineInformation;
    /**
     * Built by copyFrom from the answer's card holder authentication and authorisation type.
     */
    protected PaymentAuthenticationDetails paymentAuthenticationDetails;
    protected TrackingToken trackingToken;
    protected PasswordLevel passwordLevel;
    protected PasswordCheck passwordCheck;
    protected List<OpenPreAuthorisation> openPreAuthorisations;
    protected ElmeVersionInfo elmeVersionInfo;
    protected Boolean cashbackPossible;

    /**
     * Same as state().
     */
    public ResultState resultState() {
        return state;
    }

    /**
     * Copies everything the answer reports; the state is left to the caller.
     */
    protected void copyFrom(PaymentResultConvertible convertible) {
        // Each line overwrites its field, null included, so calling copyFrom twice keeps only the
        // second answer's values.
        errorCode = convertible.errorCode();
        errorText = convertible.errorText();
        transactionOverview = convertible.transactionOverview();
        terminalId = convertible.terminalId();
        terminalConfiguration = convertible.terminalConfiguration();
        oamServerApplications = convertible.oamServerApplications();
        cardCircuits = convertible.cardCircuits();
        requestTypes = convertible.requestTypes();
        reconciliationResponse = convertible.reconciliation();
        transactionDeclineInformation = convertible.transactionDeclineInformation();
        // Created only when at least one part is present; if both are null, the field keeps its
        // earlier value instead of being cleared.
        if (convertible.cardHolderAuthentication() != null || convertible.authorisationType() != null) {
            paymentAuthenticationDetails = new PaymentAuthenticationDetails(convertible.cardHolderAuthentication(), convertible.authorisationType());
        }
        trackingToken = convertible.trackingToken();
        passwordLevel = convertible.passwordLevel();
        passwordCheck = convertible.passwordCheck();
        openPreAuthorisations = convertible.openPreAuthorisations();
        elmeVersionInfo = convertible.elmeVersionInfo();
        cashbackPossible = convertible.cashbackPossible();
    }

    /**
     * State of a failed request: the terminal's own overall result when it reported one other than
     * success, else FAILURE.
     */
    protected static ResultState failureState(PaymentResultConvertible convertible) {
        // A null convertible counts as reporting nothing.
        ResultState reported = convertible != null ? convertible.overallResult() : null;
        // Null, SUCCESS and UNKNOWN all give FAILURE, so a failed request never ends as SUCCESS or
        // UNKNOWN; any other reported state is returned unchanged.
        return reported == null || ResultState.SUCCESS.equals(reported) || ResultState.UNKNOWN.equals(reported) ? ResultState.FAILURE : reported;
    }
}
