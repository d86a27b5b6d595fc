/*
 * Names a terminal window and the lines to show in it; Lombok generates fluent getters and
 * field-wise equality, so two texts for the same window with equal line lists compare equal.
 */
package eu.elnerex.mapi.core.terminal;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Lines the terminal shows in one of its windows instead of its own text.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class TerminalDisplayText {

    private final TerminalDisplayTextWindow terminalDisplayTextWindow;
    private final List<String> displayLines;

    public enum TerminalDisplayTextWindow {
        IDLE("Idle"),
        PAYMENT("Payment"),
        THANK_YOU("ThankYou");

        /**
         * description() is the window's spelling, which differs from name(); for example,
         * THANK_YOU gives "ThankYou".
         */
        private final String description;

        TerminalDisplayTextWindow(String description) {
            this.description = description;
        }

        public String description() {
            return description;
        }
    }
}
