/*
 * Runs a card financial advice through the OPI state machine. It builds a CardServiceRequest from
 * the FinancialAdviceRequest injected by the Builder, parses the terminal's XML reply into a
 * CardServiceResponse and stores it in the context. It then forwards displays, receipts, the
 * e-journal and the e-receipt to the context's delegates. handleReturningResult logs the outcome,
 * reports either a success TokenResult or a FINANCIAL_ADVICE_MESSAGES_FAILED error, and moves the
 * machine to stopping. The request must be set through Builder.financialAdviceRequest before
 * getServiceRequest runs, because that method dereferences it without a null check.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.FinancialAdviceRequest;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.preAuthorisation.PreAuthReference;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceipt;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptAdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CardFinancialAdviceStateMachine extends AbstractOpiNlStateMachine<CardFinancialAdviceStateMachine, CardServiceResponse> {

  /**
   * Set only through the Builder. getServiceRequest reads its environment, pre-auth reference and
   * amount unconditionally, so these parts must be present.
   */
  private FinancialAdviceRequest financialAdviceRequest;

  private final List<EReceiptAdditionalText> additionalTextList = new ArrayList<>();

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    // Starts from the private data builder supplied by the context and always adds the environment
    // and the pre-auth reference, so preAuthReferenceRequest must not be null.
    PrivateData.PrivateDataBuilder privateData = context.privateData()
        .environment(financialAdviceRequest.environment().value)
        .preAuthReference(new  PreAuthReference(financialAdviceRequest.preAuthReferenceRequest().version(), financialAdviceRequest.preAuthReferenceRequest().authReference()));
    // ObjectUtils.isNotEmpty treats null and empty collections or strings as empty, so these
    // optional parts are only added when they carry content.
    if (ObjectUtils.isNotEmpty(financialAdviceRequest.eReceiptAdditionalTextRequestList()))
      privateData.eReceiptAdditionalText(financialAdviceRequest.eReceiptAdditionalTextRequestList());
    if (ObjectUtils.isNotEmpty(financialAdviceRequest.germanEichrecht()))
      privateData.germanEichreicht(financialAdviceRequest.germanEichrecht());
    // The reason code is copied only when a cancellation reason object exists.
    if (financialAdviceRequest.financialAdviceCancellationReasonCode() != null)
      privateData.reasonCode(financialAdviceRequest.financialAdviceCancellationReasonCode().reasonCode());
    // The merchant reference is written into the context's POS data before the request below reads
    // context.posData(), so this step must stay ahead of the build.
    if (StringUtils.isNotEmpty(financialAdviceRequest.merchantReference()))
      context.posData().merchantReference(financialAdviceRequest.merchantReference());
    // A missing or empty request id falls back to Id.generate(). The amount is sent with its
    // currency's code and its value unchanged.
    return CardServiceRequest.builder()
        .requestId(ObjectUtils.isNotEmpty(financialAdviceRequest.requestId()) ? financialAdviceRequest.requestId() : Id.generate())
        .requestType(RequestType.CARD_FINANCIAL_ADVICE.value())
        .totalAmount(new TotalAmount(financialAdviceRequest.totalAmount().currency().getCurrencyCode(), financialAdviceRequest.totalAmount().value()))
        .workstationId(context().workstationId())
        .posData(context.posData())
        .privateData(privateData.build())
        .build();
  }

  @Override
  protected Class<CardServiceResponse> getServiceResponseClass() {
    return CardServiceResponse.class;
  }

  @Override
  protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
    // The resolver evaluates the whole property chain, and an empty result counts as false, so no
    // signature is asked for when nothing is resolved. The merchant signature and identification
    // checks below work the same way.
    return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
      @Override
      public Boolean execute() { return serviceResponse.tender().authorisationResponse().requestCustomerSignature(); }
    }).orElse(Boolean.FALSE);
  }

  @Override
  protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
      @Override
      public Boolean execute() { return serviceResponse.tender().authorisationResponse().requestMerchantSignature(); }
    }).orElse(Boolean.FALSE);
  }

  @Override
  protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
      @Override
      public Boolean execute() { return serviceResponse.tender().authorisationResponse().requestCustomerIdentification(); }
    }).orElse(Boolean.FALSE);
  }

  @Override
  protected void handleCustomerDisplay() {
    // The customer display is only updated when the device request actually has customer display
    // output.
    if (context().deviceRequest().hasCustomerDisplayOutput()) {
      context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
    }
  }

  @Override
  protected void handleDisplayCashier() {
    // The terminal's text lines go to the plain delegate when one is set, and otherwise to the
    // token service delegate. They are shown only when both the output and its lines are
    // non-empty.
    if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
      if (ObjectUtils.isNotEmpty(context().delegate())) {
        context().delegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
      } else if (ObjectUtils.isNotEmpty(context().tokenServiceDelegate())) {
        context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
      }
    }
    // Separately from the lines above, any cashier display text produced from the device request
    // is always sent to the token service delegate.
    Optional<String> output = processCashierDisplayOutputDeviceRequest();
    output.ifPresent(cashierDisplayText -> context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(cashierDisplayText)));
  }

  @Override
  protected void handleReturningResult() {
    CardServiceResponse serviceResponse = context().serviceResponse();
    // The completed transaction is logged with the terminal's overall result value before any
    // result is reported.
    ElkLogger.instance().log(LogRequest.builder()
        .transaction_type("financial advice")
        .protocol(context().terminal().terminalType().toString())
        .transaction_result(serviceResponse.overallResultType().value())
        .transaction_status(LogStatus.COMPLETED)
        .type(LogType.TRANSACTION)
        .build());
    // Fields shared by both outcomes: the state is mapped from the overall result value, and
    // decline information is attached only when the response has a diagnosis.
    TokenResult.TokenResultBuilder builder = TokenResult.builder()
        .state(ResultState.from(serviceResponse.overallResultType().value()))
        .requestId(serviceResponse.requestId())
        .transactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(serviceResponse.diagnosis().module(), serviceResponse.diagnosis().hostDeclineReason(), serviceResponse.diagnosis().terminalDeclineReason()) : null);

    // On success the tender and its authorisation response must be present. Their
    // print-suppression flags, authorisation response and card language are added to the result.
    if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
      Tender tender = serviceResponse.tender();
      TokenResult tokenResult = builder
          .suppressPrintVat(tender.authorisationResponse().suppressPrintVat())
          .suppressPrintAmount(tender.authorisationResponse().suppressPrintAmount())
          .authorisationResponse(tender.authorisationResponse())
          .cardLanguageCode(tender.languageCode())
          .build();
      context().tokenServiceDelegate().onTokenSuccess(tokenResult);
    } else {
      TokenResult tokenResult = builder.build();
      // When the delegate is the OPI core TokenServiceDelegate, it first gets onTokenError with a
      // core-token result carrying the same state, request id and decline information. Every
      // delegate then gets onError.
      if(context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
        ((TokenServiceDelegate)context().tokenServiceDelegate()).onTokenError(
            eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                .state(ResultState.from(serviceResponse.overallResultType().value()))
                .requestId(serviceResponse.requestId())
                .transactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(serviceResponse.diagnosis().module(), serviceResponse.diagnosis().hostDeclineReason(), serviceResponse.diagnosis().terminalDeclineReason()) : null)
                .build());
      }
      context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.FINANCIAL_ADVICE_MESSAGES_FAILED, tokenResult));
    }
    // Both outcomes end by moving the machine to the stopping state.
    nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
  }

  private void startStateMachine() {
    start();
  }

  @Override
  protected void handleServiceResponse() {
    // The latest terminal message is parsed as XML into the response class and stored in the
    // context, where the signature, receipt and result handlers read it.
    CardServiceResponse serviceResponse = xmlMapper.convertToInstance(context().newTerminalMessageText(), getServiceResponseClass());
    context().serviceResponse(serviceResponse);
    // The printing and e-journal state is set first. It is then followed by identification when
    // the authorisation response asks for it, or by the signature step otherwise, including when
    // the flag cannot be resolved.
    nextState(OpiNlStateMachineStateType.PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);
    if(requestCustomerIdentification(serviceResponse))
      nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_IDENTIFICATION);
    else
      nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
  }

  @Override
  protected void handleStoreEJournal() {
    // The e-journal held in the context is passed to the token service delegate unchanged.
    context().tokenServiceDelegate().storeEJournal(context().eJournal());
  }

  @Override
  protected void handlePrintJournalReceipt() {
    context().tokenServiceDelegate().printJournalReceipt(paymentReceipt(context().journalReceipt()));
  }

  @Override
  protected void handlePrintMerchantReceipt() {
    context().tokenServiceDelegate().printMerchantReceiptAndSignature(paymentReceipt(context().merchantReceipt()));
  }

  @Override
  protected void handlePrintCustomerReceipt() {
    context().tokenServiceDelegate().printCustomerReceiptAndSignature(paymentReceipt(context().customerReceipt()));
  }

  @Override
  protected void processEReceipt() {
    EReceipt eReceipt = context().deviceRequest().output().eReceipt();
    // Only the e-receipt's URL and status are forwarded, and the third argument is null. The
    // device request's output and its e-receipt are assumed to be present.
    context().tokenServiceDelegate().eReceipt(new EReceiptRequest(eReceipt.url(), eReceipt.status(), null));
  }

  /**
   * Each receipt's text lines are converted by convertTextlines and wrapped as the formatted lines
   * of a PaymentReceipt. The journal, merchant and customer printers all share this helper.
   */
  private PaymentReceipt paymentReceipt(List<TextLine> lines) {
    return PaymentReceipt.builder().formattedTextLines(convertTextlines(lines)).build();
  }

  /**
   * createConstruction supplies a fresh machine, and the setter writes straight into it.
   */
  public static class Builder extends AbstractTokenFlowBuilder<CardFinancialAdviceStateMachine, Builder, CardServiceResponse> {

    @Override
      protected CardFinancialAdviceStateMachine createConstruction() {
      return new CardFinancialAdviceStateMachine();
    }

    public Builder financialAdviceRequest(FinancialAdviceRequest financialAdviceRequest) {
      this.construction.financialAdviceRequest = financialAdviceRequest;
      return this;
    }
  }
}
