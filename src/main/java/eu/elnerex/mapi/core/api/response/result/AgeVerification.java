package eu.elnerex.mapi.core.api.response.result;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Outcome of an age check: the age asked for (text) and whether the card holder passed.
 */
@Root(name = "AgeVerification", strict = false)
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString
public class AgeVerification {

    @Text(required = false)
    private String value;

    @Attribute(name = "Result", required = false)
    private String result;
}
