package eu.elnerex.mapi.core.payment;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * An input the terminal asks the cashier for: the prompt, the lines shown with it and the command.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class CashierInput {

    private final String displayText;
    private final List<TextLine> lines;
    private final CommandRequest commandRequest;
}
