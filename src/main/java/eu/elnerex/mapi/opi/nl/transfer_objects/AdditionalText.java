/*
 * Maps one Text element of an e-receipt AdditionalText for both Simple XML and JAXB, holding the
 * element's text and an optional lower-case type attribute.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** One Text entry of an e-receipt AdditionalText. */
@Root(name = "Text")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class AdditionalText {

    /**
     * Both parts are optional, so a missing text or type reads as null.
     */
    @Text(required = false)
    @XmlValue
    private String text;

    @Attribute(name = "type", required = false)
    @XmlAttribute(name = "type")
    private String type;
}
