/*
 * Holds the connection and transaction settings for one external payment terminal: network address
 * and ports, socket and terminal type, language, identifiers, receipt e-mail targets and a set of
 * request flags. Instances are made through the nested Builder. Its build() fills six settings
 * from the private default methods when their setters were never called, then passes every value
 * to the package-private constructor. Values are read through the fluent no-argument accessors
 * below, each returning its field unchanged. Lombok generates equals, hashCode and toString over
 * all fields, so two terminals are equal only when every setting, including the delegate and the
 * display-text list, is equal.
 */
package eu.elnerex.mapi.core.terminal;

import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.result.PrinterStatusType;
import eu.elnerex.mapi.core.payment.ReceiptMode;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;

import net.jcip.annotations.Immutable;

import java.util.List;

/**
 * <p>
 * The details of an external terminal.
 * <p/>
 */
@lombok.EqualsAndHashCode
@lombok.ToString
@Immutable
@lombok.Setter
@lombok.experimental.Accessors(fluent = true)
@lombok.experimental.FieldDefaults(level = lombok.AccessLevel.PRIVATE)
public class ExternalTerminal {

    /**
     * IP address of the terminal.
     */
    String ipAddress;

    /**
     * TCP port of the terminal
     */
    int port;

    /**
     * TCP port of the terminal in compatibility mode.
     */
    int compatibilityPort;

    /**
     * Mode is only stored and returned in this class; nothing here reads it to choose between port
     * and compatibilityPort, so both ports and the mode are passed on as given.
     */
    @Deprecated
    public enum Mode {
        COMPATIBLE,
        INCOMPATIBLE
    }

    /**
     * Mode to use when connecting to the terminal.
     */
    Mode mode;

    /**
     * The socket mode has no default in build(), so a builder that never calls socketMode(...)
     * yields a null socketMode.
     */
    public enum SocketMode {
        SINGLE_SOCKET,
        DUAL_SOCKET
    }

    /**
     * Socket mode to use when connecting to the terminal.
     */
    SocketMode socketMode;

    /**
     * When the builder's terminalType(...) is never called, build() picks OPI_NL through
     * defaultTerminalType(); the deprecated constants can still be selected and are stored like
     * any other.
     */
    public enum TerminalType {
        @Deprecated(since = "1.32", forRemoval = true)
        ATTENDED_OPI_NL,
        @Deprecated(since = "1.32", forRemoval = true)
        ATTENDED_OPI_DE,
        @Deprecated(since = "1.32", forRemoval = true)
        ATTENDED_OPI_CH,
        @Deprecated(since = "1.32", forRemoval = true)
        UNATTENDED_OPI_DE,
        @Deprecated(since = "1.32", forRemoval = true)
        UNATTENDED_OPI_NL,
        @Deprecated(since = "1.32", forRemoval = true)
        UNATTENDED_OPI_CH,
        OPI_NL,
        OPI_DE,
        OPI_CH
    }

    /**
     * The terminal type, including a finer-grained distinction of supported platforms
     */
    TerminalType terminalType;

    /**
     * The language code associated with the language known at the terminal.
     */
    LanguageCode languageCode;

    /**
     * Number of the shift.
     */
    Integer shiftNumber;

    /**
     * A unique identifier for the workstation.
     */
    String workstationId;

    /**
     * A unique identifier for the terminal.
     */
    String terminalId;

    /**
     * Supplies a communication delegate.
     */
    OpiCommunicationDelegate communicationDelegate;

    /**
     * The way of identifying the terminal.
     */
    TerminalAccessedBy terminalAccessedBy;

    /**
     * The email-address to send the merchant receipt to.
     */
    String merchantEmailAddress;

    /**
     * The email-address to send the customer receipt to.
     */
    String customerEmailAddress;

    /**
     * The status of the printer on the terminal.
     */
    final PrinterStatusType printerStatus;

    /**
     * The texts to display on the terminal for specific use cases at the terminal.
     */
    List<TerminalDisplayText> terminalDisplayText;

