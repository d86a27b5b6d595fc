/*
 * Simple XML maps the element's text onto innerContent, and Lombok adds a fluent getter, a builder
 * and both constructors.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.privateData.PrivateData;

import org.simpleframework.xml.Text;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * &lt;PrivateData&gt; whose content is plain text, e.g. "type=Startup".
 */
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class PrivateDataInnerString implements PrivateData {

    /**
     * Holds the whole text body, so a value like type=Startup stays one unparsed string.
     */
    @Text(required = false)
    private String innerContent;
}
