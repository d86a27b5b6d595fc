/*
 * Builds a card reservation request from the payment in the state machine context and turns the
 * terminal's CardServiceResponse back into a payment Result. Before the request is built, optional
 * payment fields are copied into the context's shared posData. That includes the approval code,
 * which also switches on the adjustment flag, and the token, which is sent only on an adjustment.
 * Success and failure responses go through the same conversion. That conversion logs the
 * transaction, fills a PaymentCard and a PaymentDetails one field at a time through a
 * PaymentCardHelper, and attaches decline information when the response has a diagnosis. The
 * nested Builder hands out fresh instances through the payment flow builder.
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
import eu.elnerex.mapi.opi.nl.domain.PaymentCard;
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

public class ReservationStateMachine extends AbstractOpiNlStateMachine<ReservationStateMachine, CardServiceResponse> {

    /**
     * One helper per machine instance, used only by the response conversion. Each convert call
     * takes the response plus the builder it writes into.
     */
    private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context){

        final Payment payment = context.payment();
        final Money money = payment.amount();

        // Only a null check, so an empty approval code still marks the request as an adjustment.
        if(payment.approvalCode() != null) {
            context.posData().approvalCode(payment.approvalCode()).adjustment(true);
        }
        // Reads the adjustment flag back from posData, so it depends on the approval-code step
        // above running first. A token on a payment without an approval code is sent only if
        // posData already carried the flag.
        if (!ObjectUtils.isEmpty(payment.token()) && context.posData().adjustment()) {
            context.posData().token(payment.token());
        }
        // An empty or null POS timestamp leaves any timestamp already in posData untouched.
        if (StringUtils.isNotEmpty(payment.posTimestamp())) {
            context.posData().posTimeStamp(payment.posTimestamp());
        }

        if (!ObjectUtils.isEmpty(payment.myCCVShopLocationId())) {
            context.posData().myCCVShopLocationID(payment.myCCVShopLocationId());
        }
        // Set unconditionally, so a null merchant reference overwrites whatever posData held
        // before.
        context.posData().merchantReference(payment.merchantReference());
        // A caller-supplied request ID is reused when it has at least one character. A null or ""
        // ID gets a fresh Id.generate() value instead.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_RESERVATION.value())
                .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
                .requestId(payment.requestId() != null && payment.requestId().length() > 0 ? 
                        payment.requestId() : Id.generate())
                .workstationId(context().workstationId())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(final CardServiceResponse serviceResponse) {
        // The whole getter chain runs inside the resolver. An empty outcome becomes false, so the
        // terminal then asks for no customer signature.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(final CardServiceResponse serviceResponse) {

        // The COMPLETED entry is written for failures as well, because the failure path calls this
        // method too.
        ElkLogger.instance().log(LogRequest.builder()
                .transaction_type("reservation")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(serviceResponse.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        // The card has to be complete before PaymentDetails is started, since the details builder
        // takes the built card.
        final PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();

        paymentCardHelper.convertCardCircuit(serviceResponse, paymentCardBuilder);
        paymentCardHelper.convertMaskedCardNumber(serviceResponse, paymentCardBuilder);

        final PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder()
                .paymentCard(paymentCardBuilder.build())
                .requestId(serviceResponse.requestId())
                .workstationId(serviceResponse.workstationId());

        // Each call copies one more response field into the same details builder. The card fields
        // above are already fixed by this point.
        paymentCardHelper.convertStan(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertTerminalId(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertCurrency(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertAmount(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertTimeStamp(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertApprovalCode(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertAcquirerBatch(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertToken(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertCardToken(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertHostCorrelationID(serviceResponse, paymentDetailsBuilder);
        paymentCardHelper.convertPosCorrelationID(serviceResponse, paymentDetailsBuilder);

        // The state is the response's overall result value. Decline information is attached only
        // when a diagnosis is present and is null otherwise.
        return Result.builder()
                .initialiseAsPaymentResult(paymentDetailsBuilder.build())
                .withState(serviceResponse.overallResultType().value())
                .withTransactionDeclineInformation(serviceResponse.diagnosis() != null ?
                        new TransactionDeclineInformation(
                                serviceResponse.diagnosis().module(),
                                serviceResponse.diagnosis().hostDeclineReason(),
                                serviceResponse.diagnosis().terminalDeclineReason()) : null)
                .build();
    }


    /**
     * A declined or failed reservation yields the same Result shape as a successful one, with its
     * state and any diagnosis telling them apart.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(final CardServiceResponse serviceResponse) {
        return convertServiceResponseToSuccessResult(serviceResponse);
    }

    /**
     * Each createConstruction call returns a new machine, so the field helper is never shared
     * between instances.
     */
    public static class Builder extends AbstractOpiNlStateMachine.AbstractPaymentFlowBuilder<ReservationStateMachine, Builder, CardServiceResponse> {

        @Override
        protected ReservationStateMachine createConstruction() {
            return new ReservationStateMachine();
        }
    }
}
