/*
 * One element mapped for both Simple XML and JAXB; both attributes and the text are optional, so a
 * request can send only the purpose and the answer can add the token.
 */
package eu.elnerex.mapi.core.api.request;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * &lt;TokenItem TokenPurpose="..." SecretID="..."&gt;token&lt;/TokenItem&gt; inside PrivateData: sent to
 * ask for a token, returned with the token.
 */
@Root(name = "TokenItem")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class TokenItem {

    /**
     * A free string; the getValue() text of a TokenPurpose constant fits here.
     */
    @Attribute(name = "TokenPurpose", required = false)
    @XmlAttribute(name = "TokenPurpose")
    private String tokenPurpose;

    @Attribute(name = "SecretID", required = false)
    @XmlAttribute(name = "SecretID")
    private String secretID;

    /**
     * The element body holds the token; it is null when the element has no text.
     */
    @Text(required = false)
    @XmlValue
    private String token;
}
