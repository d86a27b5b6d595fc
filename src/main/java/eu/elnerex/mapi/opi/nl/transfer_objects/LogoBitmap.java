/*
 * Maps a LogoBitmap element: an optional Name attribute and a nested BitmapData holding the image
 * and its hash.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** LogoBitmap of a printer Output. */
@Root(name = "LogoBitmap")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
public class LogoBitmap {

    @Attribute(name = "Name", required = false)
    @XmlAttribute(name = "Name")
    private String name;

    /**
     * This shares the BitmapData type with BarcodeBitmap.
     */
    @Element(name = "BitmapData", required = false)
    @XmlElement(name = "BitmapData")
    private BitmapData bitmapData;
}
