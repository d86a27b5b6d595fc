/*
 * Holds a pre-authorisation's version and reference text, annotated for both Simple XML and JAXB,
 * so either library maps the same element.
 */
package eu.elnerex.mapi.opi.core.preAuthorisation;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * &lt;PreAuthReference Version="..."&gt;reference&lt;/PreAuthReference&gt; of a pre-authorisation.
 */
@Root(name = "PreAuthReference")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class PreAuthReference {

    /**
     * Optional for Simple XML, so a missing Version attribute leaves the field null.
     */
    @Attribute(name = "Version", required = false)
    @XmlAttribute(name = "Version")
    private String version;

    /**
     * The reference is the element's text rather than a child element; it is optional when read.
     */
    @Text(required = false)
    @XmlValue
    private String authReference;
}
