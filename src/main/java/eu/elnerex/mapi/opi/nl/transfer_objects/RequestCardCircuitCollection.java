/*
 * Maps the list of card-circuit names put into a request, one CardCircuit text element per string.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** CardCircuitCollection of a payment request: the card circuits the terminal may accept. */
@Root(name = "CardCircuitCollection")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class RequestCardCircuitCollection {

    /**
     * Inline, so each name becomes its own CardCircuit element directly under the collection; a
     * null list writes no entries at all.
     */
    @ElementList(entry = "CardCircuit", inline = true, required = false)
    @XmlElement(name = "CardCircuit")
    private List<String> cardCircuits;
}
