/*
 * Runs a card sale. It builds a card payment request from the payment and POS data, decides from
 * the authorisation response whether signatures or identification are needed, and converts the
 * terminal's reply into a payment result. An optional shift number, set through the Builder before
 * the machine runs, is written into the POS data when the request is built. Success and failure
 * replies share one conversion, which assembles card and payment details through
 * PaymentCardHelper, logs a "sale" transaction, and adds a tracking token and decline information
 * when present. Delivery of goods is confirmed through the delegate, whose callback picks the
 * success or failure device handler.
 */
package eu.elnerex.mapi.opi.ch;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
import eu.elnerex.mapi.opi.nl.domain.PaymentDetails;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.PaymentCardHelper;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.RequestCardCircuitCollection;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.stream.Collectors;

public class SaleOpiChStateMachine extends AbstractOpiNlStateMachine<SaleOpiChStateMachine, CardServiceResponse> {

    /**
     * Stays null unless Builder.shiftNumber sets it, and null means no shift number is sent.
     */
    private Integer shiftNumber;
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        Payment payment = context.payment();
        Money money = payment.amount();

        CardServiceRequest.CardServiceRequestBuilder<?, ?> cardServiceRequestBuilder = CardServiceRequest.builder();

        if (shiftNumber != null) {
            // Sent as text, so shift 7 becomes "7".
            context.posData().shiftNumber(String.valueOf(shiftNumber));
        }

        if (StringUtils.isNotEmpty(payment.approvalCode())){
            context.posData().approvalCode(payment.approvalCode());
        }

        if (StringUtils.isNotEmpty(payment.posTimestamp())){
            context.posData().posTimeStamp(payment.posTimestamp());
        }

        // An explicit circuit list takes precedence over a collection name. A list of two circuits
        // becomes their two enum names and the collection is ignored. When both are null or empty,
        // no circuit collection is requested.
        if (payment.cardCircuitCollectionRequest() != null){
            if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuits())){
                cardServiceRequestBuilder.requestCardCircuitCollection(new RequestCardCircuitCollection(
                    payment.cardCircuitCollectionRequest().cardCircuits().stream()
                        .map(CardCircuit::name)
                        .collect(Collectors.toUnmodifiableList())));
            } else if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuitCollection())){
                cardServiceRequestBuilder.requestCardCircuitCollection(new RequestCardCircuitCollection(
                    payment.cardCircuitCollectionRequest().cardCircuitCollection()));
            }
        }

        // Unlike a reversal, the amount is required here, because money.currency() and
        // money.value() are read without a null check.
        return cardServiceRequestBuilder
            .requestType(RequestType.CARD_PAYMENT.value())
            .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
            .requestId(payment.requestId() != null && payment.requestId().length() > 0 ? payment.requestId() : Id.generate())
            .workstationId(context().workstationId())
            .posData(
                context.posData()
                    .merchantReference(context.payment().merchantReference())
            )
            .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    public void processDeliveryBoxOutput() {
        // The delegate reports whether goods or services were delivered: true runs the success
        // device handler, false the failure one.
        context().delegate().onDeliverGoodsOrServices(successfulDelivery -> {
            if (successfulDelivery){
                handleSuccessDeviceResponse();
            } else {
                handleFailureDeviceResponse();
            }
        });
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // All three checks resolve a flag from the tender's authorisation response and fall back
        // to false when the resolver yields no value.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {

        // The card is built first because PaymentDetails takes the finished PaymentCard.
        PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
        paymentCardHelper.convertCardCircuit(serviceResponse, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(serviceResponse, paymentCardBuilder);

        // The request id and workstation id come from the response itself, not from an original
        // header.
        PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
            .paymentCard(paymentCardBuilder.build())
            .requestId(serviceResponse.requestId())
            .workstationId(serviceResponse.workstationId());
        paymentCardHelper.convertStan(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertCurrency(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertAmount(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertTrxReferenceNumber(serviceResponse, paymentDetailsBuilder);

        TrackingToken trackingToken = null;

        if (serviceResponse.privateData() != null
            && serviceResponse.privateData().tokenItem() != null){
            trackingToken = TrackingToken.builder()
                .token(serviceResponse.privateData().tokenItem().token())
                .tokenPurpose(serviceResponse.privateData().tokenItem().tokenPurpose())
                .build();
        }

        // Declines also pass through here via the failure path, so COMPLETED is logged for them
        // too, with the overall result carried alongside.
        ElkLogger.instance().log(LogRequest.builder()
            .transaction_type("sale")
            .protocol(context().terminal().terminalType().toString())
            .transaction_result(serviceResponse.overallResultType().value())
            .transaction_status(LogStatus.COMPLETED)
            .type(LogType.TRANSACTION)
            .build());

        return Result.builder()
            .initialiseAsPaymentResult(paymentDetailsBuilder.build())
            .withState(serviceResponse.overallResultType().value())
            .withTransactionDeclineInformation(serviceResponse.diagnosis() != null
                ? new TransactionDeclineInformation(
                serviceResponse.diagnosis().module(),
                serviceResponse.diagnosis().hostDeclineReason(),
                serviceResponse.diagnosis().terminalDeclineReason())
                : null)
            .withTrackingToken(trackingToken)
            .build();
    }

    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
        // Failure uses the same conversion; the state taken from the overall result tells the
        // delegate which outcome occurred.
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    public static class Builder extends AbstractPaymentFlowBuilder<SaleOpiChStateMachine, Builder, CardServiceResponse> {
        @Override
        protected SaleOpiChStateMachine createConstruction() {
            return new SaleOpiChStateMachine();
        }

        /**
         * Writes straight into the machine under construction and returns the builder so calls can
         * be chained.
         */
        public Builder shiftNumber(Integer shiftNumber) {
            construction.shiftNumber = shiftNumber;

            return this;
        }
    }
}
