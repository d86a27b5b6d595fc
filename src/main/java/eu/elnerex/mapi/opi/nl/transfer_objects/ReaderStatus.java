/*
 * Carries one reader's status as a Reader attribute plus text content, for both Simple XML and
 * JAXB, with hand-written bean-style getters rather than the fluent accessors of the neighbouring
 * classes.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.NoArgsConstructor;

/**
 * Status of one card reader in an OverallStatus: &lt;ReaderStatus Reader="ICC"&gt;Available&lt;/ReaderStatus&gt;.
 */
@Root(name = "ReaderStatus")
@NoArgsConstructor
public class ReaderStatus {

    /**
     * Reader kind from the Reader attribute, such as ICC; null when the attribute is absent.
     */
    @Attribute(name = "Reader", required = false)
    @XmlAttribute(name = "Reader")
    private String reader;

    @Text(required = false)
    @XmlValue
    private String value;

    /**
     * For building a status in code; the XML readers use the no-argument constructor and fill the
     * fields directly.
     */
    public ReaderStatus(String reader, String value) {
        this.reader = reader;
        this.value = value;
    }

    public String getReader() {
        return reader;
    }

    public String getValue() {
        return value;
    }
}
