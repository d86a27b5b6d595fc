package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The answering terminal: its id and the trace number (STAN) of the transaction.
 */
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString
public class Terminal {

    @Attribute(name = "TerminalID", required = false)
    private String terminalID;

    @Attribute(name = "STAN", required = false)
    private String stan;
}
