/*
 * Builds ServiceRequest messages for the terminal, with one static factory per operation, each
 * returning an object that Simple XML writes as a ServiceRequest element. Most factories work on
 * two static fields. initialiseRequestObjects replaces both the request and the private-data
 * builder, the factory sets the type, id, workstation and tunnel flag, and helpers add terminal
 * options to the builder and rebuild privateData after each addition. These factories are
 * synchronized so concurrent callers cannot interleave on the shared fields. showSales and
 * getStatus build a local instance instead and touch no shared state.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.SalesType;
import eu.elnerex.mapi.core.util.Id;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The only field added to the inherited ones is SalesType, which among the factories only
 * showSales fills.
 */
@Root(name = "ServiceRequest")
public class ServiceRequest extends Request {

    /**
     * Sales type
     */
    @Attribute(name = "SalesType", required = false)
    protected SalesType salesType;

    /**
     * Sales type
     */
    public SalesType getSalesType() {
        return salesType;
    }

    /**
     * Filled step by step by the add helpers. Each helper rebuilds privateData from this same
     * builder, so fields set by an earlier helper are still present in later builds during one
     * factory call.
     */
    private static DefaultPrivateData.DefaultPrivateDataBuilder privateDataBuilder;
    /**
     * The instance a synchronized factory is filling. A new object is created on every call, so
     * requests returned earlier are not changed by later factory calls.
     */
    private static ServiceRequest request;

    public static synchronized ServiceRequest login(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.LOGIN;
        request.posData = new POSData();
        // Tunnel flag example: SocketMode.SINGLE gives "true", while any other mode, including
        // null, gives "false", because equals is called on the SINGLE constant.
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        // privateData is always assigned here; it holds the password level only when the terminal
        // reports one, and otherwise comes from an empty builder.
        addPasswordLevelToRequest(request, terminal);

        return request;
    }

    public static synchronized ServiceRequest repeatLastMessage(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.REPEAT_LAST_MESSAGE;
        request.posData = new POSData();
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest reconciliation(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal, boolean withClosure) {
        initialiseRequestObjects();
        // The flag picks the type, so true gives RECONCILIATION_WITH_CLOSURE and false gives plain
        // RECONCILIATION.
        request.requestType = withClosure ? RequestType.RECONCILIATION_WITH_CLOSURE : RequestType.RECONCILIATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        // The three helpers share one builder and each rebuilds privateData. The object built by
        // addReceiptMode therefore carries every email, password level and receipt mode the
        // terminal provided.
        addMerchantEmailAddress(request, terminal);
        addPasswordLevelToRequest(request, terminal);
        addReceiptMode(request, terminal);

        return request;
    }

    public static synchronized ServiceRequest initialisation(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {

        initialiseRequestObjects();
        request.requestType = RequestType.INITIALISATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);
        // The email is added after the password level, and this last rebuild contains both.
        addMerchantEmailAddress(request, terminal);

        return request;
    }

    public static synchronized ServiceRequest checkPassword(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestType = RequestType.CHECK_PASSWORD;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);

        return request;
    }

    public static synchronized ServiceRequest cardReaderStatus(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {
        initialiseRequestObjects();
        // The card reader query is sent as STATUS_QUERY, a different type from the GET_STATUS used
        // by getStatus.
        request.requestType = RequestType.STATUS_QUERY;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        request.workstationId = workstationId;
        request.requestId = Id.generate();
        addPasswordLevelToRequest(request, terminal);

        return request;
    }

    public static synchronized ServiceRequest startup(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        // Private data comes from PrivateDataInnerString with a fixed inner text, not from the
        // shared builder, so no password level is included.
        request.privateData = PrivateDataInnerString
                .builder()
                .innerContent("type=Startup")
                .build();
        return request;
    }

    public static synchronized ServiceRequest callTMS(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal, String callTMS) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        // A fresh DefaultPrivateData builder is used here, not the shared one; the callTMS
        // argument is passed through as given.
        request.privateData = DefaultPrivateData
                .builder()
                .callTMS(callTMS)
                .build();
        return request;
    }

    public static synchronized ServiceRequest factoryReset(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        // Sent as an ADMINISTRATION request whose private data carries only a factorySettings
        // entry. posData is not set here, so no POSdata element is written.
        request.privateData = DefaultPrivateData
                .builder()
                .factorySettings("")
                .build();
        return request;
    }

