/*
 * Pairs a Currency attribute with a decimal amount held as the element's text; @ToString puts both
 * values in the string form used when the object is logged or printed.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/** PrivateData MinimumDeliveryAmount of a pre-authorisation, written through MinimumDeliveryAmountConverter. */
@Root(name = "MinimumDeliveryAmount")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class MinimumDeliveryAmount {

    @Attribute(name = "Currency", required = false)
    @XmlAttribute(name = "Currency")
    private String currency;

    /**
     * BigDecimal keeps the amount exact, so 12.50 is not rounded through floating point.
     */
    @Text(required = false)
    @XmlValue
    private BigDecimal amount;
}
