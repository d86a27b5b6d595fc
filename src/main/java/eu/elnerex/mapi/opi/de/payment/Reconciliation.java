/*
 * Read-only list of totals filled by Simple XML, exposed through a Lombok fluent getter.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Reconciliation totals, one TotalAmount per card circuit and payment type.
 */
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString
public class Reconciliation {

    /**
     * Inline: the TotalAmount entries sit directly under the parent element, with no wrapping list
     * element.
     */
    @ElementList(entry = "TotalAmount", inline = true, required = false)
    private List<TotalAmount> totalAmount = new ArrayList<>();
}
