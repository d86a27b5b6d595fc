/*
 * Maps the tender block of a card-service response: a language attribute, the total amount, the
 * acquirer's authorisation in the core AuthorisationResponse type, and two correlation IDs. Lombok
 * supplies a builder and fluent getters such as totalAmount().
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.payment.AuthorisationResponse;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** Tender of a CardServiceResponse: the amount and the acquirer's authorisation. */
@Root(name = "Tender")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Tender {

    @Attribute(name = "LanguageCode", required = false)
    @XmlAttribute(name = "LanguageCode")
    private String languageCode;

    @Element(name = "TotalAmount", required = false)
    @XmlElement(name = "TotalAmount")
    private TotalAmount totalAmount;

    /**
     * The XML element is Authorisation while the field is authorisationResponse; renaming the
     * field leaves the wire name unchanged.
     */
    @Element(name = "Authorisation", required = false)
    @XmlElement(name = "Authorisation")
    private AuthorisationResponse authorisationResponse;

    /**
     * Correlation IDs stay as strings; either may be absent and then reads as null.
     */
    @Element(name = "HostCorrelationID", required = false)
    @XmlElement(name = "HostCorrelationID")
    private String hostCorrelationID;

    @Element(name = "POSCorrelationID", required = false)
    @XmlElement(name = "POSCorrelationID")
    private String posCorrelationID;
}
