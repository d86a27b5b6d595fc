/*
 * Card reader status built on the common Result. The success and failure factories both go through
 * create, which copies the terminal state and card-reading state from the convertible. Success
 * always uses ResultState.SUCCESS, and failure takes its state from failureState(convertible).
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.requests.ResultState;

import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Card reader status as reported by the terminal.
 */
@Getter
@Accessors(fluent = true)
@ToString(callSuper = true)
public class CardReaderResult extends Result {

    private TerminalState terminalState;
    private String cardReadingState;

    public static CardReaderResult success(PaymentResultConvertible convertible) {
        return create(ResultState.SUCCESS, convertible);
    }

    public static CardReaderResult failure(PaymentResultConvertible convertible) {
        return create(failureState(convertible), convertible);
    }

    /**
     * Accepts a null convertible. The result then carries only the state, with the other fields
     * null.
     */
    private static CardReaderResult create(ResultState state, PaymentResultConvertible convertible) {
        CardReaderResult result = new CardReaderResult();
        if (convertible != null) {
            result.copyFrom(convertible);
            result.terminalState = convertible.terminalState();
            result.cardReadingState = convertible.cardReadingState();
        }
        // Set last, so the chosen state wins over anything copyFrom brought in.
        result.state = state;
        return result;
    }
}
