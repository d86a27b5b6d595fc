/*
 * Maps an OPI Input element for both directions: the device target and result as attributes, the
 * Command as a child element, and the answer as typed InNumber, InString and InBoolean child
 * elements.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;

/** OPI Input: the Command of an Input DeviceRequest, and the cashier's answer in a DeviceResponse. */
@Root(name = "Input")
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Input {

    @Attribute(name = "InDeviceTarget", required = false)
    @XmlAttribute(name = "InDeviceTarget")
    private String inDeviceTarget;

    @Attribute(name = "InResult", required = false)
    @XmlAttribute(name = "InResult")
    private String inResult;

    @Element(name = "Command", required = false)
    @XmlElement(name = "Command")
    private Command command;

    /**
     * Each answer element is left out when its field is null, so setting only the one that matches
     * the command writes a single answer.
     */
    @Element(name = "InNumber", required = false)
    @XmlElement(name = "InNumber")
    private Integer inNumber;

    @Element(name = "InString", required = false)
    @XmlElement(name = "InString")
    private String inString;

    @Element(name = "InBoolean", required = false)
    @XmlElement(name = "InBoolean")
    private Boolean inBoolean;

    /**
     * Only the command has an accessor; the other fields are set through the builder or by the XML
     * libraries.
     */
    public Command command() {
        return command;
    }
}
