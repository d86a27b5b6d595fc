/*
 * Maps an E-ReceiptUrl element: the URL as text content and a Status attribute, both raw strings
 * that are neither parsed nor checked here. The class name differs from the element name, which
 * comes from @Root.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

/** E-ReceiptUrl of a printer Output: &lt;E-ReceiptUrl Status=".."&gt;url&lt;/E-ReceiptUrl&gt;. */
@Root(name = "E-ReceiptUrl")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
public class EReceipt {

    @Attribute(name = "Status", required = false)
    @XmlAttribute(name = "Status")
    private String status;

    @Text(required = false)
    @XmlValue
    private String url;
}
