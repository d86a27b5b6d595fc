package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The terminal's input command: what to ask the cashier and the limits of the answer.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class CommandRequest {

    private final Integer minLength;
    private final Integer maxLength;
    private final Integer timeOut;
    private final String unpredictableNumber;
    private final String command;
}
