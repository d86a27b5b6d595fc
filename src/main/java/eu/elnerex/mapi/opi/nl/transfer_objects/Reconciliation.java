/*
 * Maps the reconciliation of one shift: six string attributes describe the shift, and an inline
 * list of CircuitTotal elements holds the totals per card circuit. Both annotation sets are
 * present so Simple XML and JAXB see the same shape. The all-arguments constructor takes the
 * fields in declaration order, so adding or reordering a field changes its signature.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** Reconciliation of a ServiceResponse: one shift and its per-circuit totals. */
@Root(name = "Reconciliation")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class Reconciliation {

    /**
     * Dates and numbers are kept as raw strings with no parsing here, so the terminal's format
     * passes through unchanged and a bad value cannot fail the read.
     */
    @Attribute(name = "DateOfShift", required = false)
    @XmlAttribute(name = "DateOfShift")
    private String dateOfShift;

    @Attribute(name = "ShiftNumber", required = false)
    @XmlAttribute(name = "ShiftNumber")
    private String shiftNumber;

    @Attribute(name = "Status", required = false)
    @XmlAttribute(name = "Status")
    private String status;

    @Attribute(name = "ClerkID", required = false)
    @XmlAttribute(name = "ClerkID")
    private String clerkID;

    @Attribute(name = "FirstTransactionDate", required = false)
    @XmlAttribute(name = "FirstTransactionDate")
    private String firstTransactionDate;

    @Attribute(name = "LastTransactionDate", required = false)
    @XmlAttribute(name = "LastTransactionDate")
    private String lastTransactionDate;

    /**
     * CircuitTotal entries appear directly under Reconciliation with no wrapper element; the list
     * can stay null when none are present.
     */
    @ElementList(entry = "CircuitTotal", inline = true, required = false)
    @XmlElement(name = "CircuitTotal")
    private List<CircuitTotal> circuitTotals;
}
