/*
 * Maps the terminal's answer to a window: its name and result as attributes, and the pressed
 * button as a ButtonPressed element under one of two element names.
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

/** PrivateData WindowResponse: which window was answered, how, and with which button. */
@Root(name = "WindowResponse")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class WindowResponse {

    @Attribute(name = "Name", required = false)
    @XmlAttribute(name = "Name")
    private String name;

    /**
     * Result is kept as the raw attribute string, with no mapping to an enum here.
     */
    @Attribute(name = "Result", required = false)
    @XmlAttribute(name = "Result")
    private String result;

    @Element(name = "ButtonPressed", required = false)
    @XmlElement(name = "ButtonPressed")
    private ButtonPressed buttonPressed;

    /**
     * Same ButtonPressed type as buttonPressed but under its own element name, so a bottom-line
     * press that arrives alone fills this field and leaves buttonPressed null.
     */
    @Element(name = "BottomLineButtonPressed", required = false)
    @XmlElement(name = "BottomLineButtonPressed")
    private ButtonPressed bottomLineButtonPressed;
}
