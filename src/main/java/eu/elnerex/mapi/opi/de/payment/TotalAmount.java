/*
 * Simple XML maps the element text onto amount and the four attributes onto the other fields,
 * while Lombok makes each field readable and writable through fluent accessors and adds a builder.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * &lt;TotalAmount Currency="EUR"&gt;12.50&lt;/TotalAmount&gt;. In a reconciliation each TotalAmount also
 * names its card circuit, payment type and number of payments.
 */
@Getter
@Setter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class TotalAmount {

    /**
     * BigDecimal keeps decimal amounts such as 12.50 free of binary rounding.
     */
    @Text(required = false)
    private BigDecimal amount;

    @Attribute(name = "Currency", required = false)
    private String currency;

    @Attribute(name = "CardCircuit", required = false)
    private String cardCircuit;

    @Attribute(name = "PaymentType", required = false)
    private String paymentType;

    /**
     * Integer rather than int, so an absent attribute stays null.
     */
    @Attribute(name = "NumberPayments", required = false)
    private Integer numberPayments;
}
