/*
 * Flexo block mapped for both Simple XML and JAXB, since its parameter list carries annotations of
 * each.
 */
package eu.elnerex.mapi.core.api.request;

import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Flexo block: free parameters exchanged with the terminal's Flexo application.
 */
@Root(name = "Flexo")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class Flexo {

    /**
     * inline = true writes each Param directly under Flexo with no wrapping list element; required
     * = false lets a Flexo without parameters read without error.
     */
    @ElementList(entry = "Param", inline = true, required = false)
    @XmlElement(name = "Param")
    private List<Param> param;
}
