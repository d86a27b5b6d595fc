/*
 * Keeps a printer BarCode element's Type attribute and text content as raw strings; it declares no
 * getters or setters, so its fields are filled and written by the XML libraries through
 * reflection.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.NoArgsConstructor;

/** BarCode of a printer Output (carried, not interpreted). */
@Root(name = "BarCode")
@NoArgsConstructor
public class BarCode {

    @Attribute(name = "Type", required = false)
    @XmlAttribute(name = "Type")
    private String type;

    @Text(required = false)
    @XmlValue
    private String value;
}
