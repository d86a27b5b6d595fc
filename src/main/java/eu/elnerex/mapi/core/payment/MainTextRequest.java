package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Main text for the customer display, with the terminal's text id and language.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class MainTextRequest {

    private final String text;
    private final String textID;
    private final String languageCode;
}
