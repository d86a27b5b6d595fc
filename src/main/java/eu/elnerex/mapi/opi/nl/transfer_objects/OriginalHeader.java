/*
 * Maps the OriginalHeader attributes of a repeated message; three plain getters return the raw
 * strings, while the overall result is exposed only as an enum.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** Header of the original message that a RepeatLastMessage response repeats. */
@Root(name = "OriginalHeader")
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class OriginalHeader {

    @Getter
    @Attribute(name = "RequestID", required = false)
    @XmlAttribute(name = "RequestID")
    private String requestId;

    @Getter
    @Attribute(name = "WorkstationID", required = false)
    @XmlAttribute(name = "WorkstationID")
    private String workstationId;

    @Getter
    @Attribute(name = "RequestType", required = false)
    @XmlAttribute(name = "RequestType")
    private String requestType;

    /**
     * No Lombok getter is placed on this field, so the method below is its only accessor.
     */
    @Attribute(name = "OverallResult", required = false)
    @XmlAttribute(name = "OverallResult")
    private String overallResult;

    /**
     * Looks the text up ignoring case, so "aborted" gives ABORTED; a missing or unknown value
     * gives null instead of an exception.
     */
    public OverallResultType overallResult() {
        return OverallResultType.findByValue(overallResult).orElse(null);
    }
}
