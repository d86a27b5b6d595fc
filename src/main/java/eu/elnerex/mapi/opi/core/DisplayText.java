package eu.elnerex.mapi.opi.core;

import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Text;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

/**
 * Text to be displayed, mapped to the value of its XML element.
 */
@Getter
@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class DisplayText {

    /**
     * Held as the element's text for both JAXB and Simple XML; stays null when the element is
     * empty.
     */
    @XmlValue
    @Text(required = false)
    private String text;

}
