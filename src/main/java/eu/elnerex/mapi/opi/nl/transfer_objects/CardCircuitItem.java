/*
 * Maps one CardCircuit element: two optional attributes and the circuit's name as text, all kept
 * as raw strings.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** One CardCircuit of a CardCircuitCollection: &lt;CardCircuit DisplayName=".." Module=".."&gt;MAESTRO&lt;/CardCircuit&gt;. */
@Root(name = "CardCircuit")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
public class CardCircuitItem {

    /**
     * DisplayName is separate from the text value, so the label shown can differ from the circuit
     * code such as MAESTRO.
     */
    @Attribute(name = "DisplayName", required = false)
    @XmlAttribute(name = "DisplayName")
    private String displayName;

    @Attribute(name = "Module", required = false)
    @XmlAttribute(name = "Module")
    private String module;

    @Text(required = false)
    @XmlValue
    private String cardCircuit;
}