    /**
     * If this flag is true, transaction information will be requested as well.
     */
    boolean requestTransactionInformation;

    /**
     * Set this to true to indicate that the terminal supports MiFare cards in addition to traditional magnetic cards.
     */
    boolean supportMifareCards;

    /**
     * The password level required and allowed during the transaction.
     */
    PasswordLevel passwordLevel;

    /**
     * Whether partial approval is allowed for a transaction.
     */
    boolean partialApprovalAllowed;

    /**
     * How the receipt will be generated, for example: by the PoS itself or by the Terminal.
     */
    final ReceiptMode receiptMode;

    /**
     * If this flag is true then previous connection from this terminal will be cut off.
     */
    boolean cutPreviousConnection;

    /**
     * If this flag is true then a token will be requested.
     */
    boolean requestToken;

    /**
     * Set this flag to true to include Flexo data.
     */
    boolean includeFlexo;

    /**
     * If this flag is true then the full report will be requested.
     */
    boolean fullReport;

    /**
     * Assigns every argument straight to its field with no validation or copying, so null strings,
     * a null list and zero ports pass through unchanged. Being package-private, it is reached from
     * outside the package only through Builder.build(). That call must keep its argument order in
     * step with this signature, because several neighbouring parameters share a type (the two int
     * ports, the run of booleans), and a swap would still compile.
     */
    ExternalTerminal(String ipAddress, int port, int compatibilityPort, Mode mode, SocketMode socketMode, TerminalType terminalType, LanguageCode languageCode, Integer shiftNumber, String workstationId, String terminalId, OpiCommunicationDelegate communicationDelegate, TerminalAccessedBy terminalAccessedBy, String merchantEmailAddress, String customerEmailAddress, PrinterStatusType printerStatus, List<TerminalDisplayText> terminalDisplayText, boolean requestTransactionInformation, boolean supportMifareCards, PasswordLevel passwordLevel, boolean partialApprovalAllowed, ReceiptMode receiptMode, boolean cutPreviousConnection, boolean requestToken, boolean includeFlexo, boolean fullReport) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.compatibilityPort = compatibilityPort;
        this.mode = mode;
        this.socketMode = socketMode;
        this.terminalType = terminalType;
        this.languageCode = languageCode;
        this.shiftNumber = shiftNumber;
        this.workstationId = workstationId;
        this.terminalId = terminalId;
        this.communicationDelegate = communicationDelegate;
        this.terminalAccessedBy = terminalAccessedBy;
        this.merchantEmailAddress = merchantEmailAddress;
        this.customerEmailAddress = customerEmailAddress;
        this.printerStatus = printerStatus;
        this.terminalDisplayText = terminalDisplayText;
        this.requestTransactionInformation = requestTransactionInformation;
        this.supportMifareCards = supportMifareCards;
        this.passwordLevel = passwordLevel;
        this.partialApprovalAllowed = partialApprovalAllowed;
        this.receiptMode = receiptMode;
        this.cutPreviousConnection = cutPreviousConnection;
        this.requestToken = requestToken;
        this.includeFlexo = includeFlexo;
        this.fullReport = fullReport;
    }

    /**
     * Returns a fresh Builder with every field at its Java default, so each call starts an
     * independent configuration.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * These default methods are consulted only by Builder.build(), and only for a field whose
     * setter was never called; all four boolean defaults are false, which matches what an
     * untouched boolean field would already hold.
     */
    private static boolean defaultCutPreviousConnection() {
        return false;
    }

    private static boolean defaultFullReport() {
        return false;
    }

    private static boolean defaultIncludeFlexo() {
        return false;
    }

    private static boolean defaultRequestToken() {
        return false;
    }

    /**
     * Supplies LOCAL as the access method when the builder's terminalAccessedBy(...) was never
     * called.
     */
    private static TerminalAccessedBy defaultTerminalAccessedBy() {
        return TerminalAccessedBy.LOCAL;
    }

    private static TerminalType defaultTerminalType() {
        return TerminalType.OPI_NL;
    }

    /**
     * Accessors use the field name without a get prefix, matching the fluent style of the Builder
     * setters.
     */
    public String ipAddress() { return this.ipAddress; }

    public int port() { return this.port; }

    public int compatibilityPort() { return this.compatibilityPort; }

    public Mode mode() { return this.mode; }
    public SocketMode socketMode() { return this.socketMode; }

    public TerminalType terminalType() { return this.terminalType; }

    public LanguageCode languageCode() { return this.languageCode; }

    public Integer shiftNumber() { return this.shiftNumber; }

    public String workstationId() { return this.workstationId; }

    public String terminalId() { return this.terminalId; }

    public OpiCommunicationDelegate communicationDelegate() { return this.communicationDelegate; }

    public TerminalAccessedBy terminalAccessedBy() { return this.terminalAccessedBy; }

    public String merchantEmailAddress() { return this.merchantEmailAddress; }

    public String customerEmailAddress() { return this.customerEmailAddress; }

    /**
     * printerStatus and receiptMode are final, so the constructor is the only place they are set
     * and they keep that value for the life of the instance.
     */
    public PrinterStatusType printerStatus() { return this.printerStatus; }

    /**
     * Returns the same list instance that was handed to the builder, not a copy, so later changes
     * a caller makes to that list show through here and in equals and hashCode.
     */
    public List<TerminalDisplayText> terminalDisplayText() { return this.terminalDisplayText; }

    public boolean requestTransactionInformation() { return this.requestTransactionInformation; }

    public boolean supportMifareCards() {
        return this.supportMifareCards;
    }

    public PasswordLevel passwordLevel() { return this.passwordLevel; }

    public boolean partialApprovalAllowed() { return this.partialApprovalAllowed; }

    public ReceiptMode receiptMode() { return this.receiptMode; }

    public boolean cutPreviousConnection() { return this.cutPreviousConnection; }

    public boolean requestToken() { return this.requestToken; }

    public boolean includeFlexo() { return this.includeFlexo; }

    public boolean fullReport() { return this.fullReport; }

    /**
     * Use {@link #builder()} instead.
     */
    @Deprecated
    public static Builder newBuilder() { return builder(); }

    /**
     * Collects settings through chained setters that each store one value and return this builder.
     * Nothing is validated until build(). Because build() does not reset the builder, it can be
     * called again to get further instances with the same values, and later setter calls affect
     * only later builds.
     */
    public static class Builder {
        private String ipAddress;
        private int port;
        private int compatibilityPort;
        private Mode mode;
        private SocketMode socketMode;
        /**
         * Six settings are held as a value plus a Set flag so build() can tell "never set" from
         * "set to the type's default value"; for example, terminalType(null) marks the flag and
         * yields a null type rather than OPI_NL.
         */
        private TerminalType terminalTypeValue;
        private boolean terminalTypeSet;
        private LanguageCode languageCode;
        private Integer shiftNumber;
        private String workstationId;
        private String terminalId;
        private OpiCommunicationDelegate communicationDelegate;
        private TerminalAccessedBy terminalAccessedByValue;
        private boolean terminalAccessedBySet;
        private String merchantEmailAddress;
        private String customerEmailAddress;
        private PrinterStatusType printerStatus;
        private List<TerminalDisplayText> terminalDisplayText;
        private boolean requestTransactionInformation;
        private boolean supportMifareCards;
        private PasswordLevel passwordLevel;
        private boolean partialApprovalAllowed;
        private ReceiptMode receiptMode;
        /**
         * For these four booleans the default is false, the same as an untouched field, so false
         * results whether or not the setter was called; only an explicit true changes the outcome.
         */
        private boolean cutPreviousConnectionValue;
        private boolean cutPreviousConnectionSet;
        private boolean requestTokenValue;
        private boolean requestTokenSet;
        private boolean includeFlexoValue;
        private boolean includeFlexoSet;
        private boolean fullReportValue;
        private boolean fullReportSet;

        /**
         * Package-private, so callers obtain builders through builder() or the deprecated
         * newBuilder().
         */
        Builder() {
        }

        /**
         * Resolves each flagged setting into a local variable first, replacing it with the
         * matching default only when its flag is false, and leaves the builder's own fields
         * untouched. Example: after terminalType(OPI_DE) with no terminalAccessedBy call, the
         * result has type OPI_DE and access LOCAL; with neither call it has OPI_NL and LOCAL.
         */
        public ExternalTerminal build() {
            TerminalType terminalTypeValue = this.terminalTypeValue;
            if (!terminalTypeSet) terminalTypeValue = ExternalTerminal.defaultTerminalType();
            TerminalAccessedBy terminalAccessedByValue = this.terminalAccessedByValue;
            if (!terminalAccessedBySet) terminalAccessedByValue = ExternalTerminal.defaultTerminalAccessedBy();
            boolean cutPreviousConnectionValue = this.cutPreviousConnectionValue;
            if (!cutPreviousConnectionSet) cutPreviousConnectionValue = ExternalTerminal.defaultCutPreviousConnection();
            boolean requestTokenValue = this.requestTokenValue;
            if (!requestTokenSet) requestTokenValue = ExternalTerminal.defaultRequestToken();
            boolean includeFlexoValue = this.includeFlexoValue;
            if (!includeFlexoSet) includeFlexoValue = ExternalTerminal.defaultIncludeFlexo();
            boolean fullReportValue = this.fullReportValue;
            if (!fullReportSet) fullReportValue = ExternalTerminal.defaultFullReport();
            // Argument order must match the constructor exactly, and the resolved locals, not the
            // raw builder fields, are passed for the six defaulted settings.
            return new ExternalTerminal(ipAddress, port, compatibilityPort, mode, socketMode, terminalTypeValue, languageCode, shiftNumber, workstationId, terminalId, communicationDelegate, terminalAccessedByValue, merchantEmailAddress, customerEmailAddress, printerStatus, terminalDisplayText, requestTransactionInformation, supportMifareCards, passwordLevel, partialApprovalAllowed, receiptMode, cutPreviousConnectionValue, requestTokenValue, includeFlexoValue, fullReportValue);
        }

        public ExternalTerminal.Builder ipAddress(String ipAddress) {
            this.ipAddress = ipAddress;
            return this;
        }

        public ExternalTerminal.Builder port(int port) {
            this.port = port;
            return this;
        }

        public ExternalTerminal.Builder compatibilityPort(int compatibilityPort) {
            this.compatibilityPort = compatibilityPort;
            return this;
        }

        public ExternalTerminal.Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public ExternalTerminal.Builder socketMode(SocketMode socketMode) {
            this.socketMode = socketMode;
            return this;
        }

        /**
         * Setting the flag here, even for a null argument, is what stops build() from substituting
         * OPI_NL.
         */
        public ExternalTerminal.Builder terminalType(TerminalType terminalType) {
            this.terminalTypeValue = terminalType;
            terminalTypeSet = true;
            return this;
        }

        public ExternalTerminal.Builder languageCode(LanguageCode languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public ExternalTerminal.Builder shiftNumber(Integer shiftNumber) {
            this.shiftNumber = shiftNumber;
            return this;
        }

        public ExternalTerminal.Builder workstationId(String workstationId) {
            this.workstationId = workstationId;
            return this;
        }

        public ExternalTerminal.Builder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public ExternalTerminal.Builder communicationDelegate(OpiCommunicationDelegate communicationDelegate) {
            this.communicationDelegate = communicationDelegate;
            return this;
        }

        /**
         * As with terminalType, calling this with null still marks the value as set, so build()
         * keeps null instead of LOCAL.
         */
        public ExternalTerminal.Builder terminalAccessedBy(TerminalAccessedBy terminalAccessedBy) {
            this.terminalAccessedByValue = terminalAccessedBy;
            terminalAccessedBySet = true;
            return this;
        }

        public ExternalTerminal.Builder merchantEmailAddress(String merchantEmailAddress) {
            this.merchantEmailAddress = merchantEmailAddress;
            return this;
        }

        public ExternalTerminal.Builder customerEmailAddress(String customerEmailAddress) {
            this.customerEmailAddress = customerEmailAddress;
            return this;
        }

        public ExternalTerminal.Builder printerStatus(PrinterStatusType printerStatus) {
            this.printerStatus = printerStatus;
            return this;
        }

        /**
         * Stores the caller's list by reference; a null argument is kept as null.
         */
        public ExternalTerminal.Builder terminalDisplayText(List<TerminalDisplayText> terminalDisplayText) {
            this.terminalDisplayText = terminalDisplayText;
            return this;
        }

        public ExternalTerminal.Builder requestTransactionInformation(boolean requestTransactionInformation) {
            this.requestTransactionInformation = requestTransactionInformation;
            return this;
        }

        public ExternalTerminal.Builder supportMifareCards(boolean supportMifareCards) {
            this.supportMifareCards = supportMifareCards;
            return this;
        }

        public ExternalTerminal.Builder passwordLevel(PasswordLevel passwordLevel) {
            this.passwordLevel = passwordLevel;
            return this;
        }

        public ExternalTerminal.Builder partialApprovalAllowed(boolean partialApprovalAllowed) {
            this.partialApprovalAllowed = partialApprovalAllowed;
            return this;
        }

        public ExternalTerminal.Builder receiptMode(ReceiptMode receiptMode) {
            this.receiptMode = receiptMode;
            return this;
        }

        /**
         * Calling this with false also marks the setting as set, though the built value is false
         * either way.
         */
        public ExternalTerminal.Builder cutPreviousConnection(boolean cutPreviousConnection) {
            this.cutPreviousConnectionValue = cutPreviousConnection;
            cutPreviousConnectionSet = true;
            return this;
        }

        public ExternalTerminal.Builder requestToken(boolean requestToken) {
            this.requestTokenValue = requestToken;
            requestTokenSet = true;
            return this;
        }

        public ExternalTerminal.Builder includeFlexo(boolean includeFlexo) {
            this.includeFlexoValue = includeFlexo;
            includeFlexoSet = true;
            return this;
        }

        public ExternalTerminal.Builder fullReport(boolean fullReport) {
            this.fullReportValue = fullReport;
            fullReportSet = true;
            return this;
        }

        /**
         * Lists the raw builder fields, labelling the six flagged settings with a "$value" suffix.
         * It shows what has been stored, not the defaults build() would apply, so an unset
         * terminalType prints null here.
         */
        @Override
        public String toString() {
            return "ExternalTerminal.Builder(ipAddress=" + this.ipAddress + ", port=" + this.port + ", compatibilityPort=" + this.compatibilityPort + ", mode=" + this.mode + ", socketMode=" + this.socketMode + ", terminalType$value=" + this.terminalTypeValue + ", languageCode=" + this.languageCode + ", shiftNumber=" + this.shiftNumber + ", workstationId=" + this.workstationId + ", terminalId=" + this.terminalId + ", communicationDelegate=" + this.communicationDelegate + ", terminalAccessedBy$value=" + this.terminalAccessedByValue + ", merchantEmailAddress=" + this.merchantEmailAddress + ", customerEmailAddress=" + this.customerEmailAddress + ", printerStatus=" + this.printerStatus + ", terminalDisplayText=" + this.terminalDisplayText + ", requestTransactionInformation=" + this.requestTransactionInformation + ", supportMifareCards=" + this.supportMifareCards + ", passwordLevel=" + this.passwordLevel + ", partialApprovalAllowed=" + this.partialApprovalAllowed + ", receiptMode=" + this.receiptMode + ", cutPreviousConnection$value=" + this.cutPreviousConnectionValue + ", requestToken$value=" + this.requestTokenValue + ", includeFlexo$value=" + this.includeFlexoValue + ", fullReport$value=" + this.fullReportValue + ")";
        }
    }
}