    /**
     * Uses the dedicated FACTORY_RESET type instead of ADMINISTRATION, takes no terminal and sets
     * no private data.
     */
    public static synchronized ServiceRequest resetToFactorySettings(final String workstationId, final SocketMode socketMode) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.FACTORY_RESET;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        return request;
    }

    /**
     * The caller chooses the request type. No posData is set, so the message holds the attributes
     * plus private data with the optional password level.
     */
    public static synchronized ServiceRequest terminalOperation(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal, RequestType requestType) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = requestType;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest onlineAgent(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal, final TerminalCommandRequest terminalCommandRequest, Agent agent) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ONLINE_AGENT;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        // agent must not be null, because its description is read directly into the Agent element.
        request.agent = agent.description();

        // With a null command request the message is still sent as ONLINE_AGENT, with private data
        // built from the empty shared builder.
        if (terminalCommandRequest != null) {
            if (terminalCommandRequest.totalAmount() != null) {
                // The total is rebuilt from the command's money value and its currency code
                // string.
                request.totalAmount = TotalAmount.builder()
                        .amount(terminalCommandRequest.totalAmount().value())
                        .currency(terminalCommandRequest.totalAmount().getCurrency().getCurrencyCode())
                        .build();
            }

            if (terminalCommandRequest.reducedTaxAmount() != null) {
                // Only the value of the reduced tax amount is stored; its currency is not carried
                // into private data.
                privateDataBuilder.reducedTaxAmount(terminalCommandRequest.reducedTaxAmount().value());
            }

            // isNotEmpty skips both null and empty strings, so only a real card or serial value is
            // added.
            if (StringUtils.isNotEmpty(terminalCommandRequest.prepaidCard())) {
                privateDataBuilder.prepaidCard(terminalCommandRequest.prepaidCard());
            }

            if (StringUtils.isNotEmpty(terminalCommandRequest.serialNumber())) {
                privateDataBuilder.serialNumber(terminalCommandRequest.serialNumber());
            }
        }

        // Built once, after all optional fields have been added; no password level is added for
        // this request type.
        request.privateData = privateDataBuilder.build();
        return request;
    }

    public static synchronized ServiceRequest serviceMenu(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.SERVICE_MENU;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest retrieveTerminalMenuItem(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal, String menuPath) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.MENU;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        // The caller's menu path is written as the ElmePath attribute and selects which terminal
        // menu item is requested.
        request.elmePath = menuPath;
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest oamServerApplications(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        // Like startup, this sends a fixed inner text through PrivateDataInnerString rather than
        // the shared builder.
        request.privateData = PrivateDataInnerString
                .builder()
                .innerContent("ListOfOAMServerApps")
                .build();
        return request;
    }

    public static synchronized ServiceRequest elmeVersionInfo(final String workstationId, final SocketMode socketMode,
            final ExternalTerminal terminal) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ELME_VERSION_INFO;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        addPasswordLevelToRequest(request, terminal);
        return request;
    }

    public static synchronized ServiceRequest terminalAdministrationOperation(final String workstationId,
            final SocketMode socketMode, final ExternalTerminal terminal,
            TerminalAdministrationOperationType terminalAdministrationOperationType) {
        initialiseRequestObjects();
        request.requestId = Id.generate();
        request.workstationId = workstationId;
        request.requestType = RequestType.ADMINISTRATION;
        request.elmeTunnelCallback = Boolean.toString(SocketMode.SINGLE.equals(socketMode));
        request.posData = new POSData();
        // The administration operation is identified only by the enum's description, stored as the
        // private-data type.
        request.privateData = DefaultPrivateData
                .builder()
                .type(terminalAdministrationOperationType.description())
                .build();
        return request;
    }

    /**
     * Needs no lock, since it works only on the fresh local instance from
     * initServiceRequestWithTerminalInfo. The id assigned below replaces the one that helper
     * generated.
     */
    public static ServiceRequest showSales(final ExternalTerminal terminal, final SalesType salesType) {
        ServiceRequest serviceRequest = initServiceRequestWithTerminalInfo(terminal);
        serviceRequest.requestType = RequestType.SHOW_SALES;
        serviceRequest.requestId = Id.generate();
        serviceRequest.salesType = salesType;
        return serviceRequest;
    }

    public static ServiceRequest getStatus(final ExternalTerminal terminal) {
        ServiceRequest serviceRequest = initServiceRequestWithTerminalInfo(terminal);
        serviceRequest.requestType = RequestType.GET_STATUS;
        serviceRequest.requestId = Id.generate();
        // getPosData() cannot be null here, because initServiceRequestWithTerminalInfo always
        // sets posData.
        serviceRequest.getPosData().setFullReport(false);
        return serviceRequest;
    }

    /**
     * The language code goes into POS data only when the terminal has one. The workstation id is
     * copied only when it is neither null nor empty. posData is set on every path.
     */
    private static ServiceRequest initServiceRequestWithTerminalInfo(final ExternalTerminal terminal) {
        ServiceRequest request = new ServiceRequest();
        POSData.POSDataBuilder posDataBuilder = POSData.builder();

        if (terminal.languageCode() != null) {
            posDataBuilder.languageCode(terminal.languageCode().value());
        }

        if (ObjectUtils.isNotEmpty(terminal.workstationId())) {
            request.workstationId = terminal.workstationId();
        }

        request.posData = posDataBuilder.build();
        request.requestId = Id.generate();
        return request;
    }

    /**
     * Must run first in every shared-state factory. Without it, private-data fields left in the
     * builder by the previous request would leak into the next one.
     */
    private static void initialiseRequestObjects() {
        request = new ServiceRequest();
        privateDataBuilder = DefaultPrivateData.builder();
    }

    /**
     * Adds the terminal's password level when present, then assigns a freshly built privateData.
     * With no level, privateData is still replaced by whatever the builder holds so far.
     */
    private static void addPasswordLevelToRequest(ServiceRequest serviceRequest, ExternalTerminal externalTerminal) {
        if (externalTerminal.passwordLevel() != null) {
            privateDataBuilder.passwordLevel(externalTerminal.passwordLevel().value());
        }

        serviceRequest.privateData = privateDataBuilder.build();
    }

    /**
     * Null and empty addresses are skipped; the rebuild afterwards keeps any fields added earlier.
     */
    private static void addMerchantEmailAddress(ServiceRequest serviceRequest, ExternalTerminal terminal) {
        if (StringUtils.isNotEmpty(terminal.merchantEmailAddress())) {
            privateDataBuilder.merchantEmailAddress(terminal.merchantEmailAddress());
        }

        serviceRequest.privateData = privateDataBuilder.build();
    }

    /**
     * The receipt mode is stored as its name() string, and only when the terminal reports one.
     */
    private static void addReceiptMode(ServiceRequest serviceRequest, ExternalTerminal terminal) {
        if (terminal.receiptMode() != null) {
            privateDataBuilder.receiptMode(terminal.receiptMode().name());
        }

        serviceRequest.privateData = privateDataBuilder.build();
    }
}
