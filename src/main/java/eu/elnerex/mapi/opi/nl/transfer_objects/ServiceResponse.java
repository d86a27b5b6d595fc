/*
 * Maps a service response as six optional child elements on top of the shared fields from
 * AbstractResponse. Which children are filled depends on the request that was answered, so a
 * caller picks the one it expects and checks it for null before use. The builder covers inherited
 * fields as well, which is handy for building responses in tests.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.core.api.request.Flexo;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

/** OPI ServiceResponse. Every child element is optional; absent ones read as null. */
@Accessors(fluent = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@XmlRootElement
@Root(name = "ServiceResponse")
@Getter
public class ServiceResponse extends AbstractResponse {

    /**
     * PrivateData carries the extension data, whose type attribute values are listed in
     * PrivateDataType.
     */
    @Element(name = "PrivateData", required = false)
    @XmlElement(name = "PrivateData")
    private PrivateData privateData;

    @Element(name = "Flexo", required = false)
    @XmlElement(name = "Flexo")
    private Flexo flexo;

    @Element(name = "Reconciliation", required = false)
    @XmlElement(name = "Reconciliation")
    private Reconciliation reconciliation;

    /**
     * OverallStatus holds the per-reader ReaderStatus entries of a status answer.
     */
    @Element(name = "OverallStatus", required = false)
    @XmlElement(name = "OverallStatus")
    private OverallStatus overallStatus;

    @Element(name = "CardCircuitCollection", required = false)
    @XmlElement(name = "CardCircuitCollection")
    private CardCircuitCollection cardCircuitCollection;

    /**
     * Reached through preAuthorisationAdministration().preAuthorisationRecords(); either step may
     * be null.
     */
    @Element(name = "PreAuthorisationAdministration", required = false)
    @XmlElement(name = "PreAuthorisationAdministration")
    private PreAuthorisationAdministration preAuthorisationAdministration;
}
