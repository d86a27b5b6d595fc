/*
 * Reads a card UID by sending a card payment request of 0.01 EUR with Flexo data, not the parent's
 * zero-amount detection, and reports the card service response to the token delegate. The display
 * handlers call the delegate on the current thread instead of posting to the Android main loop as
 * the parent does. The result handler also treats a FAILURE that still carries Flexo data as a
 * success. It forwards the UID, reports success or a token error, and then requests the stopping
 * state.
 */
package eu.elnerex.mapi.opi.nl.state_machines.ReadUIDStateMachine;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.machine.AndroidMainLoopScheduler;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.opi.core.token.TokenServiceDelegate;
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

public class AttendedReadUIDStateMachine extends ReadUIDStateMachine {
    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // Sends CARD_PAYMENT at 0.01 EUR instead of CARD_DETECTION at 0.00. The workstation id
        // comes from context(), and the POS data comes from the passed context. Flexo inclusion is
        // set, but transaction information is not requested.
        return CardServiceRequest.builder()
                .requestType(RequestType.CARD_PAYMENT.value())
                .totalAmount(
                        new TotalAmount("EUR", new BigDecimal("0.01"))
                )
                .workstationId(context().workstationId())
                .posData(context.posData().includeFlexo(true))
                .build();
    }

    @Override
    protected void handleCustomerDisplay() {
        // Shows text only when the device request carries customer display output. The delegate
        // call runs on the current thread, while the parent schedules it on the main loop.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().tokenServiceDelegate()
                    .showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    @Override
    protected void handleDisplayCashier() {
        // Both checks are needed: the output may be absent, and textLines is streamed only when it
        // is present and non-empty. Each line is converted to the core TextLine type.
        if (ObjectUtils.isNotEmpty(context().deviceRequest().output()) && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().tokenServiceDelegate().showTerminalOutputLines(context().deviceRequest().output().textLines()
                    .stream()
                    .map(TextLine::toCoreTextLine)
                    .collect(Collectors.toList()));
        }
        // Separately from the lines above, a cashier text derived from the device request, if
        // there is one, is shown as a one-element list.
        Optional<String> output = processCashierDisplayOutputDeviceRequest();
        output.ifPresent(cashierDisplayText -> context().tokenServiceDelegate()
                .showTerminalOutput(Collections.singletonList(cashierDisplayText)));
    }

    @Override
    protected void handleReturningResult() {
        CardServiceResponse serviceResponse = context().serviceResponse();

        TokenResult.TokenResultBuilder tokenResultBuilder = TokenResult.builder()
                .state(ResultState.from(serviceResponse.overallResultType().value()))
                .requestId(serviceResponse.requestId());

        // Success covers a SUCCESS result, and also a FAILURE whose response still has Flexo data,
        // so a UID held there is still delivered.
        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())
                || (
                OverallResultType.FAILURE.equals(serviceResponse.overallResultType())
                        && (context().serviceResponse().flexo() != null)
        )
        )
        {
            Tender tender = serviceResponse.tender();

            // Replaces the state mapped from the result type. For example, a FAILURE response with
            // Flexo first gets ResultState.from of the FAILURE value and is reported here as
            // SUCCESS.
            tokenResultBuilder.state(ResultState.SUCCESS);
            TokenResult tokenResult = tokenResultBuilder.authorisationResponse(tender.authorisationResponse())
                    .cardLanguageCode(tender.languageCode())
                    .build();

            // The UID is handed to the delegate on the current thread before onTokenSuccess is
            // scheduled. On a SUCCESS result without Flexo data, no UID is passed.
            if (context().serviceResponse().flexo() != null) {
                context().tokenServiceDelegate().cardUID(getCardUIDFromCardServiceResponse(serviceResponse));
            }

            AndroidMainLoopScheduler.instance().execute(() -> {
                context().tokenServiceDelegate().onTokenSuccess(tokenResult);
            });
        }
        else
        {
            tokenResultBuilder.build();
            // The typed onTokenError callback is made only for OPI TokenServiceDelegate instances,
            // using the OPI core TokenResult. The generic onError with TOKEN_ERROR is then posted
            // for every delegate.
            if (context().tokenServiceDelegate() instanceof TokenServiceDelegate) {
                ((TokenServiceDelegate) context().tokenServiceDelegate()).onTokenError(
                        eu.elnerex.mapi.opi.core.token.TokenResult.builder()
                                .state(ResultState.from(serviceResponse.overallResultType().value()))
                                .requestId(serviceResponse.requestId())
                                .build());
            }
            AndroidMainLoopScheduler.instance().execute(() -> context().tokenServiceDelegate().onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.TOKEN_ERROR)));
        }
        // Both branches end here, so a single response finishes the flow.
        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    /**
     * Keeps the parent builder's configuration and overrides only the factory hook, so a build
     * produces the attended machine.
     */
    public static class Builder extends ReadUIDStateMachine.Builder {

        @Override
        protected AttendedReadUIDStateMachine createConstruction() {
            return new AttendedReadUIDStateMachine();
        }
    }
}
