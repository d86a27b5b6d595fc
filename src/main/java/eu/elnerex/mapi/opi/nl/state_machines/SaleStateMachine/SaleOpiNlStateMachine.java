/*
 * Builds the card-payment request sent to the terminal from the context's payment, then maps the
 * terminal's card service response back into a payment Result. The inherited state machine drives
 * the flow: getServiceRequest supplies the outgoing request, the three signature and
 * identification hooks read flags from the response, and the convert methods map that response,
 * with success and failure sharing one mapping. The shift number can only be set through the
 * nested Builder, before the machine runs, and it is copied into the POS data whenever a request
 * is built. A delivery confirmation from the delegate routes to either the success or the failure
 * device-response handler.
 */
package eu.elnerex.mapi.opi.nl.state_machines.SaleStateMachine;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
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
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.stream.Collectors;

public class SaleOpiNlStateMachine extends AbstractOpiNlStateMachine<SaleOpiNlStateMachine, CardServiceResponse> {

  /**
   * Optional shift number, set only by Builder.shiftNumber; while it is null, no shift number is
   * written into the POS data.
   */
  private Integer shiftNumber;
  /**
   * Each helper call copies one response field into a PaymentCard or PaymentDetails builder.
   */
  private final PaymentCardHelper paymentCardHelper = new PaymentCardHelper();

  /**
   * Each optional payment field is written into the context's POS data object or into the private
   * data builder only when it is present. That same POS data object, and the built private data,
   * are attached to the request at the end, so the order of these writes does not matter, but
   * every write must happen before the final build.
   */
  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    Payment payment = context.payment();
		Money money = payment.amount();
    // The private data builder comes from the context, so entries added here go into whatever that
    // builder already holds.
    PrivateData.PrivateDataBuilder privateDataBuilder = context().privateData();
    CardServiceRequest.CardServiceRequestBuilder<?,?> cardServiceRequestBuilder = CardServiceRequest.builder();

    if (shiftNumber != null) {
      context.posData().shiftNumber(String.valueOf(shiftNumber));
    }

    if (payment != null && !ObjectUtils.isEmpty(payment.acquirerDiscretionaryData())) {
      context.posData().acquirerDiscretionaryData(payment.acquirerDiscretionaryData());
    }

    if (payment.approvalCode() != null) {
      context.posData().approvalCode(payment.approvalCode());
    }

    if (ObjectUtils.isNotEmpty(payment.eReceiptAdditionalTextRequests())) {
      privateDataBuilder.eReceiptAdditionalText(payment.eReceiptAdditionalTextRequests());
    }

    if (ObjectUtils.isNotEmpty(payment.germanEichrecht())) {
      privateDataBuilder.germanEichreicht(payment.germanEichrecht());
    }


    // Each terminal display text becomes one Window, targeted at its display window's description
    // and carrying its lines; for example, two display texts yield a list of two windows.
    if (context.terminal() != null && context().terminal().terminalDisplayText() != null) {
      privateDataBuilder.window(
        context().terminal().terminalDisplayText().stream()
        .map(terminalDisplayText -> Window.builder()
                                             .targetWindow(terminalDisplayText.terminalDisplayTextWindow().description())
                                             .displayLines(terminalDisplayText.displayLines())
                                             .build()
                                             )
        .collect(Collectors.toList()));
    }


    if (StringUtils.isNotEmpty(payment.posTimestamp())) {
      context.posData().posTimeStamp(payment.posTimestamp());
    }

    if (!ObjectUtils.isEmpty(payment.token())) {
      context.posData().token(payment.token());
    }

