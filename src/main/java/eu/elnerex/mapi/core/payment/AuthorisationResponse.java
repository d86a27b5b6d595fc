/*
 * Read-only model of a tender's Authorisation element. Each field carries both a Simple XML
 * @Attribute and a Jakarta @XmlAttribute with the same name, so either parser can fill it. Every
 * attribute is optional, so a missing one leaves the field null. That includes the Boolean flags,
 * where null means not stated, which is distinct from false.
 */
package eu.elnerex.mapi.core.payment;

import jakarta.xml.bind.annotation.XmlAttribute;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * The Authorisation element of a tender: what the acquirer granted and what the POS still has to
 * ask for (identification, signatures).
 */
@Root(name = "Authorisation", strict = false)
@Getter
@Accessors(fluent = true)
@NoArgsConstructor
@ToString
public class AuthorisationResponse {

    /**
     * Kept as the raw text from the terminal, with no date parsing.
     */
    @Attribute(name = "TimeStamp", required = false)
    @XmlAttribute(name = "TimeStamp")
    private String timestamp;

    @Attribute(name = "AcquirerBatch", required = false)
    @XmlAttribute(name = "AcquirerBatch")
    private String acquirerBatch;

    /**
     * The approval code granted by the acquirer. ExternalTransaction sends a value like this back
     * when reversing a transaction made elsewhere.
     */
    @Attribute(name = "ApprovalCode", required = false)
    @XmlAttribute(name = "ApprovalCode")
    private String approvalCode;

    @Attribute(name = "CardCircuit", required = false)
    @XmlAttribute(name = "CardCircuit")
    private String cardCircuit;

    /**
     * The card number as the terminal masked it.
     */
    @Attribute(name = "MaskedCardNumber", required = false)
    @XmlAttribute(name = "MaskedCardNumber")
    private String maskedCardNumber;

    @Attribute(name = "TrxReferenceNumber", required = false)
    @XmlAttribute(name = "TrxReferenceNumber")
    private String trxReferenceNumber;

    /**
     * Set when the POS still has to identify the customer before the payment is complete.
     */
    @Attribute(name = "RequestCustomerIdentification", required = false)
    @XmlAttribute(name = "RequestCustomerIdentification")
    private Boolean requestCustomerIdentification;

    /**
     * Set when a merchant signature is required.
     */
    @Attribute(name = "RequestMerchantSignature", required = false)
    @XmlAttribute(name = "RequestMerchantSignature")
    private Boolean requestMerchantSignature;

    /**
     * Set when a customer signature is required.
     */
    @Attribute(name = "RequestCustomerSignature", required = false)
    @XmlAttribute(name = "RequestCustomerSignature")
    private Boolean requestCustomerSignature;

    /**
     * Print flags for the receipt. Null means the terminal did not ask to suppress the VAT or
     * amount line.
     */
    @Attribute(name = "SuppressPrintVat", required = false)
    @XmlAttribute(name = "SuppressPrintVat")
    private Boolean suppressPrintVat;

    @Attribute(name = "SuppressPrintAmount", required = false)
    @XmlAttribute(name = "SuppressPrintAmount")
    private Boolean suppressPrintAmount;
}
