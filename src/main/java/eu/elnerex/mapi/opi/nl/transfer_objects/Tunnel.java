/*
 * Maps a tunnel exchange inside PrivateData: attributes name the card slot and card status, and
 * child elements carry the command and the card's response as text. The builder lets a request set
 * just the slot and command, and the null fields are not written.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** PrivateData Tunnel: a raw command to a card slot, and the card's answer. */
@Root(name = "Tunnel")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Tunnel {

    /**
     * Slot number stays a string as sent; no range is checked here.
     */
    @Attribute(name = "CardSlotNo", required = false)
    @XmlAttribute(name = "CardSlotNo")
    private String cardSlotNo;

    @Attribute(name = "CardStatus", required = false)
    @XmlAttribute(name = "CardStatus")
    private String cardStatus;

    /**
     * Command and response text are carried unchanged; this class neither encodes nor decodes
     * their content.
     */
    @Element(name = "Command", required = false)
    @XmlElement(name = "Command")
    private String command;

    @Element(name = "Response", required = false)
    @XmlElement(name = "Response")
    private String response;
}
