/*
 * Runs a card pre-authorisation over the OPI NL protocol and reports the outcome as a token
 * result. getServiceRequest turns the caller's PreAuthorisationRequest and the terminal display
 * texts into a CardServiceRequest, adding token, window, minimum amount and merchant reference
 * data only when present. handleServiceResponse parses the terminal's reply into the context and
 * then requests the next states; the display, receipt and e-journal handlers send output through
 * the context's token service delegate. handleReturningResult logs the transaction, builds a
 * TokenResult from the stored response, notifies the delegate of success or error, and stops the
 * machine.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.request.PreAuthorisationRequest;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tender;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class PreAuthorisationStateMachine extends AbstractOpiNlStateMachine<PreAuthorisationStateMachine, CardServiceResponse> {

    /**
     * Must be set through Builder.preAuthorisationRequest before the request is built. Its
     * totalAmount and environment are read with no null check.
     */
    private PreAuthorisationRequest preAuthorisationRequest;

    @Override
    protected AbstractServiceRequest getServiceRequest(final OpiNlStateMachineContext context) {
        // The token item, windows, minimum amount and environment are all added to this one
        // builder before it is built into the request's private data.
        PrivateData.PrivateDataBuilder privateDataBuilder = context().privateData();
        if (preAuthorisationRequest.tokenPurpose() != null) {
            // A token item is sent only when a token purpose was requested, always with the fixed
            // secret ID "Default".
            privateDataBuilder.tokenItem(TokenItem.builder()
                            .tokenPurpose(preAuthorisationRequest.tokenPurpose().getValue())
                            .secretID("Default").build());
        }
        if (context().terminal().terminalDisplayText() != null) {
            // Each terminal display text becomes one Window: its target comes from the description
            // of its window type, and its display lines are copied across.
            privateDataBuilder.window(context().terminal().terminalDisplayText().stream().map(terminalDisplayText -> Window.builder()
                            .targetWindow(terminalDisplayText.terminalDisplayTextWindow().description())
                            .displayLines(terminalDisplayText.displayLines())
                            .build())
                    .collect(Collectors.toList()));
        }
        if (preAuthorisationRequest.minimumAmount() != null) {
            // Sent as a currency code plus a value, for example "EUR" and the requested minimum
            // amount.
            privateDataBuilder.minimumDeliveryAmount(preAuthorisationRequest.minimumAmount().currency().getCurrencyCode(), preAuthorisationRequest
                    .minimumAmount().value());
        }
        // A null or empty merchant reference leaves the POS data unchanged.
        if (StringUtils.isNotEmpty(preAuthorisationRequest.merchantReference())) {
            context.posData().merchantReference(preAuthorisationRequest.merchantReference());
        }
 
        return CardServiceRequest.builder()
                .requestId(ObjectUtils.isNotEmpty(preAuthorisationRequest.requestId()) ? preAuthorisationRequest.requestId() : Id.generate())
                .requestType(RequestType.CARD_PRE_AUTHORISATION.value())
                .totalAmount(new TotalAmount(preAuthorisationRequest.totalAmount().currency().getCurrencyCode(), preAuthorisationRequest.totalAmount().value()))
                .workstationId(context().workstationId())
                .referenceNumber(
                        preAuthorisationRequest.referenceNumber())
                .privateData(privateDataBuilder.environment(
                        preAuthorisationRequest.environment().value).build())
                .posData(context.posData())
                .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(final CardServiceResponse serviceResponse) {
        // The getter chain is wrapped in a PropertyExpression and evaluated by PropertyResolver.
        // When no value comes back, the flag defaults to false. The merchant signature and
        // customer identification hooks below follow the same pattern.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
                    @Override
                    public Boolean execute() {
                        return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
                    }
                })
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
                    @Override
                    public Boolean execute() {
                        return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
                    }
                })
                .orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(final CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
                    @Override
                    public Boolean execute() {
                        return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
                    }
                })
                .orElse(Boolean.FALSE);
    }

    @Override
    protected void handleCustomerDisplay() {
        // The customer display is updated only when the device request asks for customer display
        // output.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Terminal output lines are forwarded only when the output and its text lines are both
        // non-empty and at least one of the two delegates is set. In both branches the lines go to
        // the token service delegate.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            if (ObjectUtils.isNotEmpty(context().delegate())) {
                context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
            } else if (ObjectUtils.isNotEmpty(context().tokenServiceDelegate())) {
                context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
            }
        }
        // Extra cashier text from the shared device-request processing is shown as a
        // single-element list, and only when it is present.
        final Optional<String> output = processCashierDisplayOutputDeviceRequest();
        output.ifPresent(cashierDisplayText -> context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(cashierDisplayText)));
    }

    @Override
    protected void handleStoreEJournal() {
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

    /**
     * Shared by all three print handlers: the text lines are converted by convertTextlines and
     * wrapped in a PaymentReceipt.
     */
    private PaymentReceipt paymentReceipt(final List<TextLine> textLines) {
        return PaymentReceipt.builder().formattedTextLines(convertTextlines(textLines)).build();
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse serviceResponse = context().serviceResponse();
        // Logged once for every result, before the outcome is checked.
        ElkLogger.instance().log(LogRequest.builder().transaction_type("pre authorisation")
                .protocol(context().terminal().terminalType().toString())
                .transaction_result(serviceResponse.overallResultType().value())
                .transaction_status(LogStatus.COMPLETED)
                .type(LogType.TRANSACTION)
                .build());

        // Stays null unless the response succeeded and carries a token item; the same reference is
        // then passed to both success callbacks.
        TrackingToken trackingToken = null;
        // The base builder is shared by both branches. It holds the state mapped from the overall
        // result value, the request ID, and decline information when a diagnosis is present.
        TokenResult.TokenResultBuilder resultBuilder = TokenResult.builder().state(ResultState.from(serviceResponse
                        .overallResultType()
                        .value()))
                .requestId(serviceResponse.requestId())

                .transactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(
                        serviceResponse.diagnosis().module(),
                        serviceResponse.diagnosis().hostDeclineReason(),
                        serviceResponse.diagnosis().terminalDeclineReason()) : null);

        // Only SUCCESS takes this branch; every other overall result type is reported as an error.
        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
            TokenItem tokenItem = serviceResponse.privateData().tokenItem();
            Tender tender = serviceResponse.tender();
            if (tokenItem != null) {
                trackingToken = TrackingToken.builder().tokenPurpose(tokenItem.tokenPurpose()).token(tokenItem.token()).build();
                resultBuilder.trackingToken(trackingToken);
            }

            TokenResult tokenResult = resultBuilder
                    .totalAmount(tender.totalAmount() != null && !StringUtils.isEmpty(tender.totalAmount().currency()) ? new Money(tender.totalAmount().amount(), Currency.getInstance(tender.totalAmount().currency())) :
                            null)
                    .preAuthReference(serviceResponse.privateData().preAuthReferenceRequest().orElse(null))
                    .authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .build();
            // A delegate that is an OPI core TokenServiceDelegate first receives the core
            // TokenResult variant, then the API TokenResult below, so it gets two onTokenSuccess
            // calls with different result types.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                ((TokenServiceDelegate)context().tokenServiceDelegate()).onTokenSuccess(eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                        .requestId(serviceResponse.requestId())
                        .authorisationResponse(tender.authorisationResponse())
                        .cardLanguageCode(tender.languageCode())
                        .preAuthReference(serviceResponse.privateData().preAuthReferenceRequest().orElse(null))
                        .state(ResultState.from(serviceResponse.overallResultType()
                                .value()))
                        .trackingToken(trackingToken)
                        .build());
            }
            context().tokenServiceDelegate().onTokenSuccess(tokenResult);

        } else {
            TokenResult tokenResult = resultBuilder.build();
            // Mirrors the success path: a core TokenServiceDelegate gets onTokenError with the
            // same state, request ID and decline information before the generic error callback
            // below.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                     ((TokenServiceDelegate)context().tokenServiceDelegate()).onTokenError(eu.elnerex.mapi.opi.core.token.TokenResult.builder().state(ResultState.from(serviceResponse
                                    .overallResultType()
                                    .value()))
                            .requestId(serviceResponse.requestId())
                            .transactionDeclineInformation(serviceResponse.diagnosis() != null ? new TransactionDeclineInformation(
                                    serviceResponse.diagnosis().module(),
                                    serviceResponse.diagnosis().hostDeclineReason(),
                                    serviceResponse.diagnosis().terminalDeclineReason()) : null)


                    .build());
            }
            // The card UID is reported only when the response includes flexo data.
            if (serviceResponse.flexo() != null) {
                context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(serviceResponse));
            }

            // Every non-success outcome ends in onError with PRE_AUTHENTICATION_FAILED, carrying
            // the partly built token result.
            context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.PRE_AUTHENTICATION_FAILED, tokenResult));

        }
        // Both branches finish by stopping the state machine.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    @Override
    protected void handleServiceResponse() {
        // The newest terminal message is parsed as a CardServiceResponse and stored in the
        // context, where handleReturningResult later reads it.
        CardServiceResponse serviceResponse = xmlMapper.convertToInstance(context().newTerminalMessageText(), getServiceResponseClass());

        context().serviceResponse(serviceResponse);
        // The receipt-printing state is requested first, followed by either customer
        // identification or signature, depending on the response flags.
        nextState(OpiNlStateMachineStateType.PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);

        if (requestCustomerIdentification(serviceResponse)) {
            nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_IDENTIFICATION);
        } else {
            nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
        }
    }

    public static class Builder extends AbstractTokenFlowBuilder<PreAuthorisationStateMachine, Builder, CardServiceResponse> {

        @Override
        protected PreAuthorisationStateMachine createConstruction() {
            return new PreAuthorisationStateMachine();
        }

        /**
         * Required: getServiceRequest reads this request without checking it for null.
         */
        public Builder preAuthorisationRequest(final PreAuthorisationRequest preAuthorisationRequest) {
            this.construction.preAuthorisationRequest = preAuthorisationRequest;
            return this;
        }

    }


}
