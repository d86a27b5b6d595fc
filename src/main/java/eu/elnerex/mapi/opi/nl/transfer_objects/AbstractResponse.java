/*
 * Base of responses, adding the overall result attribute and an optional Diagnosis element to the
 * message attributes.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public abstract class AbstractResponse extends AbstractMessage {

    /**
     * Has no getter and is required by Simple XML; callers read it through overallResultType(),
     * which throws NoSuchElementException for an unknown value.
     */
    @XmlAttribute(name = "OverallResult")
    @Attribute(name = "OverallResult")
    private String overallResult;

    @Getter
    @XmlElement(name = "Diagnosis")
    @Element(name = "Diagnosis", required = false)
    private Diagnosis diagnosis;

    public OverallResultType overallResultType() {
        return OverallResultType.findByValue(overallResult).get();
    }
}
