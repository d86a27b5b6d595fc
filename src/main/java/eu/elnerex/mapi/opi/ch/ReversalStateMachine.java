/*
 * Builds and runs a payment reversal request and converts the terminal's reply into a payment
 * result. Before the request is built, the payment's approval code, POS timestamp and original
 * request type are copied into the context's POS data, which is changed in place. Success and
 * failure replies share one conversion. It logs a "void" transaction, builds payment details from
 * the full response, and adds a tracking token and decline information when the response has them.
 * Of the three checks, only a merchant signature can be requested.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.StringUtils;

public class ReversalStateMachine extends AbstractOpiNlStateMachine<ReversalStateMachine, CardServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {

        // isNotEmpty is false for both null and "", so in those cases posData keeps any value it
        // already held.
        if (StringUtils.isNotEmpty(context.payment().approvalCode())){
            context.posData().approvalCode(context.payment().approvalCode());
        }

        if (StringUtils.isNotEmpty(context.payment().posTimestamp())){
            context.posData().posTimeStamp(context.payment().posTimestamp());
        }

        if (context.payment().originalTransactionRequestType() != null){
            // The enum's protocol value string is stored, not the enum itself.
            context.posData().relatedRequestType(context.payment().originalTransactionRequestType().value());
        }

        CardServiceRequest.CardServiceRequestBuilder builder = CardServiceRequest.builder()
            .requestType(RequestType.PAYMENT_REVERSAL.value())
            .workstationId(context.workstationId())
            .posData(context.posData());

        // The amount is optional here; without it the request goes out with no totalAmount. With
        // it, the currency is sent as its ISO code, for example EUR.
        if(context.payment().amount() != null) {
            builder.totalAmount(new TotalAmount(context.payment().amount().currency().getCurrencyCode(), context.payment().amount().value()));
        }

        return builder.build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // The resolver evaluates the accessor chain; when it yields no value, orElse gives false,
        // so no merchant signature is requested.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {

        ElkLogger.instance().log(LogRequest.builder()
            .transaction_type("void")
            .protocol(context().terminal().terminalType().toString())
            .transaction_result(serviceResponse.overallResultType().value())
            .transaction_status(LogStatus.COMPLETED)
            .type(LogType.TRANSACTION)
            .build());

        // A token is set only when both privateData and its tokenItem are present; otherwise the
        // result carries a null tracking token.
        TrackingToken trackingToken = null;

        if (serviceResponse.privateData() != null
            && serviceResponse.privateData().tokenItem() != null){
            trackingToken = TrackingToken.builder()
                .token(serviceResponse.privateData().tokenItem().token())
                .tokenPurpose(serviceResponse.privateData().tokenItem().tokenPurpose())
                .build();
        }

        // Decline information is built from the diagnosis when there is one, and is null
        // otherwise.
        return Result.builder()
            .initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(serviceResponse))
            .withState(serviceResponse.overallResultType().value())
            .withTrackingToken(trackingToken)
            .withTransactionDeclineInformation(serviceResponse.diagnosis() != null
                ? new TransactionDeclineInformation(
                serviceResponse.diagnosis().module(),
                serviceResponse.diagnosis().hostDeclineReason(),
                serviceResponse.diagnosis().terminalDeclineReason())
                : null)
            .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        // Failure takes the same path as success; the result is told apart only by the state taken
        // from the overall result.
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    public static class Builder extends AbstractPaymentFlowBuilder<ReversalStateMachine, Builder, CardServiceResponse> {

        @Override
        protected ReversalStateMachine createConstruction() {
            return new ReversalStateMachine();
        }
    }
}
