/*
 * Base of messages sent by the client, holding the attributes common to every request; each field
 * is annotated for both JAXB and Simple XML, and Lombok provides fluent getters and builders.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.util.Id;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

/**
 * Parent of the messages sent by the mapi client, such as a CardServiceRequest.
 */
@SuperBuilder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Accessors(fluent = true)
@NamespaceList({@Namespace(reference = "http://www.nrf-arts.org/IXRetail/namespace")})
public class AbstractMessage {
    // Serialised only by JAXB; Simple XML gets the namespace from the class-level NamespaceList,
    // and being initialised and final it is skipped by the all-args constructor.
    @XmlAttribute
    private final String xmlns = "http://www.nrf-arts.org/IXRetail/namespace";

    // Builder.Default makes every built message get a freshly generated id unless one is supplied.
    @XmlAttribute(name = "RequestID")
    @Attribute(name = "RequestID")
    @Builder.Default
    private String requestId = Id.generate();

    @XmlAttribute(name = "WorkstationID")
    @Attribute(name = "WorkstationID", required = false)
    private String workstationId;

    @XmlAttribute(name = "ReferenceNumber")
    @Attribute(name = "ReferenceNumber", required = false)
    private Integer referenceNumber;

    @XmlAttribute(name = "RequestType")
    @Attribute(name = "RequestType", required = false)
    protected String requestType;

    // Mapped for Simple XML only.
    @Attribute(name = "E-Journal", required = false)
    private String eJournal;

    @XmlAttribute(name = "ApplicationID")
    @Attribute(name = "ApplicationID", required = false)
    private String applicationID;

    // Replaces the Lombok getter, so the raw string is reachable only through the protected field;
    // a null or unknown value makes get() throw NoSuchElementException.
    public RequestType requestType() {
        return RequestType.findByValue(requestType).get();
    }
}
