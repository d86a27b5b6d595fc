/*
 * Child of PrivateData that carries merchant reference data with a payment. It can be created with
 * the builder or all-args constructor, and Simple XML reads it through the no-args constructor.
 * Both children are optional and are omitted when null.
 */
package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Merchant reference data forwarded with a payment.
 */
@Root(name = "MerchandiseDataContainer")
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class MerchandiseDataContainer {

    /**
     * The data itself, as plain element text.
     */
    @Element(name = "MerchandiseData", required = false)
    private String merchandiseData;

    /**
     * A tag that goes with the data, also optional.
     */
    @Element(name = "MerchandiseTag", required = false)
    private String merchandiseTag;
}
