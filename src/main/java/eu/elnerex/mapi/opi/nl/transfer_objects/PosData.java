/*
 * Holds the POS-side options of an OPI request and maps them onto one POSdata element, some as
 * attributes and some as child elements, for both Simple XML and JAXB. Options are stored as boxed
 * Boolean and String values, so an option never set stays null. Each boolean setter boxes its
 * argument, so calling it with false still writes the option as false. Apart from adjustment()
 * there are no getters. Before Simple XML writes the object it runs fillPosTimeStamp through
 * @Persist.
 */
package eu.elnerex.mapi.opi.nl.transfer_objects;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import lombok.NoArgsConstructor;

/**
 * OPI POSdata of a request. Setters are fluent and return this; unset values are left out of the
 * XML. The POS timestamp is filled in when it is written and was not set.
 */
@Root(name = "POSdata")
@NoArgsConstructor
public class PosData {

    @Attribute(name = "LanguageCode", required = false)
    @XmlAttribute(name = "LanguageCode")
    private String languageCode;

    /**
     * Boxed so that unset stays distinct from false; this is written only after
     * supportOfPartialApproval(...) has been called.
     */
    @Attribute(name = "SupportOfPartialApproval", required = false)
    @XmlAttribute(name = "SupportOfPartialApproval")
    private Boolean supportOfPartialApproval;

    @Element(name = "AcquirerDiscretionaryData", required = false)
    @XmlElement(name = "AcquirerDiscretionaryData")
    private String acquirerDiscretionaryData;

    @Attribute(name = "FullReport", required = false)
    @XmlAttribute(name = "FullReport")
    private Boolean fullReport;

    @Attribute(name = "RequestTransactionInformation", required = false)
    @XmlAttribute(name = "RequestTransactionInformation")
    private Boolean requestTransactionInformation;

    @Attribute(name = "RequestToken", required = false)
    @XmlAttribute(name = "RequestToken")
    private Boolean requestToken;

    @Attribute(name = "PrinterStatus", required = false)
    @XmlAttribute(name = "PrinterStatus")
    private String printerStatus;

    @Attribute(name = "IncludeFlexo", required = false)
    @XmlAttribute(name = "IncludeFlexo")
    private Boolean includeFlexo;

    @Attribute(name = "IncludeCardTunnel", required = false)
    @XmlAttribute(name = "IncludeCardTunnel")
    private Boolean includeCardTunnel;

    @Element(name = "ShiftNumber", required = false)
    @XmlElement(name = "ShiftNumber")
    private String shiftNumber;

    @Element(name = "ApprovalCode", required = false)
    @XmlElement(name = "ApprovalCode")
    private String approvalCode;

    @Attribute(name = "Adjustment", required = false)
    @XmlAttribute(name = "Adjustment")
    private Boolean adjustment;

    /**
     * Free text: neither the setter nor the hook checks its format, so a value supplied by a
     * caller is written exactly as given.
     */
    @Element(name = "POSTimeStamp", required = false)
    @XmlElement(name = "POSTimeStamp")
    private String posTimeStamp;

    @Element(name = "Token", required = false)
    @XmlElement(name = "Token")
    private String token;

    @Element(name = "MyCCVShopLocationID", required = false)
    @XmlElement(name = "MyCCVShopLocationID")
    private String myCCVShopLocationID;

    @Element(name = "MerchantReference", required = false)
    @XmlElement(name = "MerchantReference")
    private String merchantReference;

    @Element(name = "RelatedRequestType", required = false)
    @XmlElement(name = "RelatedRequestType")
    private String relatedRequestType;

    @Attribute(name = "RequestListOfOpenPreAuthorisations", required = false)
    @XmlAttribute(name = "RequestListOfOpenPreAuthorisations")
    private Boolean requestListOfOpenPreAuthorisations;


    public PosData languageCode(String languageCode) {
        this.languageCode = languageCode;
        return this;
    }

    /**
     * Takes a primitive, so null can't be passed; once this is called, the field can't return to
     * null through this API.
     */
    public PosData supportOfPartialApproval(boolean supportOfPartialApproval) {
        this.supportOfPartialApproval = supportOfPartialApproval;
        return this;
    }

    public PosData acquirerDiscretionaryData(String acquirerDiscretionaryData) {
        this.acquirerDiscretionaryData = acquirerDiscretionaryData;
        return this;
    }

    public PosData fullReport(boolean fullReport) {
        this.fullReport = fullReport;
        return this;
    }

    public PosData requestTransactionInformation(boolean requestTransactionInformation) {
        this.requestTransactionInformation = requestTransactionInformation;
        return this;
    }

    public PosData requestToken(boolean requestToken) {
        this.requestToken = requestToken;
        return this;
    }

    public PosData printerStatus(String printerStatus) {
        this.printerStatus = printerStatus;
        return this;
    }

    public PosData includeFlexo(boolean includeFlexo) {
        this.includeFlexo = includeFlexo;
        return this;
    }

    public PosData includeCardTunnel(boolean includeCardTunnel) {
        this.includeCardTunnel = includeCardTunnel;
        return this;
    }

    public PosData shiftNumber(String shiftNumber) {
        this.shiftNumber = shiftNumber;
        return this;
    }

    public PosData approvalCode(String approvalCode) {
        this.approvalCode = approvalCode;
        return this;
    }

    public PosData adjustment(boolean adjustment) {
        this.adjustment = adjustment;
        return this;
    }

    /**
     * Setting any non-null value here, even an empty string, stops fillPosTimeStamp from replacing
     * it, because the hook checks only for null.
     */
    public PosData posTimeStamp(String posTimeStamp) {
        this.posTimeStamp = posTimeStamp;
        return this;
    }

    public PosData token(String token) {
        this.token = token;
        return this;
    }

    public PosData myCCVShopLocationID(String myCCVShopLocationID) {
        this.myCCVShopLocationID = myCCVShopLocationID;
        return this;
    }

    public PosData merchantReference(String merchantReference) {
        this.merchantReference = merchantReference;
        return this;
    }

    public PosData relatedRequestType(String relatedRequestType) {
        this.relatedRequestType = relatedRequestType;
        return this;
    }

    public PosData requestListOfOpenPreAuthorisations(boolean requestListOfOpenPreAuthorisations) {
        this.requestListOfOpenPreAuthorisations = requestListOfOpenPreAuthorisations;
        return this;
    }

    /**
     * Treats an unset adjustment as false, so a null field and an explicit false look the same to
     * callers.
     */
    public boolean adjustment() {
        return Boolean.TRUE.equals(adjustment);
    }

    @org.simpleframework.xml.core.Persist
    private void fillPosTimeStamp() {
        // The field is assigned rather than computed per write, so the object keeps this timestamp
        // and later writes of the same instance reuse it instead of taking a new time.
        if (posTimeStamp == null) {
            // Nanos are cut, so the text has whole seconds and the local offset;
            // OffsetDateTime.toString drops seconds that are zero, so 10:15:00 at offset +01:00
            // prints as 10:15+01:00 after the date.
            posTimeStamp = java.time.OffsetDateTime.now().withNano(0).toString();
        }
    }
}
