package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * OPI TotalAmount: &lt;TotalAmount Currency="EUR"&gt;10.00&lt;/TotalAmount&gt;. Requests write it through
 * TotalAmountConverter; inside Tender and CircuitTotal it is read with these field annotations.
 */
@Root(name = "TotalAmount")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class TotalAmount {

    @Attribute(name = "Currency", required = false)
    @XmlAttribute(name = "Currency")
    private String currency;

    @Text(required = false)
    @XmlValue
    private BigDecimal amount;
}
