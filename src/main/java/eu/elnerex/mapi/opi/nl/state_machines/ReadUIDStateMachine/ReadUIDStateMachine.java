/*
 * Reads a card UID through an OPI NL card service exchange. It sends a zero-amount CARD_DETECTION
 * request that asks for Flexo and transaction information, then turns the CardServiceResponse into
 * token delegate callbacks. The class fills in the request, display, result and signature hooks of
 * AbstractOpiNlStateMachine, typed to CardServiceResponse. Most delegate callbacks are posted to
 * the Android main loop. The result handler first logs the terminal action, then reports the UID
 * and success only for a SUCCESS result and a token error otherwise, and finally requests the
 * stopping state.
 */
package eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyExpression;
import eu.elnerex.mapi.opi.nl.property_resolver.PropertyResolver;
import eu.elnerex.mapi.opi.nl.state_machines.AbstractOpiNlStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineContext;
import eu.elnerex.mapi.opi.nl.state_machines.OpiNlStateMachineStateType;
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
import java.util.Optional;
import java.util.stream.Collectors;

public class ReadUIDStateMachine extends AbstractOpiNlStateMachine<ReadUIDStateMachine, CardServiceResponse> {
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // A zero-amount detection request. The POS data asks for Flexo data, whose presence later
        // decides whether a UID is extracted, and for transaction information.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_DETECTION.value())
                .totalAmount(
                        new TotalAmount("EUR", new BigDecimal("0.00"))
                )
                .workstationId(context().workstationId())
                .posData(context.posData().includeFlexo(true).requestTransactionInformation(true))
                .build();
    }

    @Override
    protected void handleCustomerDisplay() {
        // Posted to the Android main loop, so the delegate's display call runs there and not on
        // the calling thread.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate()
                    .showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText()));
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // The text lines are converted to core TextLines inside the scheduled task and shown from
        // the main loop. They are only shown when the output and its textLines are both non-empty.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines()
                    .stream()
                    .map(TextLine::toCoreTextLine)
                    .collect(Collectors.toList())));
        }
        // Unlike the line list above, this single cashier text is shown on the calling thread
        // without scheduling.
        Optional<String> output = processCashierDisplayOutputDeviceRequest();
        output.ifPresent(cashierDisplayText -> context().tokenServiceDelegate()
                .showTerminalOutput(Collections.singletonList(cashierDisplayText)));
    }

    @Override
    protected void handleReturningResult() {

        CardServiceResponse serviceResponse = context().serviceResponse();

        // Logs the completed terminal action with the raw overall result value before any
        // branching, so failures are logged as well. The protocol field is the terminal type's
        // string form.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("read mifare uid")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());

        // The state starts as the response's result type mapped through ResultState.from. Only the
        // success branch turns it into a delivered result.
        TokenResult.TokenResultBuilder tokenResultBuilder = TokenResult.builder()
                .state(ResultState.from(serviceResponse.overallResultType().value()))
                .requestId(serviceResponse.requestId());

        // Only an exact SUCCESS counts. Unlike the attended variant, a FAILURE with Flexo data is
        // reported as an error.
        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
            Tender tender = serviceResponse.tender();

            // The authorisation response and card language code come from the tender, which is
            // read only in this branch.
            TokenResult tokenResult = tokenResultBuilder.authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .build();

            // The UID is delivered only when Flexo data is present. The cardUID task is scheduled
            // before the onTokenSuccess task.
            if (context().serviceResponse().flexo() != null) {
                AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(serviceResponse)));
            }

            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().onTokenSuccess(tokenResult));
        }
        else
        {
            tokenResultBuilder.build();
            // Delegates of the OPI TokenServiceDelegate type get a typed onTokenError call on the
            // current thread. Every delegate then gets onError with TOKEN_ERROR on the main loop.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenError(
                        eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                                .state(ResultState.from(serviceResponse.overallResultType().value()))
                                .requestId(serviceResponse.requestId())
                                .build());
            }
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR)));
        }
        // Stops the machine after either branch.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);

    }

    @Override
    protected boolean requestCustomerSignature(CardServiceResponse serviceResponse) {
        // The whole tender and authorisation chain is evaluated inside the expression given to
        // PropertyResolver. When the resolver yields no value, the answer falls back to false, so
        // no customer signature is asked for.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerSignature();
            }
        }).orElse(false);
    }

    @Override
    protected boolean requestMerchantSignature(CardServiceResponse serviceResponse) {
        // Same fallback as the customer signature check: without a resolved value, no merchant
        // signature is requested.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestMerchantSignature();
            }
        }).orElse(false);
    }

    @Override
    protected boolean requestCustomerIdentification(CardServiceResponse serviceResponse) {
        // Customer identification is requested only when the resolved flag is true, and is false
        // when nothing resolves.
        return PropertyResolver.resolve(new PropertyExpression<Boolean>() {
            @Override
            public Boolean execute() {
                return serviceResponse.tender().authorisationResponse().requestCustomerIdentification();
            }
        }).orElse(false);
    }

    @Override
    protected Class<CardServiceResponse> getServiceResponseClass() {
        return CardServiceResponse.class;
    }

    /**
     * Its createConstruction factory hook supplies a new ReadUIDStateMachine. The attended Builder
     * extends it and overrides only that hook.
     */
    public static class Builder extends AbstractTokenFlowBuilder<ReadUIDStateMachine, Builder, CardServiceResponse> {

        @Override
        protected ReadUIDStateMachine createConstruction() {
            return new ReadUIDStateMachine();
        }
    }
}
