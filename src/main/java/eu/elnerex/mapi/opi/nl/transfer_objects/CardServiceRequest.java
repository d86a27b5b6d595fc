/*
 * Root CardServiceRequest message, adding an optional total amount and card circuit collection to
 * the service request fields; the token service's card detection flow fills totalAmount.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.nl.util.TotalAmountConverter;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "CardServiceRequest")
public class CardServiceRequest extends AbstractServiceRequest {

    @Getter
    @XmlElement(name = "TotalAmount")
    @Element(name = "TotalAmount", required = false)
    @Convert(TotalAmountConverter.class)
    private TotalAmount totalAmount;

    /**
     * Not covered by Getter; it is read through cardCircuitCollection() instead.
     */
    @XmlElement(name = "CardCircuitCollection")
    @Element(name = "CardCircuitCollection", required = false)
    private RequestCardCircuitCollection requestCardCircuitCollection;

    public RequestCardCircuitCollection cardCircuitCollection() {
        return requestCardCircuitCollection;
    }
}
