/*
 * Simple XML maps this class to one AdditionalText element, using the no-args constructor when
 * parsing. The builder and all-args constructor are for creating it in code.
 */
package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Extra receipt text: &lt;AdditionalText DeviceTarget="..."&gt;lines&lt;/AdditionalText&gt;.
 */
@Root(name = "AdditionalText")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class AdditionalReceiptText {

    /**
     * The element body becomes this string. It is optional, so an element with no text still
     * parses.
     */
    @Text(required = false)
    private String text;

    /**
     * Names the device the text is meant for. It is optional and omitted from the output when
     * null.
     */
    @Attribute(name = "DeviceTarget", required = false)
    private String deviceTarget;
}
