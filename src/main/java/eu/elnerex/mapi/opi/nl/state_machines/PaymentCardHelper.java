/*
 * Fills PaymentCard and PaymentDetails builders from a CardServiceResponse, one field per method,
 * so a caller picks the fields it needs. Each method wraps a getter chain in a lambda for
 * PropertyResolver.resolve. The builder's setter is called only when resolve yields a value;
 * otherwise the builder keeps what it had. Chains start at the response's tender (ten of the
 * sixteen, six of those via its authorisation response), terminal, privateData or originalHeader.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;

import static eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver.resolve;

/**
 * Copies single fields of a CardServiceResponse into the card/details builders. A field that is
 * absent anywhere along its path is left unset.
 */
public class PaymentCardHelper {

    public void convertCardCircuit(CardServiceResponse response, PaymentCard.PaymentCardBuilder builder) {
        // The chain runs inside the lambda, so a null tender or authorisation response surfaces as
        // a NullPointerException that resolve treats as absent rather than a crash.
        resolve(() -> authorisation(response).cardCircuit()).ifPresent(builder::cardCircuit);
    }

    public void convertMaskedCardNumber(CardServiceResponse response, PaymentCard.PaymentCardBuilder builder) {
        // The masked number goes into the card's pan field.
        resolve(() -> authorisation(response).maskedCardNumber()).ifPresent(builder::pan);
    }

    public void convertStan(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        // Needs a terminal element; without one the stan stays unset.
        resolve(() -> response.terminal().stan()).ifPresent(builder::stan);
    }

    public void convertTerminalId(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> response.terminal().terminalId()).ifPresent(builder::terminalId);
    }

    public void convertCurrency(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        // Currency and amount both read tender.totalAmount, so a response without totalAmount
        // leaves both unset.
        resolve(() -> response.tender().totalAmount().currency()).ifPresent(builder::currency);
    }

    public void convertAmount(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> response.tender().totalAmount().amount()).ifPresent(builder::amount);
    }

    public void convertTimeStamp(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> authorisation(response).timestamp()).ifPresent(builder::timestamp);
    }

    public void convertApprovalCode(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> authorisation(response).approvalCode()).ifPresent(builder::approvalCode);
    }

    public void convertAcquirerBatch(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> authorisation(response).acquirerBatch()).ifPresent(builder::acquirerBatch);
    }

    public void convertToken(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        // Three links deep: a missing privateData, tokenItem or token each leaves token unset.
        resolve(() -> response.privateData().tokenItem().token()).ifPresent(builder::token);
    }

    public void convertCardToken(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> response.privateData().cardToken()).ifPresent(builder::cardToken);
    }

    public void convertHostCorrelationID(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> response.tender().hostCorrelationID()).ifPresent(builder::hostCorrelationID);
    }

    public void convertPosCorrelationID(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> response.tender().posCorrelationID()).ifPresent(builder::posCorrelationID);
    }

    public void convertTrxReferenceNumber(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> authorisation(response).trxReferenceNumber()).ifPresent(builder::trxReferenceNumber);
    }

    public void convertOriginalHeaderRequestId(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        // Fills the details' requestId from originalHeader; ConvertibleResultWrapper falls back to
        // this value when the Result carries no requestId of its own.
        resolve(() -> response.originalHeader().requestId()).ifPresent(builder::requestId);
    }

    public void convertOriginalHeaderWorkstationId(CardServiceResponse response, PaymentDetails.PaymentDetailsBuilder builder) {
        resolve(() -> response.originalHeader().workstationId()).ifPresent(builder::workstationId);
    }

    /**
     * Not null-safe itself: a null tender throws here. Every caller runs it inside a resolve
     * lambda, where that exception means absent.
     */
    private static AuthorisationResponse authorisation(CardServiceResponse response) {
        return response.tender().authorisationResponse();
    }
}
