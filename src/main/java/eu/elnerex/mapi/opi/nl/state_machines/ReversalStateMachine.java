/*
 * Builds a payment reversal request and maps the terminal's CardServiceResponse into a payment
 * Result. Each optional payment field is copied into the context's posData only when it is
 * non-empty. Unlike a reservation, an approval code here does not set the adjustment flag. The
 * original transaction's request type goes along as the related request type, and the amount is
 * included only when the payment carries one. The response is converted with
 * PaymentDetails.fromCardServiceResponse for both success and failure, and only the merchant
 * signature is ever taken from the response.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class ReversalStateMachine extends AbstractOpiNlStateMachine<ReversalStateMachine, CardServiceResponse>{

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context){

        final Payment payment = context.payment();
        // An empty approval code is skipped, leaving any value already in posData in place.
        if (StringUtils.isNotEmpty(payment.approvalCode())) {
            context.posData().approvalCode(payment.approvalCode());
        }
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }
        // Tells the terminal which kind of transaction is being reversed, using the value of the
        // original request type.
        if(payment.originalTransactionRequestType() != null){
            context.posData().relatedRequestType(payment.originalTransactionRequestType().value());
        }
        // Unlike the reservation flow, the token is forwarded whenever it is non-empty, with no
        // dependence on an adjustment flag.
        if (StringUtils.isNotEmpty(payment.token())) {
            context.posData().token(payment.token());
        }
        if (StringUtils.isNotEmpty(payment.merchantReference())) {
            context.posData().merchantReference(payment.merchantReference());
        }
        if (!ObjectUtils.isEmpty(payment.myCCVShopLocationId())) {
            context.posData().myCCVShopLocationID(payment.myCCVShopLocationId());
        }
        // A non-empty caller request ID is reused, while a null or empty one is replaced by
        // Id.generate().
        final CardServiceRequest.CardServiceRequestBuilder builder = CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REVERSAL.value())
                .requestId(payment.requestId() != null && !payment.requestId().isEmpty() ?
                        payment.requestId() : Id.generate())
                .workstationId(context.workstationId())
                .posData(context.posData());

        // TotalAmount stays unset when the payment has no amount.
        if(payment.amount() != null) {
            builder.totalAmount(new TotalAmount(payment.amount().currency().getCurrencyCode(), payment.amount().value()));
        }

        return builder
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(final CardServiceResponse serviceResponse) {
        // A reversal never asks for a customer signature, whatever the response says.
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        // The getter chain runs inside the resolver, and an empty outcome is read as false.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(final CardServiceResponse serviceResponse) {
        // Customer identification is never requested for a reversal.
        return false;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(final CardServiceResponse serviceResponse) {

        // The log entry calls the reversal "void" and marks it COMPLETED, even on the failure
        // path.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("void")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(serviceResponse.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        // Payment details are built from the response in one call. Decline information is added
        // only when a diagnosis exists.
        return Result.builder()
                .initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(serviceResponse))
                .withState(serviceResponse.overallResultType().value())
                .withTransactionDeclineInformation(serviceResponse.diagnosis() != null ?
                        new TransactionDeclineInformation(
                                serviceResponse.diagnosis().module(),
                                serviceResponse.diagnosis().hostDeclineReason(),
                                serviceResponse.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(final CardServiceResponse serviceResponse) {
        // Failure and success share one conversion, so a refused reversal is told apart only by
        // its state and decline information.
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<ReversalStateMachine, Builder, CardServiceResponse>  {

        @Override
        protected ReversalStateMachine createConstruction() {
            return new ReversalStateMachine();
        }
    }


}
