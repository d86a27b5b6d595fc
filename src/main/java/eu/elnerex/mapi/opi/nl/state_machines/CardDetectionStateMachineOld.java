/*
 * Deprecated card-detection flow that reports its outcome through the token service delegate
 * instead of returning a Result. The Builder supplies an optional token purpose and total amount;
 * getServiceRequest turns them into a CardServiceRequest with a fixed EVCHARGING environment and
 * no request id. handleReturningResult logs the response, sends success to onTokenSuccess or
 * failure to the error callbacks, and then always moves the machine to STOPPING_STATE_MACHINE.
 * Display output is routed to tokenServiceDelegate as well.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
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

import java.math.BigDecimal;
import java.util.Collections;
import java.util.stream.Collectors;

@Deprecated
public class CardDetectionStateMachineOld
    extends AbstractOpiNlStateMachine<CardDetectionStateMachineOld, CardServiceResponse> {

    /**
     * Optional; when it is null, no token item is sent.
     */
    private TokenPurpose tokenPurpose;

    /**
     * Optional; it is overwritten with EUR 0.00 in getServiceRequest when it is incomplete.
     */
    private TotalAmount totalAmount;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        final var privateDataBuilder = PrivateData.builder();

        // The purpose's value is sent with secret id "Default".
        if (tokenPurpose != null) {
            privateDataBuilder.tokenItem(
                TokenItem.builder().tokenPurpose(tokenPurpose.getValue()).secretID("Default")
                    .build());
        }

        // Each terminal display text becomes one Window, addressed by its window description and
        // carrying its display lines.
        if (context().terminal().terminalDisplayText() != null) {
            privateDataBuilder.window(
                context().terminal().terminalDisplayText().stream()
                    .map(terminalDisplayText -> Window.builder()
                        .targetWindow(terminalDisplayText.terminalDisplayTextWindow().description())
                        .displayLines(terminalDisplayText.displayLines())
                        .build())
                    .collect(Collectors.toList()));
        }

        // Replaces the field itself, so after one call with an incomplete amount (for example 5.00
        // with a null currency) every later call sends EUR 0.00.
        if (ObjectUtils.isEmpty(totalAmount) || ObjectUtils.isEmpty(totalAmount.amount()) || ObjectUtils.isEmpty(totalAmount.currency()))
            totalAmount = new TotalAmount("EUR", new BigDecimal("0.00"));

        // Sets no request id, and the environment below is always EVCHARGING whatever the caller
        // wanted.
        return CardServiceRequest.builder()
            .requestType(RequestType.CARD_DETECTION.value())
            .totalAmount(totalAmount)
            .workstationId(context().workstationId())
            .posData(context.posData())
            .privateData(privateDataBuilder
                .environment(Environment.EVCHARGING.value)
                .build())
            .build();
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // A missing tender or authorisation response resolves to false; the next two methods work
        // the same way.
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
        // Main and sub text go to the customer display only when the device request has customer
        // display output.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate()
                .showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Device-request text lines are shown before the optional cashier text.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().tokenServiceDelegate().showTerminalOutputLines(
                context().deviceRequest().output().textLines().stream().map(
                    TextLine::toCoreTextLine).collect(Collectors.toList()));
        }

        final var output = processCashierDisplayOutputDeviceRequest();
        output.ifPresent(
            cashierDisplayText -> context().tokenServiceDelegate()
                .showTerminalOutput(Collections.singletonList(cashierDisplayText)));
    }

    @Override
    protected void handleReturningResult() {

        // Works from the response stored in the context.
        final var serviceResponse = context().serviceResponse();

        ElkLogger.instance().log(LogRequest.builder()
            .terminal_action_type("token")
            .protocol(context().terminal().terminalType().toString())
            .terminal_action_result(serviceResponse.overallResultType().value())
            .terminal_action_status(LogStatus.COMPLETED)
            .type(LogType.TERMINAL_ACTION)
            .build());

        // The state comes from the overall result value; the request id is copied so callers can
        // correlate it.
        final var tokenResultBuilder = TokenResult
            .builder()
            .state(ResultState.from(serviceResponse.overallResultType().value()))
            .requestId(serviceResponse.requestId());

        // Only an exact SUCCESS result type takes the success path; every other type, including a
        // null one, goes to the error branch.
        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
            TrackingToken trackingToken = null;
            Tender tender = serviceResponse.tender();

            // A tracking token exists only when the private data carries a token item.
            if (serviceResponse.privateData() != null && serviceResponse.privateData().tokenItem() != null) {
                TokenItem tokenItem = serviceResponse.privateData().tokenItem();
                trackingToken = TrackingToken.builder()
                    .tokenPurpose(tokenItem.tokenPurpose())
                    .token(tokenItem.token())
                    .build();
            }

            final var tokenResult = tokenResultBuilder
                .authorisationResponse(tender.authorisationResponse())
                .cardLanguageCode(tender.languageCode())
                .trackingToken(trackingToken)
                .build();

            // The card UID is reported before onTokenSuccess, so the delegate has it when the
            // success callback runs.
            if (context().serviceResponse().flexo() != null) {
                context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(serviceResponse));
            }

            context().tokenServiceDelegate().onTokenSuccess(tokenResult);

        } else {
            // Only a TokenServiceDelegate receives the detailed core token result; onError with
            // TOKEN_ERROR follows in every failure.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenError(
                    eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                        .state(ResultState.from(serviceResponse.overallResultType().value()))
                        .requestId(serviceResponse.requestId())
                        .build());
            }
            context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR));
        }

        // The machine stops after both outcomes, so no further state follows a card detection.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    /**
     * Builder for the token flow; both setters are optional.
     */
    public static class Builder extends
        AbstractTokenFlowBuilder<CardDetectionStateMachineOld, Builder, CardServiceResponse> {

        @Override
        protected CardDetectionStateMachineOld createConstruction() {
            return new CardDetectionStateMachineOld();
        }

        public Builder tokenPurpose(TokenPurpose tokenPurpose) {
            construction.tokenPurpose = tokenPurpose;
            return this;
        }

        public Builder totalAmount(TotalAmount totalAmount) {
            construction.totalAmount = totalAmount;
            return this;
        }

    }


}
