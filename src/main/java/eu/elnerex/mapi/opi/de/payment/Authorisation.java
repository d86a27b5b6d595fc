/*
 * Holds one tender's acquirer reply as optional string attributes filled by Simple XML. Lombok
 * generates fluent getters named after the fields, for example tenderAuthorisationCardPan(). The
 * class has no setters and no constructor with arguments, so values arrive only through
 * deserialisation.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * What the acquirer returned for a tender.
 */
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString(exclude = "tenderAuthorisationCardPan")
public class Authorisation {

    /**
     * This field is excluded from toString, so logging an Authorisation never prints the card
     * number.
     */
    @Attribute(name = "CardPAN", required = false)
    private String tenderAuthorisationCardPan;

    @Attribute(name = "ReceiptNumber", required = false)
    private String receiptNumber;

    @Attribute(name = "AcquirerID", required = false)
    private String acquirerId;

    /**
     * The timestamp is kept as the raw attribute string; no date parsing happens.
     */
    @Attribute(name = "TimeStamp", required = false)
    private String timestamp;

    @Attribute(name = "ActionCode", required = false)
    private String actionCode;

    @Attribute(name = "ReturnCode", required = false)
    private String returnCode;

    @Attribute(name = "MerchantID", required = false)
    private String merchantId;

    @Attribute(name = "AuthorisationType", required = false)
    private String authorisationType;

    @Attribute(name = "ApprovalCode", required = false)
    private String approvalCode;
}
