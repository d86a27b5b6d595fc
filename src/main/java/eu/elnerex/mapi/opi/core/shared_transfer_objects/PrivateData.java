/*
 * A data object for an optional private-data block inside XML messages, mapped for both JAXB and
 * Simple XML, with every element marked optional. Instances come from the no-argument constructor,
 * the all-arguments constructor or the nested builder. The builder's build() passes its collected
 * values to the all-arguments constructor. Two builder helpers append e-receipt additional-text
 * entries to one shared list, built either from an Eichrecht record or from text requests.
 * sendTimedOutForUncertainResult starts as true unless a caller sets it.
 */
package eu.elnerex.mapi.opi.core.shared_transfer_objects;

import eu.elnerex.mapi.core.api.request.TokenItem;
import eu.elnerex.mapi.core.api.response.result.DeviceTarget;
import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import eu.elnerex.mapi.opi.core.preAuthorisation.PreAuthReference;
import eu.elnerex.mapi.opi.nl.transfer_objects.AdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.AdditionalTextType;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptAdditionalText;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceiptDeviceTarget;
import eu.elnerex.mapi.opi.nl.transfer_objects.LocalNetworkData;
import eu.elnerex.mapi.opi.nl.transfer_objects.MinimumDeliveryAmount;
import eu.elnerex.mapi.opi.nl.transfer_objects.Tunnel;
import eu.elnerex.mapi.opi.nl.transfer_objects.Window;
import eu.elnerex.mapi.opi.nl.transfer_objects.WindowResponse;
import eu.elnerex.mapi.opi.nl.util.MinimumDeliveryAmountConverter;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import org.apache.commons.lang3.ObjectUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.convert.Convert;

import lombok.Getter;
import lombok.experimental.Accessors;
import lombok.experimental.FieldDefaults;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import static lombok.AccessLevel.PRIVATE;

/**
 * Lombok generates fluent getters named after the fields, such as preAuthReference() with no get
 * prefix, and makes every field private; there are no setters, so values come in only through a
 * constructor or the builder.
 */
@Getter
@Accessors(fluent = true)
@FieldDefaults(level = PRIVATE)
public class PrivateData {

    /**
     * Unlike the other fields, this one has only a Simple XML mapping and no JAXB annotation.
     * Being a Boolean, it can still end up null if null is passed to the constructor or to the
     * builder setter.
     */
    @Element(name = "SendTimedOutForUncertainResult", required = false)
    Boolean sendTimedOutForUncertainResult;

    /**
     * Carried as an attribute on the PrivateData element itself, not as a child element.
     */
    @XmlAttribute(name = "type")
    @Attribute(name = "type", required = false)
    String type;

    @XmlElement(name = "TokenItem")
    @Element(name = "TokenItem", required = false)
    TokenItem tokenItem;

    @XmlElement(name = "Silent")
    @Element(name = "Silent", required = false)
    String silent;

    @XmlElement(name = "MinimumDeliveryAmount")
    @Element(name = "MinimumDeliveryAmount", required = false)
    @Convert(MinimumDeliveryAmountConverter.class)
    MinimumDeliveryAmount minimumDeliveryAmount;

    @XmlElement(name = "PreAuthReference")
    @Element(name = "PreAuthReference", required = false)
    PreAuthReference preAuthReference;

    @XmlElement(name = "Environment")
    @Element(name = "Environment", required = false)
    String environment;

    /**
     * Inline means each entry is written as a repeated AdditionalText element directly under
     * PrivateData, with no wrapping list element. This is the list that the builder's
     * germanEichreicht and eReceiptAdditionalText helpers append to.
     */
    @XmlElement(name = "AdditionalText")
    @ElementList(entry = "AdditionalText", inline = true, required = false)
    List<EReceiptAdditionalText> additionalText;

    /**
     * Same inline layout as additionalText: one Window element per list item, with no wrapper.
     */
    @XmlElement(name = "Window")
    @ElementList(entry = "Window", inline = true, required = false)
    List<Window> window;

    @XmlElement(name = "Tunnel")
    @Element(name = "Tunnel", required = false)
    Tunnel tunnel;

    @XmlElement(name = "WindowResponse")
    @Element(name = "WindowResponse", required = false)
    WindowResponse windowResponse;

    @XmlElement(name = "ReasonCode")
    @Element(name = "ReasonCode", required = false)
    String reasonCode;
    
