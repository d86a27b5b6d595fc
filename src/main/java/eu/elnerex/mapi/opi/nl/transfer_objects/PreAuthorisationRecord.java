/*
 * Holds one record of a pre-authorisation list, whose data all sits in the shared core PrivateData
 * type.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** One open pre-authorisation: its token and PreAuthReference in PrivateData. */
@Root(name = "PreAuthorisationRecord")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
public class PreAuthorisationRecord {

    /**
     * Optional, so a record that carries no PrivateData element reads with this field null.
     */
    @Element(name = "PrivateData", required = false)
    @XmlElement(name = "PrivateData")
    private PrivateData privateData;
}
