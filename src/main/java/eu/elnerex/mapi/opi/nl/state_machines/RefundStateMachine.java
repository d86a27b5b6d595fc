/*
 * Refunds a payment: it turns the context's Payment into a PAYMENT_REFUND card service request and
 * maps the card service response to a payment result. Optional payment fields are copied into the
 * shared posData only when present, and the transaction id is always sent as the approval code. A
 * merchant signature is requested only when the response's authorisation data asks for one.
 * Success and failure use the same conversion, so every outcome is logged as a refund and carries
 * any decline diagnosis.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.payment.Money;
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

public class RefundStateMachine extends AbstractOpiNlStateMachine<RefundStateMachine, CardServiceResponse> {

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        Payment payment = context.payment();
        // Empty or null values are skipped, so whatever posData already holds is kept.
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }
        if (StringUtils.isNotEmpty(payment.merchantReference())) {
            context.posData().merchantReference(payment.merchantReference());
        }
        if (!ObjectUtils.isEmpty(payment.myCCVShopLocationId())) {
            context.posData().myCCVShopLocationID(payment.myCCVShopLocationId());
        }
        // Set unconditionally, so a null transaction id is passed through as is.
        context.posData().approvalCode(payment.transactionId());
        // The amount is refunded in the payment's own currency, using its ISO code.
        Money toBeRefundedAmount = payment.amount();
        return CardServiceRequest.builder()
                .requestType(RequestType.PAYMENT_REFUND.value())
                .totalAmount(new TotalAmount(toBeRefundedAmount.currency().getCurrencyCode(), toBeRefundedAmount.value()))
                .requestId((payment.requestId() != null && !payment.requestId().isEmpty()) ? payment.requestId() : Id.generate())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .referenceNumber(payment.referenceNumber())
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
        // Reads the flag through the tender and authorisation response. When the resolver yields
        // no value, it falls back to false.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse
                        .tender()
                        .authorisationResponse()
                        .requestMerchantSignature();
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
                .build());
        // Decline information is attached only when the response has a diagnosis; otherwise it is
        // null.
        return Result.builder()
                .initialiseAsPaymentResult(PaymentDetails.fromCardServiceResponse(serviceResponse))
                .withState(serviceResponse.overallResultType().value())
                .withTransactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(serviceResponse.diagnosis().module(),
                        serviceResponse.diagnosis().hostDeclineReason(),
                        serviceResponse.diagnosis().terminalDeclineReason()) : null)
                .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        // A declined or failed refund goes through the same path, so it is logged as a completed
        // refund transaction and still carries payment details and decline reasons.
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    /**
     * Adds nothing beyond creating the instance; the payment data reaches the machine through the
     * context.
     */
    public static class Builder extends AbstractPaymentFlowBuilder<RefundStateMachine, Builder, CardServiceResponse> {

        @Override
        protected RefundStateMachine createConstruction() {
            return new RefundStateMachine();
        }

    }

}
