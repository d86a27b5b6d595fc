/*
 * Converts a MinimumDeliveryAmount for Simple XML wherever a field names this class through
 * @Convert, which SimpleXmlMapper honours through its AnnotationStrategy. read builds the object
 * from the Currency attribute and the text content; write emits both, with the amount fixed at two
 * decimals.
 */
package eu.elnerex.mapi.opi.nl.util;

import eu.elnerex.mapi.opi.nl.transfer_objects.MinimumDeliveryAmount;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

import java.math.BigDecimal;

/**
 * Writes a MinimumDeliveryAmount as &lt;…Currency="EUR"&gt;10.00&lt;/…&gt; with two decimals, and reads it back.
 */
public class MinimumDeliveryAmountConverter implements Converter<MinimumDeliveryAmount> {

    @Override
    public MinimumDeliveryAmount read(InputNode node) throws Exception {
        InputNode currency = node.getAttribute("Currency");
        String value = node.getValue();
        // A missing attribute gives a null currency and null or blank text gives a null amount.
        // Other text is trimmed first, so " 10.5 " reads as 10.5, while non-numeric text throws
        // NumberFormatException.
        return new MinimumDeliveryAmount(currency == null ? null : currency.getValue(),
                value == null || value.isBlank() ? null : new BigDecimal(value.trim()));
    }

    @Override
    public void write(OutputNode node, MinimumDeliveryAmount value) throws Exception {
        // Null parts are left out rather than written empty: a null currency writes no attribute
        // and a null amount writes no text.
        if (value.currency() != null) {
            node.setAttribute("Currency", value.currency());
        }
        if (value.amount() != null) {
            // HALF_UP rounding: 10.005 writes as 10.01, 10.004 as 10.00, and 7 as 7.00.
            node.setValue(value.amount().setScale(2, java.math.RoundingMode.HALF_UP).toPlainString());
        }
    }
}
