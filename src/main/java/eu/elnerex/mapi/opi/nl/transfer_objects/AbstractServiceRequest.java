/*
 * Base of service requests, adding POS data and optional private data elements under the message
 * attributes.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

@Getter
@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public abstract class AbstractServiceRequest extends AbstractMessage {

    /**
     * Builder.Default makes every built request get its own empty PosData unless one is supplied,
     * so POSdata is present by default.
     */
    @XmlElement(name = "POSdata")
    @Builder.Default
    @Element(name = "POSdata", required = false)
    private PosData posData = new PosData();

    @XmlElement(name = "PrivateData")
    @Element(name = "PrivateData", required = false)
    private PrivateData privateData;
}
