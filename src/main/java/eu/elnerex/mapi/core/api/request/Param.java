/*
 * A single name and value pair, mapped for both Simple XML and JAXB with the same element shape.
 */
package eu.elnerex.mapi.core.api.request;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlValue;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One Flexo parameter: &lt;Param Name="..."&gt;value&lt;/Param&gt;.
 */
@Root(name = "Param")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class Param {

    /**
     * Name is an optional attribute; a Param read without it has a null name.
     */
    @Attribute(name = "Name", required = false)
    @XmlAttribute(name = "Name")
    private String name;

    /**
     * Text and XmlValue both map this field to the element body.
     */
    @Text(required = false)
    @XmlValue
    private String value;
}