    @XmlElement(name = "CardToken")
    @Element(name = "CardToken", required = false)
    String cardToken;
    
    @XmlElement(name = "CardTokenChecksum")
    @Element(name = "CardTokenChecksum", required = false)
    String cardTokenChecksum;
    
    @XmlElement(name = "MerchantEmailAddress")
    @Element(name = "MerchantEmailAddress", required = false)
    String merchantEmailAddress;
    
    @XmlElement(name = "CustomerEmailAddress")
    @Element(name = "CustomerEmailAddress", required = false)
    String customerEmailAddress;
    
    @XmlElement(name = "TerminalID")
    @Element(name = "TerminalID", required = false)
    String terminalID;
    
    @XmlElement(name = "DisplayOrientation")
    @Element(name = "DisplayOrientation", required = false)
    String displayOrientation;
    
    @XmlElement(name = "LocalNetworkData")
    @Element(name = "LocalNetworkData", required = false)
    LocalNetworkData localNetworkData;

    /**
     * The builder's constructor is package-private, so code outside this package gets a builder
     * only through this method.
     */
    public static PrivateDataBuilder builder() {
        return new PrivateDataBuilder();
    }

    /**
     * Parameter order differs from field order, with sendTimedOutForUncertainResult last. The
     * lists are stored as the same references the caller passed, not copied. No default is applied
     * here, so a null flag stays null.
     */
    public PrivateData(String type,
                       TokenItem tokenItem,
                       String silent,
                       MinimumDeliveryAmount minimumDeliveryAmount,
                       PreAuthReference preAuthReference,
                       String environment,
                       List<EReceiptAdditionalText> additionalText,
                       List<Window> window,
                       Tunnel tunnel,
                       WindowResponse windowResponse,
                       String reasonCode,
                       String cardToken,
                       String cardTokenChecksum,
                       String merchantEmailAddress,
                       String customerEmailAddress,
                       String terminalID,
                       String displayOrientation,
                       LocalNetworkData localNetworkData,
                       Boolean sendTimedOutForUncertainResult) {
        this.type = type;
        this.tokenItem = tokenItem;
        this.silent = silent;
        this.minimumDeliveryAmount = minimumDeliveryAmount;
        this.preAuthReference = preAuthReference;
        this.environment = environment;
        this.additionalText = additionalText;
        this.window = window;
        this.tunnel = tunnel;
        this.windowResponse = windowResponse;
        this.reasonCode = reasonCode;
        this.cardToken = cardToken;
        this.cardTokenChecksum = cardTokenChecksum;
        this.merchantEmailAddress = merchantEmailAddress;
        this.customerEmailAddress = customerEmailAddress;
        this.terminalID = terminalID;
        this.displayOrientation = displayOrientation;
        this.localNetworkData = localNetworkData;
        this.sendTimedOutForUncertainResult = sendTimedOutForUncertainResult;
    }

    /**
     * Every field except the flag is left null, and the flag gets the shared default of true.
     */
    public PrivateData() {
        sendTimedOutForUncertainResult = defaultSendTimedOutForUncertainResult();
    }

    /**
     * The single source of the default, shared by the no-argument constructor and by build() when
     * the flag was never set.
     */
    private static Boolean defaultSendTimedOutForUncertainResult() {
        return true;
    }

    /**
     * For a non-collection type like PreAuthReference, ObjectUtils.isEmpty is true only for null,
     * so this is a null check. For example, a reference with version "2" and authReference "X"
     * yields an Optional of a request carrying "2" and "X". Both values are read through the
     * fluent getters, not the fields directly.
     */
    public Optional<PreAuthReferenceRequest> preAuthReferenceRequest() {
        if (ObjectUtils.isEmpty(preAuthReference)) return Optional.empty();
        return Optional.of(new PreAuthReferenceRequest(preAuthReference().version(), preAuthReference().authReference()));
    }

