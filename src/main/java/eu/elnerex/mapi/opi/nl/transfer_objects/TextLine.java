/*
 * Maps one text line of an Output and turns it into the core TextLine through toCoreTextLine,
 * converting the Height and Width attribute strings into core formatting values.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import eu.elnerex.mapi.core.payment.TextlineFormatting;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/** One OPI TextLine of an Output: &lt;TextLine Height=".." Width=".." MenuItem="1"&gt;text&lt;/TextLine&gt;. */
@Root(name = "TextLine")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString
public class TextLine {

    @Attribute(name = "Height", required = false)
    @XmlAttribute(name = "Height")
    private String height;

    @Attribute(name = "Width", required = false)
    @XmlAttribute(name = "Width")
    private String width;

    /**
     * Integer rather than int, so a line without MenuItem reads as null and stays distinct from a
     * line marked item 0.
     */
    @Attribute(name = "MenuItem", required = false)
    @XmlAttribute(name = "MenuItem")
    private Integer menuItem;

    @Text(required = false)
    @XmlValue
    private String text;

    /**
     * Sets only the text; height, width and menuItem stay null.
     */
    public TextLine(String text) {
        this.text = text;
    }

    /**
     * The fully qualified return type is needed because this class shares the simple name TextLine
     * with the core type. Height and width are each looked up through
     * TextlineFormatting.findByValue, and menuItem passes through unchanged, null included.
     */
    public eu.elnerex.mapi.core.payment.TextLine toCoreTextLine() {
        return new eu.elnerex.mapi.core.payment.TextLine(text, TextlineFormatting.findByValue(height),
                TextlineFormatting.findByValue(width), menuItem);
    }
}
