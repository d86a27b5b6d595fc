/*
 * Maps a Diagnosis element whose three optional attributes give the module and the host and
 * terminal decline reasons as raw strings.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** Diagnosis of a refused or failed request. */
@Root(name = "Diagnosis")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
public class Diagnosis {

    @Attribute(name = "Module", required = false)
    @XmlAttribute(name = "Module")
    private String module;

    /**
     * Host and terminal reasons are separate fields, so either, both or neither may be set.
     */
    @Attribute(name = "HostDeclineReason", required = false)
    @XmlAttribute(name = "HostDeclineReason")
    private String hostDeclineReason;

    @Attribute(name = "TerminalDeclineReason", required = false)
    @XmlAttribute(name = "TerminalDeclineReason")
    private String terminalDeclineReason;
}
