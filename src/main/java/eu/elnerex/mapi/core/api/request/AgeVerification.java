package eu.elnerex.mapi.core.api.request;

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
 * Age check the terminal performs with the card: value() is the minimum age asked for.
 */
@Root(name = "AgeVerification")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class AgeVerification {

    @Text(required = false)
    private String value;

    @Attribute(name = "Mode", required = false)
    private String mode;
}
