/*
 * Adds a Target attribute and an optional Flexo element to the common request fields of
 * AbstractServiceRequest. @SuperBuilder lets a caller set inherited and own fields in one builder
 * chain, and the fluent getters read them back as target() and flexo().
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.Flexo;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

/** OPI ServiceRequest (status, reconciliation, administration, online agent, menus, ...). */
@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "ServiceRequest")
@Getter
public class ServiceRequest extends AbstractServiceRequest {

    /**
     * Holds the wire spelling, for example TargetType.LOCAL.value(), which gives "Local"; a null
     * target writes no attribute.
     */
    @XmlAttribute(name = "Target")
    @Attribute(name = "Target", required = false)
    private String target;

    /**
     * Optional child element; left out of the XML entirely when null.
     */
    @XmlElement(name = "Flexo")
    @Element(name = "Flexo", required = false)
    private Flexo flexo;
}
