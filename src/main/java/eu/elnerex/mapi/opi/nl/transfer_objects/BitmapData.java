/*
 * Maps a BitmapData element with the hash as an attribute and the encoded image as text content;
 * neither value is decoded or checked against the other here.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** BitmapData of a LogoBitmap/BarcodeBitmap: the encoded bitmap and its hash. */
@Root(name = "BitmapData")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
public class BitmapData {

    @Attribute(name = "BitmapHash", required = false)
    @XmlAttribute(name = "BitmapHash")
    private String bitmapHash;

    /**
     * The image stays in its encoded string form.
     */
    @Text(required = false)
    @XmlValue
    private String bitmapData;
}