      // A non-empty list of named circuits takes precedence, and only their names are sent. The
      // raw cardCircuitCollection value is used only when that list is empty. If neither is set,
      // the request carries no circuit collection.
      if (payment.cardCircuitCollectionRequest() != null) {
          if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuits())) {
              cardServiceRequestBuilder.requestCardCircuitCollection(
                      new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuits().stream()
                              .map(circuit -> circuit.name())
                              .collect(Collectors.toUnmodifiableList()))
              );
          } else if (!ObjectUtils.isEmpty(payment.cardCircuitCollectionRequest().cardCircuitCollection())) {
						cardServiceRequestBuilder.requestCardCircuitCollection(
							new RequestCardCircuitCollection(payment.cardCircuitCollectionRequest().cardCircuitCollection())
						);
					}
      }

    if (!ObjectUtils.isEmpty(payment.myCCVShopLocationId())) {
        context.posData().myCCVShopLocationID(payment.myCCVShopLocationId());
    }

    // Written unconditionally, so a null merchant reference is passed through as it is.
    context.posData().merchantReference(payment.merchantReference());

    // A non-empty request id from the payment is reused, while a null or empty one is replaced by
    // Id.generate(). The amount is sent as the currency's ISO code plus the money value.
    return cardServiceRequestBuilder.requestType(RequestType.CARD_PAYMENT.value())
                                    .totalAmount(new TotalAmount(money.currency().getCurrencyCode(), money.value()))
                                    .requestId((payment.requestId() != null && payment.requestId().length() > 0) ? payment.requestId() : Id.generate())
                                    .workstationId(context().workstationId())
                                    .privateData(privateDataBuilder.build())
                                    .referenceNumber(payment.referenceNumber())
                                    .posData(context.posData())
																		.build();
  }

	/**
	 * The delegate decides whether goods or services were delivered, and the boolean it passes
	 * back selects success or failure handling.
	 */
	@Override
	public void processDeliveryBoxOutput() {
		context().delegate().onDeliverGoodsOrServices(successfulDelivery -> {
			if (successfulDelivery) {
				handleSuccessDeviceResponse();
			} else {
				handleFailureDeviceResponse();
			}
		});
	}

  /**
   * When the response carries flexo data, the card UID is extracted and passed to the delegate
   * before the inherited result handling runs.
   */
  @Override
  protected void handleReturningResult() {
      if (context().serviceResponse().flexo() != null) {
          context().delegate().cardUID(getCardUIDFromCardServiceResponse(context().serviceResponse()));
      }
      super.handleReturningResult();
  }

  @Override
  protected Class<CardServiceResponse> getServiceResponseClass() {
    return CardServiceResponse.class;
  }

  /**
   * If PropertyResolver yields no value for the chained getter, orElse makes the hook answer
   * false. The two hooks below follow the same pattern.
   */
  @Override
  protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(new PropertyExpression<Boolean>() {

      @Override
      public Boolean execute() {
        return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
      }

    }).orElse(false);
  }

  @Override
  protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(new PropertyExpression<Boolean>() {

      @Override
      public Boolean execute() {
        return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
      }

    }).orElse(false);
  }

  @Override
  protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(new PropertyExpression<Boolean>() {

      @Override
      public Boolean execute() {
        return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
      }

    }).orElse(false);
  }

  /**
   * Fills the card from circuit and masked number, then fills the details from the request and
   * workstation ids plus the helper-copied fields. It logs a completed sale using the terminal
   * type as protocol and returns a payment Result whose state is the response's overall result.
   */
  @Override
  protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {

    PaymentCard.PaymentCardBuilder paymentCardBuilder = PaymentCard.builder();
    paymentCardHelper.convertCardCircuit(serviceResponse, paymentCardBuilder);
    paymentCardHelper.convertMaskedCardNumber(serviceResponse, paymentCardBuilder);
    PaymentDetails.PaymentDetailsBuilder paymentDetailsBuilder = PaymentDetails.builder().paymentCard(paymentCardBuilder.build())
        .requestId(serviceResponse.requestId()).workstationId(serviceResponse.workstationId());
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

    ElkLogger.instance().log(
        LogRequest.builder().transaction_type("sale")
                             .protocol(context().terminal().terminalType().toString())
                             .transaction_result(serviceResponse.overallResultType().value())
                             .transaction_status(LogStatus.COMPLETED)
                             .type(LogType.TRANSACTION)
                             .build());

    return Result.builder().initialiseAsPaymentResult(paymentDetailsBuilder.build())
        .withState(serviceResponse.overallResultType().value())
        .withTransactionDeclineInformation(
            serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(serviceResponse.diagnosis().module(),
                                                                                    serviceResponse.diagnosis().hostDeclineReason(),
                                                                                    serviceResponse.diagnosis().terminalDeclineReason())
                                                : null
        ).build();
  }

  /**
   * Failure reuses the success mapping, so the two outcomes differ only through the overall result
   * state and the decline information.
   */
  @Override
  protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {
    return convertServiceResponseToSuccessResult(serviceResponse);
  }

  public static class Builder extends AbstractPaymentFlowBuilder<SaleOpiNlStateMachine, Builder, CardServiceResponse> {

    @Override
    protected SaleOpiNlStateMachine createConstruction() {
      return new SaleOpiNlStateMachine();
    }

		/**
		 * Writes straight into the machine under construction, so it must be called before that
		 * machine is built and run.
		 */
		public Builder shiftNumber(Integer shiftNumber) {
			construction.shiftNumber = shiftNumber;
			return this;
		}

  }

}
