package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Element;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The value typed by the cashier: a number (menu entry, decimals) or a text.
 */
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class InputValue {

    @Element(name = "InNumber", required = false)
    private String inNumber;

    @Element(name = "InString", required = false)
    private String inString;
}
