/*
 * Read-only view of one PrivateData entry from a terminal answer. Simple XML fills the fields
 * through the no-args constructor, and there are only getters, so application code cannot change a
 * parsed entry. With strict=false, elements not listed here are ignored. A given entry usually
 * fills only one or a few fields, and the rest stay null.
 */
package eu.elnerex.mapi.core.api.response.result.privateData;

import eu.elnerex.mapi.core.api.response.result.AgeVerification;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * One &lt;PrivateData&gt; entry of an OPI-DE CardServiceResponse (read only). KeyValue entries carry
 * "key=value" texts such as "answer-code=0".
 */
@Root(name = "PrivateData", strict = false)
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString
public class PrivateDataResponse {

    /**
     * Each receipt is a wrapped list of TextLine elements, one string per printed line in order.
     */
    @ElementList(name = "CustomerReceipt", entry = "TextLine", required = false)
    private List<String> customerReceipt;

    @ElementList(name = "MerchantReceipt", entry = "TextLine", required = false)
    private List<String> merchantReceipt;

    @Element(name = "QRCode", required = false)
    private String qrCode;

    /**
     * The expiry date is kept as raw text, without parsing.
     */
    @Element(name = "DigitalReceiptURLExpirationDate", required = false)
    private String digitalReceiptUrlExpirationDate;

    @Element(name = "HashData", required = false)
    private String hashData;

    @Element(name = "CardUID", required = false)
    private String cardUID;

    @Element(name = "CardHolderAuthentication", required = false)
    private String cardHolderAuthentication;

    @Element(name = "EMVCustomerReceiptData", required = false)
    private String emvCustomerReceiptData;

    /**
     * Stores the whole text without splitting it. For "answer-code=0", the caller splits at "=" to
     * get the key answer-code and the value 0.
     */
    @Element(name = "KeyValue", required = false)
    private String keyValue;

    /**
     * Uses the response-side AgeVerification type, not the request-side one that
     * DefaultPrivateData sends.
     */
    @Element(name = "AgeVerification", required = false)
    private AgeVerification ageVerification;
}
