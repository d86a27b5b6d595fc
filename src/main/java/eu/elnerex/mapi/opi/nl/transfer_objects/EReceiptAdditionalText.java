/*
 * Maps an AdditionalText element of PrivateData holding a list of Text entries, a type, a
 * DeviceTarget and a ProcessingStep, and is built through its Lombok builder for sending.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** PrivateData AdditionalText for the e-receipt server (e.g. German Eichrecht OCMF data). */
@Root(name = "AdditionalText")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class EReceiptAdditionalText {

    /**
     * inline puts each AdditionalText entry directly under this element as a Text child; an unset
     * list writes no Text elements.
     */
    @ElementList(entry = "Text", inline = true, required = false)
    @XmlElement(name = "Text")
    private List<AdditionalText> text;

    @Attribute(name = "type", required = false)
    @XmlAttribute(name = "type")
    private String type;

    /**
     * This is the only nested object; it is written as a DeviceTarget child element, whereas type
     * and ProcessingStep are attributes.
     */
    @Element(name = "DeviceTarget", required = false)
    @XmlElement(name = "DeviceTarget")
    private EReceiptDeviceTarget deviceTarget;

    @Attribute(name = "ProcessingStep", required = false)
    @XmlAttribute(name = "ProcessingStep")
    private String processingStep;
}
