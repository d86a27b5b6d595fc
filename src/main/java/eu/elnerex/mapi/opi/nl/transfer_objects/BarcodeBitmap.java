/*
 * Maps a printer BarcodeBitmap element: its BarcodeType and BarcodeNr attributes as raw strings
 * and a nested BitmapData element, each optional and null when missing.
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

/** BarcodeBitmap of a printer Output. */
@Root(name = "BarcodeBitmap")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
public class BarcodeBitmap {

    @Attribute(name = "BarcodeType", required = false)
    @XmlAttribute(name = "BarcodeType")
    private String barcodeType;

    @Attribute(name = "BarcodeNr", required = false)
    @XmlAttribute(name = "BarcodeNr")
    private String barcodeNr;

    /**
     * This is the same BitmapData type that LogoBitmap uses, so a change to BitmapData affects
     * both.
     */
    @Element(name = "BitmapData", required = false)
    @XmlElement(name = "BitmapData")
    private BitmapData bitmapData;
}
