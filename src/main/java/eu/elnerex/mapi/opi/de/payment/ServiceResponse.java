/*
 * Turns a terminal's XML service response into the core PaymentResultConvertible view. The Simple
 * XML annotations fill flat attributes, nested Reconciliation, Terminal, Authorisation and
 * OverallStatus elements, and a list of PrivateData entries. The accessors then either return an
 * attribute as is, bundle attributes into an ElmeVersionInfo, or convert the nested elements into
 * core result types. Most other values are found by scanning the PrivateData entries in document
 * order and taking the first entry that carries the value, so a later entry with the same field is
 * ignored. Absent data yields an empty list, null, FALSE or an UNKNOWN constant, depending on the
 * accessor.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.result.ConfigData;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.api.response.result.ReconciliationCardCircuitTotal;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TerminalState;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.OriginalHeader;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallStatus;
import eu.elnerex.mapi.opi.nl.transfer_objects.ReaderStatus;

import jakarta.xml.bind.annotation.XmlElement;
import org.apache.commons.lang3.ObjectUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.stream.Collectors;

public class ServiceResponse
        extends Response
        implements PaymentResultConvertible {

    @Attribute(name = "TerminalLocks", required = false)
    private Integer terminalLocks;

    @Attribute(name = "Version", required = false)
    private String version;

    @Attribute(name = "SerialNumber", required = false)
    private String serialNumber;

    @Attribute(name = "PCIVersion", required = false)
    private Integer pCIVersion;

    @Attribute(name = "SkState", required = false)
    private String skState;

    @Attribute(name = "ProductTableVersion", required = false)
    private String productTableVersion;

    @Attribute(name = "ElmeErrorCode", required = false)
    private String elmeErrorCode;

    @Attribute(name = "TerminalSecurityState", required = false)
    private String terminalSecurityState;

    @Attribute(name = "UnauthorizedOfflineTransactionCount", required = false)
    private Integer unauthorizedOfflineTransactionCount;

    @Attribute(name = "RamSize", required = false)
    private Integer ramSize;

    @Attribute(name = "ElmeErrorText", required = false)
    private String elmeErrorText;

    @Attribute(name = "KeyVersionNumber", required = false)
    private Integer keyVersionNumber;

    @Attribute(name = "TerminalState", required = false)
    private String terminalState;

    /**
     * A primitive, so an absent attribute reads as false and cannot be told apart from an explicit
     * false in the ElmeVersionInfo built below.
     */
    @Attribute(name = "UnauthorizedOfflineTransactions", required = false)
    private boolean unauthorizedOfflineTransactions;

    @Attribute(name = "CardReadingState", required = false)
    private String cardReadingState;

    @Attribute(name = "KeyGenerationNumber", required = false)
    private Integer keyGenerationNumber;

    /**
     * Primitive like unauthorizedOfflineTransactions, so absence also reads as false.
     */
    @Attribute(name = "HasMonetaryTransactions", required = false)
    private boolean hasMonetaryTransactions;

    @Attribute(name = "HostVersion", required = false)
    private String hostVersion;

    @Attribute(name = "TraceNumber", required = false)
    private Integer traceNumber;

    /**
     * The initial empty list lets the PrivateData scans below loop without a null check when the
     * response carries no such entries.
     */
    @ElementList(entry = "PrivateData", inline = true, required = false, type = DefaultPrivateData.class)
    private List<DefaultPrivateData> privateData = new ArrayList<>();

    /**
     * Carries both a JAXB and a Simple XML annotation, and only the Simple one marks the element
     * as optional.
     */
    @XmlElement(name = "OverallStatus")
    @Element(name = "OverallStatus", required = false)
    private OverallStatus overallStatus;

    @Element(name = "Reconciliation", required = false)
    private Reconciliation reconciliation;

    @Element(name = "Terminal", required = false)
    private Terminal terminal;

    @Element(name = "Authorisation", required = false)
    private Authorisation authorisation;

    @Override
    public OriginalHeader originalHeader() {
        return this.originalHeader;
    }

    @Override
    public TerminalState terminalState() {
        // The raw attribute string is kept and mapped to the TerminalState enum on each call.
        return TerminalState.findByValue(this.terminalState);
    }

    @Override
    public String cardReadingState() {
        return this.cardReadingState;
    }

    @Override
    public String elmeErrorText() {
        return this.elmeErrorText;
    }

    @Override
    public String elmeErrorCode() {
        return this.elmeErrorCode;
    }

    /**
     * Returns the same ELME field as elmeErrorCode, so the generic and ELME error accessors always
     * agree; errorText below does the same for the text.
     */
    @Override
    public String errorCode() {
        return this.elmeErrorCode;
    }

    @Override
    public String errorText() {
        return this.elmeErrorText;
    }

    /**
     * Takes the first entry whose list is non-null, so an empty list in an earlier entry still
     * wins over a filled one later.
     */
    @Override
    public List<String> oamServerApplications() {
        for (DefaultPrivateData entry : this.privateData) {
            if (entry.oamServerApplications() != null) {
                return entry.oamServerApplications();
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<DefaultPrivateData> privateDataResponse() {
        return this.privateData;
    }

    /**
     * Only the first entry that has a card circuit collection is used. Each raw circuit in it is
     * converted with CardCircuit.from and wrapped in its own CardCircuits, so three circuits give
     * a list of three wrappers.
     */
    @Override
    public List<CardCircuits> cardCircuits() {
        for (DefaultPrivateData entry : this.privateData) {
            if (entry.cardCircuitCollection() != null) {
                return entry.cardCircuitCollection().cardCircuits.stream()
                        .map(cardCircuit -> CardCircuits.builder().cardCircuit(CardCircuit.from(cardCircuit)).build())
                        .collect(Collectors.toList());
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<RequestType> requestTypes() {
        for (DefaultPrivateData entry : this.privateData) {
            if (entry.requestTypes() != null) {
                return entry.requestTypes().requestTypes;
            }
        }
        return Collections.emptyList();
    }

    @Override
    public Boolean cashbackPossible() {
        for (DefaultPrivateData entry : this.privateData) {
            // For a Boolean, isNotEmpty is a non-null check. The first explicit TRUE or FALSE is
            // returned, and FALSE is the default when no entry has one.
            if (ObjectUtils.isNotEmpty(entry.cashbackPossible())) {
                return entry.cashbackPossible();
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public String terminalId() {
        // Null when the response has no Terminal element.
        if (ObjectUtils.isNotEmpty(this.terminal)) {
            return this.terminal.terminalID();
        }
        return null;
    }

    @Override
    public ConfigData configData() {
        for (DefaultPrivateData entry : this.privateData) {
            // Selects the entry by its type rather than by whether it has config data, so a
            // matching entry without config data still returns null.
            if (entry.type() != null && entry.type().equals("GetConfigData")) {
                return entry.configData();
            }
        }
        return null;
    }

    /**
     * Returns null without a Reconciliation element, and a response with an empty total list when
     * the element has no TotalAmount entries.
     */
    @Override
    public ReconciliationResponse reconciliation() {
        ReconciliationResponse reconciliationResponse = null;
        List<ReconciliationCardCircuitTotal> cardCircuitTotals = new ArrayList<>();

        if (this.reconciliation != null) {
            for (TotalAmount totalAmount : this.reconciliation.totalAmount()) {
                // The currency must be an ISO 4217 code such as "EUR", otherwise
                // Currency.getInstance throws and the whole call fails. The amount is passed to
                // Money unchanged.
                Money money = new Money(totalAmount.amount(), Currency.getInstance(totalAmount.currency()));
                // A TotalAmount with currency "EUR" and numberPayments 3 becomes one total holding
                // Money in euros, its circuit, its payment type and a count of 3. numberPayments
                // must be non-null for intValue.
                cardCircuitTotals.add(new ReconciliationCardCircuitTotal(money, totalAmount.cardCircuit(), totalAmount.paymentType(), totalAmount.numberPayments().intValue()));
            }

            reconciliationResponse = new ReconciliationResponse(cardCircuitTotals);
        }

        return reconciliationResponse;
    }

    @Override
    public PasswordLevel passwordLevel() {
        for (DefaultPrivateData entry : this.privateData) {
            if (entry.passwordLevel() != null) {
                // The first entry with a password level is mapped through findByValue; UNKNOWN is
                // returned only when no entry has one.
                return PasswordLevel.findByValue(entry.passwordLevel());
            }
        }
        return PasswordLevel.UNKNOWN;
    }

    @Override
    public PasswordCheck passwordCheck() {
        for (DefaultPrivateData entry : this.privateData) {
            if (entry.passwordCheck() != null) {
                return PasswordCheck.findByValue(entry.passwordCheck());
            }
        }
        return PasswordCheck.UNKNOWN;
    }

    @Override
    public ElmeVersionInfo elmeVersionInfo() {
        // requestType is inherited from Response. For any other request type this returns null
        // even when the version attributes are present.
        if (RequestType.ELME_VERSION_INFO.equals(this.requestType)) {
            return ElmeVersionInfo.builder()
                    .hasMonetaryTransactions(this.hasMonetaryTransactions)
                    .hostVersion(this.hostVersion)
                    .keyGenerationNumber(this.keyGenerationNumber)
                    .keyVersionNumber(this.keyVersionNumber)
                    .pCIVersion(this.pCIVersion)
                    .productTableVersion(this.productTableVersion)
                    .ramSize(this.ramSize)
                    .serialNumber(this.serialNumber)
                    .skState(this.skState)
                    .terminalLocks(this.terminalLocks)
                    .terminalSecurityState(this.terminalSecurityState)
                    .traceNumber(this.traceNumber)
                    .unauthorizedOfflineTransactions(this.unauthorizedOfflineTransactions)
                    .unauthorizedOfflineTransactionCount(this.unauthorizedOfflineTransactionCount)
                    .version(this.version)
                    .build();
        }
        return null;
    }

    @Override
    public String serialNumber() {
        return this.serialNumber;
    }

    @Override
    public Boolean merchantReferenceNumber() {
        for (DefaultPrivateData entry : this.privateData) {
            // Unlike cashbackPossible, the default is null rather than FALSE, so callers can tell
            // that no entry mentioned it.
            if (ObjectUtils.isNotEmpty(entry.merchantReferenceNumber())) {
                return entry.merchantReferenceNumber();
            }
        }
        return null;
    }

    @Override
    public Boolean regularCustomer() {
        // Stream form of the same first-non-null scan, also defaulting to null.
        return this.privateData.stream()
                .filter(entry -> entry.regularCustomer() != null)
                .findFirst()
                .map(DefaultPrivateData::regularCustomer)
                .orElse(null);
    }

    @Override
    public String timestamp() {
        // Null when the response has no Authorisation element.
        if (ObjectUtils.isNotEmpty(this.authorisation)) {
            return this.authorisation.timestamp();
        }
        return null;
    }

    public List<String> customerReceipt() {
        for (DefaultPrivateData entry : this.privateData) {
            // isNotEmpty skips both null and empty lists, so an empty receipt in an earlier entry
            // does not hide a filled one later. Returns null rather than an empty list when none
            // is found.
            if (ObjectUtils.isNotEmpty(entry.customerReceipt())) {
                return entry.customerReceipt();
            }
        }
        return null;
    }

    @Override
    public List<String> accounts() {
        for (DefaultPrivateData entry : this.privateData) {
            // Unlike the receipt scans, only null is skipped here, so an empty accounts list in an
            // earlier entry is returned.
            if (entry.accounts() != null) {
                return entry.accounts();
            }
        }
        return Collections.emptyList();
    }

    public List<String> merchantReceipt() {
        for (DefaultPrivateData entry : this.privateData) {
            if (ObjectUtils.isNotEmpty(entry.merchantReceipt())) {
                return entry.merchantReceipt();
            }
        }
        return null;
    }

    @Override
    public TerminalConfiguration terminalConfiguration() {
        // Without an OverallStatus element no configuration is built at all.
        if (this.overallStatus == null) {
            return null;
        }

        TerminalConfiguration.TerminalConfigurationBuilder terminalConfigurationBuilder = TerminalConfiguration.builder();

        // Hardware and serial number are only set when an Identification element is present.
        if (this.overallStatus.identification() != null) {
            terminalConfigurationBuilder.hardware(this.overallStatus.identification().hardware())
                    .serialNumber(this.overallStatus.identification().serialNumber());
        }

        if (ObjectUtils.isNotEmpty(this.overallStatus.readerStatusList())) {
            for (ReaderStatus readerStatus : this.overallStatus.readerStatusList()) {
                // Reader names are matched case-insensitively, so "ICC", "MagStripe" and "CTLS"
                // are accepted. Other names are ignored, and a repeated reader overwrites the
                // earlier status.
                switch (readerStatus.getReader().toLowerCase()) {
                    case "icc":
                        terminalConfigurationBuilder.iccReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(readerStatus.getValue()));
                        break;
                    case "magstripe":
                        terminalConfigurationBuilder.magstripeReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(readerStatus.getValue()));
                        break;
                    case "ctls":
                        terminalConfigurationBuilder.ctlsReaderStatus(eu.elnerex.mapi.core.api.response.result.ReaderStatus.findByValue(readerStatus.getValue()));
                        break;
                }
            }
        }

        return terminalConfigurationBuilder.configurationName(this.overallStatus.configurationName())
                .configurationVersion(this.overallStatus.configurationVersion())
                .terminalState(this.overallStatus.terminalState())
                .terminalAction(this.overallStatus.terminalAction())
                .localPrinterStatus(PrinterStatusType.findByValue(this.overallStatus.localPrinterStatus()).orElse(null))
                .build();
    }
}
