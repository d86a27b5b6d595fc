/*
 * Carries point-of-sale details for a request, built through Lombok's builder, setters or
 * constructors and written by Simple XML.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Getter
public class POSData {

    /**
     * Local time in the JVM's default zone to the second, with no offset, taken at construction;
     * Builder.Default keeps it for built objects, while the all-args constructor uses whatever
     * value is passed.
     */
    @Element(name = "POSTimeStamp", required = false)
    @Builder.Default
    private String timestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());

    /**
     * Primitive, so it is false unless set and never null, unlike fullReport.
     */
    @Element(name = "UsePreselectedCard", required = false)
    private boolean usePreSelectedCard;

    @Element(name = "TipAmount", required = false)
    private BigDecimal tipAmount;

    @Element(name = "CashBackAmount", required = false)
    private BigDecimal cashBackAmount;

    @Element(name = "MerchantReference", required = false)
    private String merchantReference;

    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;

    @Attribute(name = "FullReport", required = false)
    private Boolean fullReport;

    @Override
    public String toString() {
        return "POSData{" +
                "timestamp=" + timestamp +
                ", usePreselectedCard=" + usePreSelectedCard +
                '}';
    }
}
