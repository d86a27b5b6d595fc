/*
 * Builds the card service request for a refund from the context's payment and turns the terminal's
 * card service response into a Result; the abstract OPI state machine drives the exchange and
 * calls these hooks. Of the signature and identification hooks, only the merchant signature can be
 * requested, and only when the response asks for it. Success and failure responses are converted
 * the same way, with the outcome carried in the result's state.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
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

/**
 * The RefundStateMachine performs a refund by issuing a Payment/Refund card service request.
 */
public class RefundStateMachine extends AbstractOpiNlStateMachine<RefundStateMachine, CardServiceResponse> {

    /**
     * Changes the context's posData before building the request: a non-empty POS timestamp is
     * copied in, and the payment's transactionId is set as the approval code on that same posData
     * object, which then goes into the request.
     */
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        if (StringUtils.isNotEmpty(context.payment().posTimestamp())) {
            context.posData().posTimeStamp(context.payment().posTimestamp());
        }

        // The whole payment amount is refunded; its currency code and value become the request's
        // TotalAmount.
        Money toBeRefundedAmount = context.payment().amount();

        // The request id is the payment's own when it is non-null and non-empty; otherwise
        // Id.generate() supplies one, so every request carries an id.
        return CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REFUND.value())
                .totalAmount(new TotalAmount(
                        toBeRefundedAmount.currency().getCurrencyCode(),
                        toBeRefundedAmount.value()))
                .requestId(context.payment().requestId() != null && context.payment().requestId().length() > 0 ? context.payment().requestId() : Id.generate())
                .workstationId(context.workstationId())
                .posData(context.posData().approvalCode(context.payment().transactionId()))
                .build();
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
        // The resolver handles a missing tender or authorisation response; when it yields no
        // value, the answer defaults to false.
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
                .transaction_type("refund")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(serviceResponse.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build()
        );

        // Stays null unless the response has private data with a token item; both null checks are
        // needed before the token can be read.
        TrackingToken trackingToken = null;
        if (serviceResponse.privateData() != null && serviceResponse.privateData().tokenItem() != null) {
            trackingToken =  TrackingToken.builder()
                    .token(serviceResponse.privateData().tokenItem().token())
                    .tokenPurpose(serviceResponse.privateData().tokenItem().tokenPurpose())
                    .build();
        }

        // Decline information is attached only when the response has a diagnosis, built from its
        // module and its host and terminal decline reasons.
        return Result.builder()
                .initialiseAsPaymentResult(
                        PaymentDetails.fromCardServiceResponse(serviceResponse)
                )
                .withState(serviceResponse.overallResultType().value())
                .withTrackingToken(trackingToken)
                .withTransactionDeclineInformation(
                        serviceResponse.diagnosis() != null
                                ? new TransactionDeclineInformation(
                                serviceResponse.diagnosis().module(),
                                serviceResponse.diagnosis().hostDeclineReason(),
                                serviceResponse.diagnosis().terminalDeclineReason())
                                : null)
                .build();
    }

    /**
     * Failures use the same conversion, so a declined refund yields a Result of the same shape,
     * logged as completed, with overallResultType as its state.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    /**
     * Supplies the RefundStateMachine instance for the inherited payment flow builder steps that
     * PaymentService.doRefund chains.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<RefundStateMachine, RefundStateMachine.Builder, CardServiceResponse> {
        @Override
        protected RefundStateMachine createConstruction() {
            return new RefundStateMachine();
        }
    }
}