    public static class PrivateDataBuilder {
        private List<EReceiptAdditionalText> additionalText;
        private String cardToken;
        private String cardTokenChecksum;
        private String customerEmailAddress;
        private String displayOrientation;
        private String environment;
        private LocalNetworkData localNetworkData;
        private String merchantEmailAddress;
        private MinimumDeliveryAmount minimumDeliveryAmount;
        private PreAuthReference preAuthReference;
        private String reasonCode;
        /**
         * Separates "never set" from "set to null". build() uses the default true only when this
         * is false, so calling sendTimedOutForUncertainResult(null) produces null, not true.
         */
        private boolean sendTimedOutForUncertainResultSet;
        private Boolean sendTimedOutForUncertainResultValue;
        private String silent;
        private String terminalID;
        private TokenItem tokenItem;
        private Tunnel tunnel;
        private String type;
        private List<Window> window;
        private WindowResponse windowResponse;

        PrivateDataBuilder() {
        }

        /**
         * Replaces the whole list. Calling this after a helper discards the entries the helper
         * appended. Calling it before a helper with a non-empty list makes the helper add into the
         * caller's own list, so that list must be mutable.
         */
        public PrivateDataBuilder additionalText(List<EReceiptAdditionalText> additionalText) {
            this.additionalText = additionalText;
            return this;
        }

        /**
         * The flag value is copied into a local so that applying the default leaves the builder's
         * own state untouched, and the builder can be reused.
         */
        public PrivateData build() {
            Boolean sendTimedOutForUncertainResultValue = this.sendTimedOutForUncertainResultValue;
            if (!sendTimedOutForUncertainResultSet) {
                sendTimedOutForUncertainResultValue = PrivateData.defaultSendTimedOutForUncertainResult();
            }
            // Arguments must follow the constructor's parameter order exactly. Many are Strings,
            // so a swap would still compile but put values in the wrong fields.
            return new PrivateData(type, tokenItem, silent, minimumDeliveryAmount, preAuthReference, environment, additionalText, window, tunnel, windowResponse, reasonCode, cardToken, cardTokenChecksum, merchantEmailAddress, customerEmailAddress, terminalID, displayOrientation, localNetworkData, sendTimedOutForUncertainResultValue);
        }

        public PrivateDataBuilder cardToken(String cardToken) {
            this.cardToken = cardToken;
            return this;
        }

        public PrivateDataBuilder cardTokenChecksum(String cardTokenChecksum) {
            this.cardTokenChecksum = cardTokenChecksum;
            return this;
        }

        public PrivateDataBuilder customerEmailAddress(String customerEmailAddress) {
            this.customerEmailAddress = customerEmailAddress;
            return this;
        }

        public PrivateDataBuilder displayOrientation(String displayOrientation) {
            this.displayOrientation = displayOrientation;
            return this;
        }

        public PrivateDataBuilder environment(String environment) {
            this.environment = environment;
            return this;
        }

        public PrivateDataBuilder localNetworkData(LocalNetworkData localNetworkData) {
            this.localNetworkData = localNetworkData;
            return this;
        }

        public PrivateDataBuilder merchantEmailAddress(String merchantEmailAddress) {
            this.merchantEmailAddress = merchantEmailAddress;
            return this;
        }

        public PrivateDataBuilder preAuthReference(PreAuthReference preAuthReference) {
            this.preAuthReference = preAuthReference;
            return this;
        }

        public PrivateDataBuilder reasonCode(String reasonCode) {
            this.reasonCode = reasonCode;
            return this;
        }

        /**
         * Records both the value and the fact that it was set, so build() keeps this value even
         * when it is null.
         */
        public PrivateDataBuilder sendTimedOutForUncertainResult(Boolean sendTimedOutForUncertainResult) {
            this.sendTimedOutForUncertainResultValue = sendTimedOutForUncertainResult;
            this.sendTimedOutForUncertainResultSet = true;
            return this;
        }

        public PrivateDataBuilder silent(String silent) {
            this.silent = silent;
            return this;
        }

        public PrivateDataBuilder terminalID(String terminalID) {
            this.terminalID = terminalID;
            return this;
        }

        /**
         * Lists the builder's collected values. The set flag is not printed, so a null value here
         * does not show whether build() will apply the default.
         */
        @Override
        public String toString() {
            return "PrivateData.PrivateDataBuilder(" +
                    "type=" + type +
                    ", tokenItem=" + tokenItem +
                    ", silent=" + silent +
                    ", minimumDeliveryAmount=" + minimumDeliveryAmount +
                    ", preAuthReference=" + preAuthReference +
                    ", environment=" + environment +
                    ", additionalText=" + additionalText +
                    ", window=" + window +
                    ", tunnel=" + tunnel +
                    ", windowResponse=" + windowResponse +
                    ", reasonCode=" + reasonCode +
                    ", cardToken=" + cardToken +
                    ", cardTokenChecksum=" + cardTokenChecksum +
                    ", merchantEmailAddress=" + merchantEmailAddress +
                    ", customerEmailAddress=" + customerEmailAddress +
                    ", terminalID=" + terminalID +
                    ", displayOrientation=" + displayOrientation +
                    ", localNetworkData=" + localNetworkData +
                    ", sendTimedOutForUncertainResult$value=" + sendTimedOutForUncertainResultValue +
                    ")";
        }

