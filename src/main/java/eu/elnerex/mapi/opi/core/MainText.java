/*
 * Extends the XML-mapped display text with two optional attributes, TextID and LanguageCode, read
 * and written through both JAXB and Simple XML annotations. Instances come from the builder or the
 * public constructors, while the no-argument constructor is private.
 */
package eu.elnerex.mapi.opi.core;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;
import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

/**
 * Extension of DisplayText including a TextID and LanguageCode.
 */
@Getter
@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class MainText extends DisplayText {

    @XmlAttribute(name = "TextID")
    @Attribute(name = "TextID", required = false)
    private String textID;

    @XmlAttribute(name = "LanguageCode")
    @Attribute(name = "LanguageCode", required = false)
    private String languageCode;

    /**
     * Leaves both attributes null, which the mappings allow because neither attribute is required.
     */
    public MainText(String text) {
        super(text);
    }

    public MainText(String text, String textID, String languageCode) {
        super(text);
        this.textID = textID;
        this.languageCode = languageCode;
    }

}
