package eu.elnerex.mapi.core.payment;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One name/value parameter of a Flexo block.
 */
@Getter
@Accessors(fluent = true)
@AllArgsConstructor
@ToString
public class FlexoParameter {

    private final String name;
    private final String value;
}
