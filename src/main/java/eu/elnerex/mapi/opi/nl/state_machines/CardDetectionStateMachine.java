/*
 * Runs a card-detection exchange with a payment terminal over OPI NL and turns the answer into an
 * administration Result. getServiceRequest merges the CardDetectionRequest given to the Builder
 * with shared context state (terminal display texts and POS data flags) into a CardServiceRequest,
 * and also sets POS data flags on the context as a side effect. Success and failure responses are
 * each logged as a terminal action before they are mapped. Flexo data is read from the response
 * stored in the context, not from the response passed in, so that context response must already be
 * set when results are converted.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.CardDetectionRequest;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.FlexoParameter;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.Id;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;

import org.apache.commons.lang3.ObjectUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class CardDetectionStateMachine extends AbstractOpiNlStateMachine<CardDetectionStateMachine, CardServiceResponse> {


    /**
     * Set only through Builder.cardDetectionRequest; when it is null or empty, getServiceRequest
     * falls back to defaults: a generated request id and no environment, token or flexo settings.
     */
    private CardDetectionRequest cardDetectionRequest;

    /**
     * Assigned inside getServiceRequest from the request's amount and then placed in the outgoing
     * request; there is no Builder setter for it.
     */
    private TotalAmount totalAmount;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        final var privateDataBuilder = PrivateData.builder();

        // Each configured terminal display text becomes one Window, addressed by its window's
        // description and carrying its display lines unchanged.
        if (context().terminal().terminalDisplayText() != null) {
            privateDataBuilder.window(
                context().terminal().terminalDisplayText().stream()
                    .map(terminalDisplayText -> Window.builder()
                        .targetWindow(terminalDisplayText.terminalDisplayTextWindow().description())
                        .displayLines(terminalDisplayText.displayLines())
                        .build())
                    .collect(Collectors.toList()));
        }

        // The null checks guard the Boolean unboxing, so a null requestToken counts as false and
        // leaves the POS data untouched.
        if (ObjectUtils.isNotEmpty(context().terminal()) && ObjectUtils.isNotEmpty(context().terminal().requestToken()) && context().terminal().requestToken()) {
            context().posData().requestToken(true);
        }

        if (ObjectUtils.isNotEmpty(cardDetectionRequest)) {
            // An environment missing from the request falls back to EVCHARGING, and the enum's
            // value is sent.
            privateDataBuilder.environment((ObjectUtils.isNotEmpty(cardDetectionRequest.environment()) ? cardDetectionRequest.environment() : Environment.EVCHARGING).value);
            // A token purpose alone yields a TokenItem with secret id "Default"; an explicit
            // tokenItem further down is set after it.
            if (ObjectUtils.isNotEmpty(cardDetectionRequest.tokenPurpose()))
                privateDataBuilder.tokenItem(TokenItem.builder().tokenPurpose(cardDetectionRequest.tokenPurpose().getValue()).secretID("Default").build());
            // Any missing piece of the amount (the amount itself, its value or its currency) sends
            // EUR 0.00; for example, value 12.50 with no currency still goes out as EUR 0.00, not
            // 12.50.
            if (ObjectUtils.isEmpty(cardDetectionRequest.amount()) || ObjectUtils.isEmpty(cardDetectionRequest.amount().value()) || ObjectUtils.isEmpty(cardDetectionRequest.amount().currency()))
                totalAmount = new TotalAmount("EUR", new BigDecimal("0.00"));
            else
                totalAmount = new TotalAmount(cardDetectionRequest.amount().currency().getCurrencyCode(), cardDetectionRequest.amount().value());
            // Both flexo and card tunnel also switch on requestTransactionInformation, so either
            // option alone is enough to ask for transaction details.
            if (cardDetectionRequest.includeFlexo())
                context().posData().includeFlexo(true).requestTransactionInformation(true);
            if (cardDetectionRequest.includeCardTunnel())
                context().posData().includeCardTunnel(true).requestTransactionInformation(true);
            if (cardDetectionRequest.tokenItem() != null)
                privateDataBuilder.tokenItem(cardDetectionRequest.tokenItem());
        }

        // The caller's request id is reused when present, so the response can be matched to it;
        // otherwise Id.generate supplies one.
        return CardServiceRequest.builder()
            .requestId(ObjectUtils.isNotEmpty(cardDetectionRequest) && ObjectUtils.isNotEmpty(cardDetectionRequest.requestId()) ? cardDetectionRequest.requestId() : Id.generate())
            .requestType(RequestType.CARD_DETECTION.value())
            .totalAmount(totalAmount)
            .workstationId(context().workstationId())
            .posData(context.posData())
            .privateData(privateDataBuilder
                .build())
            .build();
    }


    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * Reads the flag through PropertyResolver so that a missing tender or authorisation response
     * yields false instead of failing; the two methods below follow the same pattern.
     */
    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse()
                    .requestCustomerSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse()
                    .requestMerchantSignature();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse()
                    .requestCustomerIdentification();
            }
        }).orElse(Boolean.FALSE);
    }

    @Override
    protected void handleCustomerDisplay() {
        // Shows the main and sub text on the customer display only when the device request asks
        // for customer display output.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().delegate()
                .showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Device-request text lines are shown first, converted to core text lines; the optional
        // cashier text from processCashierDisplayOutputDeviceRequest is then shown as a
        // single-item list.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().delegate().showTerminalOutputLines(
                context().deviceRequest().output().textLines().stream().map(
                    TextLine::toCoreTextLine).collect(Collectors.toList()));
        }

        final var output = processCashierDisplayOutputDeviceRequest();
        output.ifPresent(
            cashierDisplayText -> context().delegate()
                .showTerminalOutput(Collections.singletonList(cashierDisplayText)));
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(CardServiceResponse serviceResponse) {

        // Logs the overall result as a completed terminal action, using the terminal type as the
        // protocol.
        ElkLogger.instance().log(LogRequest.builder()
            .terminal_action_type("card detection")
            .protocol(context().terminal().terminalType().toString())
            .terminal_action_result(serviceResponse.overallResultType().value())
            .terminal_action_status(LogStatus.COMPLETED)
            .type(LogType.TERMINAL_ACTION)
            .build());

        TokenItem tokenItem = null;
        TrackingToken trackingToken = null;
        var tender = serviceResponse.tender();

        // A tracking token is built only when the response's private data carries a token item;
        // that same item is also returned unchanged in the Result.
        if (serviceResponse.privateData() != null && serviceResponse.privateData().tokenItem() != null) {
            tokenItem = serviceResponse.privateData().tokenItem();
            trackingToken = TrackingToken.builder()
                .tokenPurpose(tokenItem.tokenPurpose())
                .token(tokenItem.token())
                .build();
        }

        // The card UID reaches the delegate only when the context's stored response has flexo
        // data.
        if (context().serviceResponse().flexo() != null) {
            context().delegate().cardUID(getCardUIDFromCardServiceResponse(serviceResponse));
        }

        // The tender is dereferenced without a null check, so a successful response is expected to
        // carry one.
        return Result.builder()
            .requestId(serviceResponse.requestId())
            .initialiseAsAdministrationResult()
            .trackingToken(trackingToken)
            .authorisationResponse(tender.authorisationResponse())
            .cardLanguageCode(tender.languageCode())
            .withState(serviceResponse.overallResultType().value())
            .flexoParameters(getFlexoParameters())
            .tokenItem(tokenItem)
            .build();
    }

    /**
     * Converts each flexo name/value pair into a FlexoParameter; it returns null rather than an
     * empty list when there is no flexo data or no parameters.
     */
    private List<FlexoParameter> getFlexoParameters() {
        if (ObjectUtils.isNotEmpty(context().serviceResponse().flexo()) && ObjectUtils.isNotEmpty(context().serviceResponse().flexo().param()))
            return context().serviceResponse().flexo().param().stream().map(
                    param -> new FlexoParameter(param.name(), param.value()))
                .collect(Collectors.toList());
        else return null;
    }

    /**
     * Every failure maps to TOKEN_ERROR, keeps only the overall result state and sets no request
     * id.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(CardServiceResponse serviceResponse) {

        ElkLogger.instance().log(LogRequest.builder()
            .terminal_action_type("card detection")
            .protocol(context().terminal().terminalType().toString())
            .terminal_action_result(serviceResponse.overallResultType().value())
            .terminal_action_status(LogStatus.COMPLETED)
            .type(LogType.TERMINAL_ACTION)
            .build());

        return Result.builder()
            .initialiseAsAdministrationResult()
            .withState(serviceResponse.overallResultType().value())
            .error(MAPIError.TOKEN_ERROR)
            .build();
    }

    /**
     * Builds the machine through the administration flow; cardDetectionRequest is optional, and
     * leaving it unset leads to the defaults described above.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<CardDetectionStateMachine, Builder, CardServiceResponse> {

        @Override
        protected CardDetectionStateMachine createConstruction() {
            return new CardDetectionStateMachine();
        }

        public Builder cardDetectionRequest(CardDetectionRequest cardDetectionRequest) {
            construction.cardDetectionRequest = cardDetectionRequest;
            return this;
        }

    }

}
