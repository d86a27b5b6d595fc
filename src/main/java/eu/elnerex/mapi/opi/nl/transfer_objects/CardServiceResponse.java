/*
 * Models a card service response message that both Simple XML and JAXB can read and write, adding
 * five optional child elements to AbstractResponse: terminal, tender, private data, original
 * header and Flexo. Lombok supplies the empty constructor the binders use, an all-fields
 * constructor and a SuperBuilder that also covers the parent's fields. The accessors return the
 * bound objects as they are.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "CardServiceResponse")
@SuperBuilder
public class CardServiceResponse extends AbstractResponse {

    /**
     * Each element in this class is marked required=false, so Simple XML accepts a message without
     * it and the matching accessor then returns null.
     */
    @Element(name = "Terminal", required = false)
    @XmlElement(name = "Terminal")
    private TerminalResponse terminal;

    @Element(name = "Tender", required = false)
    @XmlElement(name = "Tender")
    private Tender tender;

    @Element(name = "PrivateData", required = false)
    @XmlElement(name = "PrivateData")
    private PrivateData privateData;

    @Element(name = "OriginalHeader", required = false)
    @XmlElement(name = "OriginalHeader")
    private OriginalHeader originalHeader;

    @Element(name = "Flexo", required = false)
    @XmlElement(name = "Flexo")
    private Flexo flexo;

    public TerminalResponse terminal() {
        return terminal;
    }

    public Tender tender() {
        return tender;
    }

    public PrivateData privateData() {
        return privateData;
    }

    public OriginalHeader originalHeader() {
        return originalHeader;
    }

    public Flexo flexo() {
        return flexo;
    }
}
