package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One line of terminal output with its formatting; a plain line has no formatting.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class TextLine {

    private final String text;
    private final TextlineFormatting height;
    private final TextlineFormatting width;
    private final Integer menuItem;

    public TextLine(String text) {
        this(text, null, null, null);
    }
}
