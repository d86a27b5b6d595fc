/*
 * Serves both directions of one PrivateData element. Callers fill request entries with the builder
 * and the mutable externalTransaction setter, and Simple XML fills response entries through the
 * no-args constructor. With strict=false, unknown child elements are skipped when reading rather
 * than failing the parse. Wrapped lists and inline lists are mixed, so the element layout differs
 * from field to field.
 */
package eu.elnerex.mapi.core.api.response.result.privateData;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.NFCData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Structured OPI-DE &lt;PrivateData&gt;: the request-side entries are set through the builder, the
 * response-side entries are read from a terminal answer. Every entry is optional and left out of
 * the XML when null.
 */
@Root(name = "PrivateData", strict = false)
@Getter
@Accessors(fluent = true)
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class DefaultPrivateData implements PrivateData {

    /**
     * An attribute on PrivateData itself rather than a child element.
     */
    @Attribute(name = "type", required = false)
    private String type;

    @Element(name = "LastReceiptNumber", required = false)
    private String lastReceiptNumber;

    @Element(name = "AdditionalHostData", required = false)
    private String additionalHostData;

    @Element(name = "VoiceReferralAID", required = false)
    private String voiceReferralAID;

    @Element(name = "MerchantEmailAddress", required = false)
    private String merchantEmailAddress;

    @Element(name = "CustomerEmailAddress", required = false)
    private String customerEmailAddress;

    /**
     * Inline, so each AdditionalText sits directly under PrivateData with no wrapping element. Two
     * entries give two sibling AdditionalText elements.
     */
    @ElementList(entry = "AdditionalText", inline = true, required = false)
    private List<AdditionalReceiptText> additionalText;

    @Element(name = "PaymentCorrelationID", required = false)
    private String paymentCorrelationId;

    /**
     * Boolean wrappers such as this one are written only when set. Setting false produces an
     * explicit false element, which is not the same as leaving the field unset.
     */
    @Element(name = "PartialApprovalAllowed", required = false)
    private Boolean partialApprovalAllowed;

    @Element(name = "SendDigitalReceiptURL", required = false)
    private Boolean sendDigitalReceiptURL;

    @Element(name = "ReceiptMode", required = false)
    private String receiptMode;

    @Element(name = "AgeVerification", required = false)
    private AgeVerification ageVerification;

    @Element(name = "HashData", required = false)
    private String hashData;

    /**
     * Wrapped list: it is written as Accounts containing one Account element per string.
     */
    @ElementList(name = "Accounts", entry = "Account", required = false)
    private List<String> accounts;

    @Element(name = "PasswordLevel", required = false)
    private String passwordLevel;

    @Element(name = "PasswordCheck", required = false)
    private String passwordCheck;

    @Element(name = "MerchandiseDataContainer", required = false)
    private MerchandiseDataContainer merchandiseDataContainer;

    @Element(name = "CardRead", required = false)
    private CardRead cardRead;

    @Element(name = "NFCData", required = false)
    private NFCData nfcData;

    @Element(name = "CallTMS", required = false)
    private String callTMS;

    @Element(name = "FactorySettings", required = false)
    private String factorySettings;

    /**
     * BigDecimal keeps the decimal amount exact, where a double could introduce rounding.
     */
    @Element(name = "ReducedTaxAmount", required = false)
    private BigDecimal reducedTaxAmount;

    @Element(name = "PrepaidCard", required = false)
    private String prepaidCard;

    @Element(name = "SerialNumber", required = false)
    private String serialNumber;

    @Element(name = "ExternalTransaction", required = false)
    private ExternalTransaction externalTransaction;

    /**
     * Wrapped like Accounts: OAMServerApplications containing one Application element per entry.
     */
    @ElementList(name = "OAMServerApplications", entry = "Application", required = false)
    private List<String> oamServerApplications;

    @Element(name = "CardCircuitCollection", required = false)
    private CardCircuitCollection cardCircuitCollection;

    /**
     * The nested RequestTypes class parses the supported request types straight into RequestType
     * constants.
     */
    @Element(name = "RequestTypes", required = false)
    private RequestTypes requestTypes;

    @Element(name = "CashbackPossible", required = false)
    private Boolean cashbackPossible;

    @Element(name = "ConfigData", required = false)
    private ConfigData configData;

    /**
     * Only a Boolean flag is held here, not a reference value.
     */
    @Element(name = "MerchantReferenceNumber", required = false)
    private Boolean merchantReferenceNumber;

    @Element(name = "RegularCustomer", required = false)
    private Boolean regularCustomer;

    /**
     * Customer and merchant receipts are each wrapped, with one TextLine per printed line.
     */
    @ElementList(name = "CustomerReceipt", entry = "TextLine", required = false)
    private List<String> customerReceipt;

    @ElementList(name = "MerchantReceipt", entry = "TextLine", required = false)
    private List<String> merchantReceipt;

    /**
     * Sets the external transaction of an already built entry (reversal of a transaction made
     * elsewhere).
     */
    public DefaultPrivateData externalTransaction(ExternalTransaction externalTransaction) {
        // This is the only setter. It lets a built or parsed instance gain an external transaction
        // afterwards, for example for a reversal of a transaction made elsewhere.
        this.externalTransaction = externalTransaction;
        // Returns this, so the call can be chained after building.
        return this;
    }

    /**
     * The request types a terminal supports: &lt;RequestTypes&gt;&lt;RequestType&gt;CardPayment&lt;/RequestType&gt;...
     */
    @Root(name = "RequestTypes")
    public static class RequestTypes {

        /**
         * Inline entries under RequestTypes. The list starts empty, so an element with no children
         * leaves it empty rather than null.
         */
        @ElementList(entry = "RequestType", inline = true, required = false)
        public List<RequestType> requestTypes = new ArrayList<>();

        @Override
        public String toString() {
            // String.valueOf prints the list, for example [CardPayment], and prints "null" if the
            // field was set to null.
            return String.valueOf(requestTypes);
        }
    }
}