        public PrivateDataBuilder tokenItem(TokenItem tokenItem) {
            this.tokenItem = tokenItem;
            return this;
        }

        public PrivateDataBuilder tunnel(Tunnel tunnel) {
            this.tunnel = tunnel;
            return this;
        }

        public PrivateDataBuilder type(String type) {
            this.type = type;
            return this;
        }

        public PrivateDataBuilder window(List<Window> window) {
            this.window = window;
            return this;
        }

        public PrivateDataBuilder windowResponse(WindowResponse windowResponse) {
            this.windowResponse = windowResponse;
            return this;
        }

        /**
         * The only way to set this field on the builder; it builds the MinimumDeliveryAmount from
         * the currency and amount given.
         */
        public PrivateDataBuilder minimumDeliveryAmount(String currency, BigDecimal amount) {
            this.minimumDeliveryAmount = new MinimumDeliveryAmount(currency, amount);
            return this;
        }

        /**
         * Ensures the list exists even when the argument is null, so build() then yields an empty
         * list rather than null. A non-null record appends one OCMF entry for the e-receipt
         * server, holding the public key followed by the signed meter value, each labelled with
         * its type's description. Repeated calls append further entries.
         */
        public PrivateDataBuilder germanEichreicht(final GermanEichrecht germanEichrecht) {
            initialiseAdditionalText();
            if (ObjectUtils.isNotEmpty(germanEichrecht)) {
                // This local list shadows the field, which is why the next statement goes through
                // this.additionalText to reach the builder's list.
                List<AdditionalText> additionalText = new ArrayList<>();
                additionalText.add(new AdditionalText(germanEichrecht.publicKey(), AdditionalTextType.PUBLIC_KEY.description()));
                additionalText.add(new AdditionalText(germanEichrecht.signedMeterValue(), AdditionalTextType.SIGNED_METER_VALUE.description()));
                this.additionalText.add(EReceiptAdditionalText
                        .builder()
                        .text(additionalText)
                        .type("OCMF")
                        .deviceTarget(new EReceiptDeviceTarget(DeviceTarget.E_RECEIPT_SERVER, "1"))
                        .processingStep("GermanEichrecht")
                        .build());
            }

            return this;
        }

        /**
         * Each request becomes one Information entry appended in input order. Each of its strings
         * becomes an AdditionalText with no type label, and the processing step comes from the
         * placement's value. For example, requests [["a","b"], ["c"]] append two entries holding
         * two texts and one text. A null or empty argument appends nothing but still leaves an
         * empty list.
         */
        public PrivateDataBuilder eReceiptAdditionalText(final List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequests) {
            initialiseAdditionalText();
            if (ObjectUtils.isNotEmpty(eReceiptAdditionalTextRequests)) {
                additionalText.addAll(
                        eReceiptAdditionalTextRequests.stream().map(eReceiptAdditionalTextRequest -> EReceiptAdditionalText
                                .builder()
                                .text(eReceiptAdditionalTextRequest.text().stream()
                                        .map(text -> new AdditionalText(text, null))
                                        .collect(Collectors.toList()))
                                .type("Information")
                                .deviceTarget(new EReceiptDeviceTarget(DeviceTarget.E_RECEIPT_SERVER, "1"))
                                .processingStep(eReceiptAdditionalTextRequest.eReceiptTextPlacement().value).build()
                        ).collect(Collectors.toList()));
            }
            return this;
        }

        /**
         * The check is true for null and for an empty list. An empty list set earlier through
         * additionalText(...) is therefore swapped for a new one, and the caller's list is not
         * touched.
         */
        private void initialiseAdditionalText() {
            if (ObjectUtils.isEmpty(additionalText)) {
                additionalText = new ArrayList<>();
            }
        }
    }
}
