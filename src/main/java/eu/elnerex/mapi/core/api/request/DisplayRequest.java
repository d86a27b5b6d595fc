/*
 * Window description built through the builder; the Boolean and Integer fields are wrapper types,
 * so a field not set stays null and can be told apart from an explicit false or zero.
 */
package eu.elnerex.mapi.core.api.request;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * A window to show on the terminal (OPI-NL online agent).
 */
@Getter
@Accessors(fluent = true)
@Builder
@ToString
public class DisplayRequest {

    private final String name;
    private final Boolean delayedResponse;
    private final Integer timeout;
    private final Boolean screenBeep;
    private final List<String> displayLines;
    private final List<String> buttons;
    private final String bottomLineButton;
    private final String eReceiptUrl;
}
