/*
 * Maps the Command element of an Input request: the command name as text plus optional length,
 * timeout and UnpredictableNumber attributes.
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

/** Command of an Input device request: &lt;Command MinLength="1" MaxLength="4"&gt;GetAmount&lt;/Command&gt;. */
@Root(name = "Command")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
public class Command {

    /**
     * MinLength, MaxLength and TimeOut are parsed as Integer, so each must be numeric when
     * present; when absent they stay null, and unboxing them without a check throws.
     */
    @Attribute(name = "MinLength", required = false)
    @XmlAttribute(name = "MinLength")
    private Integer minLength;

    @Attribute(name = "MaxLength", required = false)
    @XmlAttribute(name = "MaxLength")
    private Integer maxLength;

    @Attribute(name = "TimeOut", required = false)
    @XmlAttribute(name = "TimeOut")
    private Integer timeOut;

    @Attribute(name = "UnpredictableNumber", required = false)
    @XmlAttribute(name = "UnpredictableNumber")
    private String unpredicatableNumber;

    @Text(required = false)
    @XmlValue
    private String command;
}
