/*
 * Describes a transaction made outside this request chain, as two optional attributes of the
 * ExternalTransaction element. It has no builder, so code creates it with the constructor in field
 * order (approval code, then original request type), while Simple XML uses the no-args one.
 */
package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Identifies a transaction made outside this request chain that a reversal refers to.
 */
@Root(name = "ExternalTransaction")
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ExternalTransaction {

    /**
     * The approval code of the earlier transaction. It is omitted when null.
     */
    @Attribute(name = "ApprovalCode", required = false)
    private String approvalCode;

    /**
     * The request type of the earlier transaction, kept as free text.
     */
    @Attribute(name = "OriginalRequestType", required = false)
    private String originalRequestType;
}
