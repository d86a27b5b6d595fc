/*
 * Maps one CircuitTotal of a Reconciliation, with circuit, payment count and acquirer as
 * attributes and the amount as a nested TotalAmount element; all parts are optional.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** Totals of one card circuit in a Reconciliation. */
@Root(name = "CircuitTotal")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class CircuitTotal {

    @Attribute(name = "CardCircuit", required = false)
    @XmlAttribute(name = "CardCircuit")
    private String cardCircuit;

    /**
     * The count is kept as the raw attribute string and is not parsed, so a non-numeric value
     * reads without error and any arithmetic must parse it first.
     */
    @Attribute(name = "NumberPayments", required = false)
    @XmlAttribute(name = "NumberPayments")
    private String numberOfPayments;

    @Attribute(name = "Acquirer", required = false)
    @XmlAttribute(name = "Acquirer")
    private String acquirer;

    @Element(name = "TotalAmount", required = false)
    @XmlElement(name = "TotalAmount")
    private TotalAmount totalAmount;
}
