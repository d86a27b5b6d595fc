/*
 * Maps the CardCircuitCollection element to a list of CardCircuitItem entries.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** CardCircuitCollection of a GetCardCircuits ServiceResponse. */
@Root(name = "CardCircuitCollection")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
public class CardCircuitCollection {

    /**
     * inline means the CardCircuit entries sit directly inside CardCircuitCollection with no extra
     * wrapper; if none are present the list stays null rather than empty.
     */
    @ElementList(entry = "CardCircuit", inline = true, required = false)
    @XmlElement(name = "CardCircuit")
    private List<CardCircuitItem> cardCircuits;
}
