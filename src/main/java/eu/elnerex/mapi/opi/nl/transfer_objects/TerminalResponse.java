/*
 * Maps the Terminal element of a card-service response, whose terminal ID and STAN are attribute
 * strings.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** Terminal element of a CardServiceResponse. */
@Root(name = "Terminal")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class TerminalResponse {

    @Attribute(name = "TerminalID", required = false)
    @XmlAttribute(name = "TerminalID")
    private String terminalId;

    /**
     * Kept as a string, so leading zeros in a value such as "000123" survive the round trip.
     */
    @Attribute(name = "STAN", required = false)
    @XmlAttribute(name = "STAN")
    private String stan;
}
