/*
 * Runs a card validation through the OPI state machine. It sends a zero-amount EUR card request,
 * asks for a token of the configured purpose when one is set, and stores the parsed
 * CardServiceResponse in the context. Displays, receipts and the e-journal are forwarded to the
 * token service delegate. The result handler posts either a success TokenResult, possibly with a
 * tracking token, or a CARD_VALIDATION_FAILED error to the Android main loop, and then stops the
 * machine.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CardValidationStateMachine extends AbstractOpiNlStateMachine<CardValidationStateMachine, CardServiceResponse> {

  /**
   * Optional, set through the Builder. When it is null, the request carries no token item and no
   * tracking token is asked for.
   */
  private TokenPurpose tokenPurpose;

  @Override
  protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
    // A fresh private data builder is used here rather than one taken from the context.
    PrivateData.PrivateDataBuilder privateDataBuilder = PrivateData.builder();
    if (tokenPurpose != null) {
      // The token item carries the purpose's value and a fixed secret id of "Default".
      privateDataBuilder.tokenItem(TokenItem.builder().tokenPurpose(tokenPurpose.getValue()).secretID("Default").build());
    }
    // Flexo data is requested on the POS data only when the terminal's configuration includes it.
    if (context().terminal().includeFlexo()) {
      context.posData().includeFlexo(true);
    }
    // The amount is always 0.00 EUR, and transaction information is requested on the POS data. No
    // request id is set here.
    return CardServiceRequest.builder()
        .requestType(RequestType.CARD_VALIDATION.value())
        .totalAmount(new TotalAmount("EUR", new BigDecimal("0.00")))
        .workstationId(context().workstationId())
        .posData(context.posData().requestTransactionInformation(true))
        .privateData(privateDataBuilder.build())
        .build();
  }

  @Override
  protected Class<CardServiceResponse> getServiceResponseClass() {
    return CardServiceResponse.class;
  }

  @Override
  protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
    // An empty result from the resolver counts as false. The merchant signature and identification
    // checks below work the same way.
    return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerSignature()).orElse(Boolean.FALSE);
  }

  @Override
  protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestMerchantSignature()).orElse(Boolean.FALSE);
  }

  @Override
  protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
    return PropertyResolver.resolve(() -> serviceResponse.tender().authorisationResponse().requestCustomerIdentification()).orElse(Boolean.FALSE);
  }

  @Override
  protected void handleStoreEJournal() {
    context().tokenServiceDelegate().storeEJournal(context().eJournal());
  }

  @Override
  protected void handleCustomerDisplay() {
    if (context().deviceRequest().hasCustomerDisplayOutput()) {
      context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
    }
  }

  @Override
  protected void handleDisplayCashier() {
    // Unlike the financial advice flow, the text lines always go to the token service delegate.
    if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
      context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
    }
    Optional<String> output = processCashierDisplayOutputDeviceRequest();
    output.ifPresent(cashierDisplayText -> context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(cashierDisplayText)));
  }

  @Override
  protected void handleReturningResult() {
    CardServiceResponse serviceResponse = context().serviceResponse();
    // Logged as a terminal action rather than a transaction.
    ElkLogger.instance().log(LogRequest.builder()
        .terminal_action_type("card validation")
        .protocol(context().terminal().terminalType().toString())
        .terminal_action_result(serviceResponse.overallResultType().value())
        .terminal_action_status(LogStatus.COMPLETED)
        .type(LogType.TERMINAL_ACTION)
        .build());
    TokenResult.TokenResultBuilder<?, ?> tokenResultBuilder = TokenResult.builder()
        .state(ResultState.from(serviceResponse.overallResultType().value()))
        .requestId(serviceResponse.requestId())
        .transactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(serviceResponse.diagnosis().module(), serviceResponse.diagnosis().hostDeclineReason(), serviceResponse.diagnosis().terminalDeclineReason()) : null);

    // Because && binds tighter than ||, this reads as SUCCESS, or FAILURE with flexo data. For
    // example, FAILURE with flexo present takes this branch, while FAILURE with flexo null goes to
    // the error branch.
    if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())
        || OverallResultType.FAILURE.equals(serviceResponse.overallResultType())
        && context().serviceResponse().flexo() != null) {
      TrackingToken trackingToken = null;
      Tender tender = serviceResponse.tender();
      // A tracking token is built only when private data with a token item is returned.
      if (serviceResponse.privateData() != null && serviceResponse.privateData().tokenItem() != null) {
        TokenItem tokenItem = serviceResponse.privateData().tokenItem();
        trackingToken = TrackingToken.builder()
            .tokenPurpose(tokenItem.tokenPurpose())
            .token(tokenItem.token())
            .build();
      }
      // The state is forced to SUCCESS, overriding the mapped state, so a FAILURE carrying flexo
      // data is reported as a success. The tender below is assumed to be present on this path.
      tokenResultBuilder.state(ResultState.SUCCESS);
      TokenResult tokenResult = tokenResultBuilder
          .authorisationResponse(tender.authorisationResponse())
          .cardLanguageCode(tender.languageCode())
          .trackingToken(trackingToken)
          .build();
      // The card UID is handed to the delegate synchronously, before onTokenSuccess is queued,
      // whenever flexo data is present.
      if (context().serviceResponse().flexo() != null) {
        context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(serviceResponse));
      }
      // Result callbacks are posted to the Android main loop instead of being called directly on
      // this thread.
      AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().onTokenSuccess(tokenResult));
    } else {
      // The error carries the builder's mapped state and any decline information. The builder is
      // built only when the posted task runs.
      AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.CARD_VALIDATION_FAILED, tokenResultBuilder.build())));
    }
    // The state changes right away, without waiting for the posted callback to run.
    nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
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

  /**
   * Converts a receipt's text lines with convertTextlines and wraps them as a PaymentReceipt for
   * the print handlers above.
   */
  private PaymentReceipt paymentReceipt(List<TextLine> lines) {
    return PaymentReceipt.builder().formattedTextLines(convertTextlines(lines)).build();
  }

  /**
   * createConstruction supplies a fresh machine, and tokenPurpose writes straight into it. Leaving
   * tokenPurpose unset is allowed.
   */
  public static class Builder extends AbstractTokenFlowBuilder<CardValidationStateMachine, Builder, CardServiceResponse> {

    @Override
    protected CardValidationStateMachine createConstruction() {
      return new CardValidationStateMachine();
    }

    public Builder tokenPurpose(TokenPurpose tokenPurpose) {
      this.construction.tokenPurpose = tokenPurpose;
      return this;
    }
  }
}
