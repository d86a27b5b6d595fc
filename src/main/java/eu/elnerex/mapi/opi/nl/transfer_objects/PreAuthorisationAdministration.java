/*
 * Maps the open pre-authorisations of a status answer as a flat run of PreAuthorisationRecord
 * elements, with matching Simple XML and JAXB annotations so both read the same shape.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** PreAuthorisationAdministration of a GetStatus ServiceResponse: the open pre-authorisations. */
@Root(name = "PreAuthorisationAdministration")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
public class PreAuthorisationAdministration {

    /**
     * Inline list, so records sit directly under this element with no wrapper. The field has no
     * initializer, so with no records present it can stay null; check before iterating.
     */
    @ElementList(entry = "PreAuthorisationRecord", inline = true, required = false)
    @XmlElement(name = "PreAuthorisationRecord")
    private List<PreAuthorisationRecord> preAuthorisationRecords;
}
