package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Card reading options: which interfaces to use and how to hash the card data. Unset options are
 * left out.
 */
@Root(name = "CardRead")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class CardRead {

    @Attribute(name = "Contactless", required = false)
    private Boolean contactless;

    @Attribute(name = "MagneticStripe", required = false)
    private Boolean magneticStripe;

    @Attribute(name = "Chip", required = false)
    private Boolean chip;

    @Attribute(name = "HashAlgorithm", required = false)
    private String hashAlgorithm;

    @Attribute(name = "CustomerSaltIndex", required = false)
    private String customerSaltIndex;
}
