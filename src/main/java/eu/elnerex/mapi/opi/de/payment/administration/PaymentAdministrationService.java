/*
 * Runs administrative and recovery requests against an external payment terminal. Each public
 * entry point either forwards to a private helper or builds a request directly. The request is
 * logged as an INITIATED terminal action, a state machine is built on a connection from
 * opiServiceFactory, and the machine's call is passed to the inherited run with a task name;
 * results reach the caller only through the delegate given to that machine. Payment recovery
 * chains two machines, repeat-last-message and then last-ticket, through one proxy delegate that
 * first checks the payment request id. The proxy keeps the first result it receives and returns it
 * to the caller.
 */
package eu.elnerex.mapi.opi.de.payment.administration;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.OpiDEApi;
import eu.elnerex.mapi.core.api.request.CardReadRequest;
import eu.elnerex.mapi.core.api.request.TerminalAdministrationOperationType;
import eu.elnerex.mapi.core.api.request.TerminalCommandRequest;
import eu.elnerex.mapi.core.api.request.TerminalOperationType;
import eu.elnerex.mapi.core.api.response.delegate.TerminalDelegate;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.mapi.core.payment.Agent;
import eu.elnerex.mapi.core.payment.CardReadDelegate;
import eu.elnerex.mapi.core.payment.CardReadResult;
import eu.elnerex.mapi.core.payment.CardReaderStatusDelegate;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.PaymentAdministrationResult;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.PaymentResult;
import eu.elnerex.mapi.core.payment.SignatureDelegate;
import eu.elnerex.mapi.core.payment.SocketMode;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.requests.ResultState;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.SalesType;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.util.XmlSerializer;
import eu.elnerex.mapi.opi.api.administration.OpiAdministrationApi;
import eu.elnerex.mapi.opi.api.administration.response.PaymentAdministrationDelegate;
import eu.elnerex.mapi.opi.core.BaseService;
import eu.elnerex.mapi.opi.core.OpiServiceFactory;
import eu.elnerex.mapi.opi.core.OpiServiceFactoryImpl;
import eu.elnerex.mapi.opi.core.terminal.client.SocketFactory;
import eu.elnerex.mapi.opi.core.terminal.client.TerminalClientFactory;
import eu.elnerex.mapi.opi.de.payment.CardReadStateMachine;
import eu.elnerex.mapi.opi.de.payment.PaymentService;
import eu.elnerex.mapi.opi.de.payment.ServiceRequest;
import eu.elnerex.mapi.opi.de.payment.administration.callTMS.CallTMSStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.checkPassword.CheckPasswordStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.elmeVersionInfo.ElmeVersionInfoStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.factoryReset.FactoryResetStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.factoryReset.ResetToFactorySettingsStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.initialisation.InitialisationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.oamServerApplications.OAMServerApplicationsStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.onlineAgent.TerminalCommandStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.reconciliation.ReconciliationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.repeat.RepeatLastPaymentStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.retrieveTerminalMenuItem.RetrieveTerminalMenuItemStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.serviceMenu.ServiceMenuStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.startup.StartUpStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.status.CardReaderStatusStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.status.LoginStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.terminalOperation.TerminalOperationStateMachine;
import eu.elnerex.mapi.opi.de.payment.administration.ticket.RetrieveLastTicketStateMachine;

import org.apache.commons.lang3.StringUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PaymentAdministrationService extends BaseService implements OpiDEApi, OpiAdministrationApi {

    /**
     * Singleton slot filled on the first instance() call; the package-private constructor never
     * writes it, so services built there are independent of it.
     */
    private static PaymentAdministrationService instance;
    /**
     * Supplies the terminal connection each state machine is built on. Every helper calls
     * forTerminal, except the Mifare UID read, which uses forTerminalCached.
     */
    private final OpiServiceFactory opiServiceFactory;
    /**
     * Holds the proxy built by the most recent proxyTerminalDelegate call. The delayed ticket step
     * of payment recovery uses its own proxy, not this field.
     */
    private TerminalDelegate proxyTerminalDelegate;

    /**
     * Default wiring: the shared XmlSerializer plus a new OpiServiceFactoryImpl. The socket and
     * terminal client factories are left to the one-argument base constructor.
     */
    public PaymentAdministrationService() {
        super(XmlSerializer.instance());
        this.opiServiceFactory = new OpiServiceFactoryImpl();
    }

    /**
     * Creates the service lazily on the first call and returns that same object on every later
     * call.
     */
    public static PaymentAdministrationService instance() {
        if (instance == null) {
            instance = new PaymentAdministrationService();
        }
        return instance;
    }

    /**
     * Lets same-package code supply its own socket, service and terminal client factories, so
     * state machines run over those instead of the defaults.
     */
    PaymentAdministrationService(SocketFactory socketFactory, OpiServiceFactory opiServiceFactory, TerminalClientFactory terminalClientFactory) {
        super(XmlSerializer.instance(), socketFactory, terminalClientFactory);
        this.opiServiceFactory = opiServiceFactory;
    }

    /**
     * Status for a TerminalDelegate is answered by the login machine, the same path as login() and
     * the two other status overloads.
     */
    @Override
    public void status(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        returnLogin(terminal, terminalDelegate);
    }

    @Override
    public void getStatus(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        // Unlike status(), this sends the generic ServiceRequest.getStatus through the
        // service-request machine. It still shares the "LogStatus" task name with the login path.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("status")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The connection comes from forTerminal with the inherited socketFactory, so the
        // connection settings match every other non-cached request.
        final OPIDEServiceRequestStateMachine machine = new OPIDEServiceRequestStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal, ServiceRequest.getStatus(terminal));
        run(() -> machine.start(terminalDelegate), "LogStatus");
    }

    @Override
    public void repeatLastMessage(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        returnLastMessage(terminal, terminalDelegate);
    }

    /**
     * Asks the terminal to resend its last service message, addressed by the terminal's
     * workstation id in SINGLE socket mode.
     */
    @Override
    public void repeatLastServiceMessage(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("Repeat last service message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // SocketMode.SINGLE is passed explicitly here. No other request in this class sets a
        // socket mode.
        final OPIDEServiceRequestStateMachine machine = new OPIDEServiceRequestStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal, ServiceRequest.repeatLastMessage(terminal.workstationId(), SocketMode.SINGLE, terminal));
        run(() -> machine.start(terminalDelegate), "RepeatLastServiceMessage");
    }

    /**
     * Reprint and retrieve both run the same RetrieveLastTicketStateMachine; the service makes no
     * distinction between them.
     */
    @Override
    public void reprintLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnLastTicket(terminal, terminalDelegate);
    }

    @Override
    public void retrieveLastTicket(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnLastTicket(terminal, terminalDelegate);
    }

    /**
     * This overload accepts the api PaymentAdministrationDelegate where a TerminalDelegate is
     * expected, so that type must be a TerminalDelegate subtype for this call to compile.
     */
    @Override
    public void status(final ExternalTerminal terminal, final PaymentAdministrationDelegate paymentAdministrationDelegate) {
        returnLogin(terminal, paymentAdministrationDelegate);
    }

    /**
     * The job name is handed unchanged to the CallTMS machine's constructor.
     */
    @Override
    public void callTMS(ExternalTerminal terminal, TerminalDelegate delegate, String jobName) {
        returnCallTMS(terminal, delegate, jobName);
    }

    @Override
    public void checkPassword(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnCheckPassword(terminal, delegate);
    }

    @Override
    public void factoryReset(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnFactoryReset(terminal, delegate);
    }

    @Override
    public void resetToFactorySettings(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnResetToFactorySettings(terminal, delegate);
    }

    /**
     * The agent drives both the log label and the task name in doOnlineAgent.
     */
    @Override
    public void terminalCommand(ExternalTerminal terminal, TerminalDelegate terminalDelegate, TerminalCommandRequest terminalCommandRequest, Agent agent) {
        doOnlineAgent(terminal, terminalDelegate, terminalCommandRequest, agent);
    }

    @Override
    public void terminalOperation(ExternalTerminal terminal, TerminalDelegate delegate, TerminalOperationType terminalOperationType) {
        // Maps the operation type to RequestType by constant name. If RequestType has no constant
        // of that name, valueOf throws IllegalArgumentException before anything is logged or run.
        doTerminalOperation(terminal, delegate, RequestType.valueOf(terminalOperationType.toString()));
    }

    @Override
    public void terminalAdministrationOperation(ExternalTerminal terminal, TerminalDelegate delegate, TerminalAdministrationOperationType terminalAdministrationOperationType) {
        doTerminalAdministrationOperation(terminal, delegate, terminalAdministrationOperationType);
    }

    /**
     * The next overloads accept the two PaymentAdministrationDelegate types and reuse the same
     * private helpers as the TerminalDelegate overloads.
     */
    @Override
    public void repeatLastMessage(final ExternalTerminal terminal, final PaymentAdministrationDelegate paymentAdministrationDelegate) {
        returnLastMessage(terminal, paymentAdministrationDelegate);
    }

    @Override
    public void reprintLastTicket(final ExternalTerminal terminal, final PaymentAdministrationDelegate paymentAdministrationDelegate) {
        returnLastTicket(terminal, paymentAdministrationDelegate);
    }

    /**
     * "Repeat last payment result" is the same repeat-last-message request as repeatLastMessage.
     */
    @Override
    public void repeatLastPaymentResult(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        returnLastMessage(terminal, delegate);
    }

    @Override
    public void reprintLastTicket(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        returnLastTicket(terminal, delegate);
    }

    @Override
    public void startup(ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        doStartup(terminal, delegate);
    }

    @Override
    public void startup(ExternalTerminal terminal, TerminalDelegate delegate) {
        doStartup(terminal, delegate);
    }

    @Override
    public void status(final ExternalTerminal terminal, eu.elnerex.mapi.opi.PaymentAdministrationDelegate delegate) {
        returnLogin(terminal, delegate);
    }

    /**
     * Reconciliation with closure and period closing both pass withClosure = true. Only
     * transactionOverview passes false.
     */
    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        doReconciliation(terminal, delegate, true);
    }

    @Override
    public void reconciliationWithClosure(ExternalTerminal terminal, TerminalDelegate delegate) {
        doReconciliation(terminal, delegate, true);
    }

    @Override
    public void periodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doReconciliation(terminal, terminalDelegate, true);
    }

    @Override
    public void transactionOverview(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        doReconciliation(terminal, terminalDelegate, false);
    }

    @Override
    public void ticketReprintPeriodClosing(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        // Reprinting the period-closing ticket goes through the generic terminal-operation machine
        // with a fixed request type, not the reconciliation machine.
        doTerminalOperation(terminal, terminalDelegate, RequestType.TICKET_REPRINT_RECONCILIATION_WITH_CLOSURE);
    }

    @Override
    public void initialisation(ExternalTerminal terminal, PaymentAdministrationDelegate delegate) {
        doInitialise(terminal, delegate);
    }

    @Override
    public void initialisation(ExternalTerminal terminal, TerminalDelegate delegate) {
        doInitialise(terminal, delegate);
    }

    /**
     * Recovers a payment by replaying the terminal's last payment message and matching it to
     * paymentRequestId. When it matches, the last ticket is fetched as well.
     */
    @Override
    public void recoverPayment(final ExternalTerminal terminal, final String paymentRequestId, final TerminalDelegate terminalDelegate) {
        // Only when the terminal is set to cut the previous connection is the ongoing payment on
        // the PaymentService singleton cancelled first.
        if (terminal.cutPreviousConnection()) {
            PaymentService.instance().cancelOngoingPayment();

            // A fresh Timer per call delays recovery by 1000 ms after the cancel, presumably so
            // the cancelled payment can wind down. The task cancels its own Timer, so the timer
            // thread ends after this single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    // Runs on the Timer's background thread, not on the caller's thread.
                    doRecoverPayment(terminal, paymentRequestId, terminalDelegate);
                }
            }, 1000);
        } else {
            // Without cutting the connection, recovery starts at once on the caller's thread and
            // any payment in progress is left alone.
            doRecoverPayment(terminal, paymentRequestId, terminalDelegate);
        }
    }

    /**
     * Reads only a contactless card's UID and reports the outcome to a TokenDelegate.
     */
    @Override
    public void readMifareUID(ExternalTerminal terminal, TokenDelegate tokenDelegate) {
        returnMifareUID(terminal, tokenDelegate);
    }

    /**
     * Card reader status has its own machine and calls cardReaderStatus directly, bypassing the
     * shared helpers.
     */
    @Override
    public void cardReaderStatus(ExternalTerminal terminal, CardReaderStatusDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("card reader status")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final CardReaderStatusStateMachine machine = new CardReaderStatusStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.cardReaderStatus(delegate);
            }
        }, "CardReaderStatus");
    }

    /**
     * The sales type is folded into the ServiceRequest that the generic service-request machine
     * sends.
     */
    @Override
    public void showSales(ExternalTerminal terminal, final SalesType salesType, final TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("ShowSales")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final OPIDEServiceRequestStateMachine machine = new OPIDEServiceRequestStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal, ServiceRequest.showSales(terminal, salesType));
        run(() -> machine.start(terminalDelegate), "ShowSales");
    }

    @Override
    public void startServiceMenu(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnStartServiceMenu(terminal, delegate);
    }

    @Override
    public void oamServerApplications(ExternalTerminal terminal, TerminalDelegate delegate) {
        returnOAMServerApplications(terminal, delegate);
    }

    @Override
    public void elmeVersionInfo(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnElmeVersionInfo(terminal, terminalDelegate);
    }

    @Override
    public void retrieveTerminalMenuItem(ExternalTerminal terminal, TerminalDelegate terminalDelegate, String terminalMenuItemPath) {
        returnTerminalMenuItem(terminal, terminalDelegate, terminalMenuItemPath);
    }

    @Override
    public void login(ExternalTerminal terminal, TerminalDelegate terminalDelegate) {
        returnLogin(terminal, terminalDelegate);
    }

    /**
     * Builds a contactless-only read with chip and magnetic stripe off and readMifareUID on. The
     * card-read machine is then run through a delegate adapter.
     */
    private void returnMifareUID(final ExternalTerminal terminal, final TokenDelegate tokenDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("read mifare uid")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final CardReadRequest cardReadRequest = CardReadRequest
                .builder()
                .chip(false)
                .contactless(true)
                .magneticStripe(false)
                .readMifareUID(true)
                .build();
        // The only request here that takes its connection from forTerminalCached rather than
        // forTerminal.
        final CardReadStateMachine machine = new CardReadStateMachine(serializer, opiServiceFactory.forTerminalCached(terminal, socketFactory), terminal, cardReadRequest);
        run(new Runnable() {
            @Override
            public void run() {
                machine.readCard(proxyReadMifareUIDDelegate(tokenDelegate));
            }
        }, "Read Mifare UID");
    }

    /**
     * Adapts card-read callbacks to a TokenDelegate. Success passes on only the result state, and
     * a failure state is wrapped as a READ_MIFARE_UID_FAILED error. Errors and the card UID are
     * forwarded unchanged.
     */
    private CardReadDelegate proxyReadMifareUIDDelegate(final TokenDelegate tokenDelegate) {
        return new CardReadDelegate() {
            @Override
            public void onSuccess(final CardReadResult result) {
                tokenDelegate.onTokenSuccess(TokenResult.builder().state(result.state()).build());
            }

            @Override
            public void onFailure(final ResultState result) {
                // The TokenResult inside the error carries the failure state, so the caller can
                // still tell why the read failed.
                tokenDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.READ_MIFARE_UID_FAILED, TokenResult.builder().state(result).build()));
            }

            @Override
            public void onError(final eu.elnerex.mapi.core.api.response.result.Error error) {
                tokenDelegate.onError(error);
            }

            @Override
            public void cardUID(final String cardUID) {
                tokenDelegate.cardUID(cardUID);
            }
        };
    }

    /**
     * Both startup overloads land here, because the opi PaymentAdministrationDelegate is passed
     * where a TerminalDelegate is expected.
     */
    private void doStartup(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("startup")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final StartUpStateMachine machine = new StartUpStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.startup(delegate);
            }
        }, "Startup");
    }

    /**
     * withClosure chooses both the machine's mode and the log label: true logs "period closing"
     * and false logs "transaction overview". The task name stays "ReconciliationWithClosure" in
     * both cases.
     */
    private void doReconciliation(final ExternalTerminal terminal, final TerminalDelegate delegate, boolean withClosure) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(withClosure ? "period closing" : "transaction overview")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final ReconciliationStateMachine machine = new ReconciliationStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), withClosure, terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.reconciliate(delegate);
            }
        }, "ReconciliationWithClosure");
    }

    /**
     * Both initialisation overloads end here, with one machine per call.
     */
    private void doInitialise(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("initialise")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final InitialisationStateMachine machine = new InitialisationStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.initialize(delegate);
            }
        }, "Initialisation");
    }

    /**
     * Serves reprintLastTicket, retrieveLastTicket and the delayed second step of payment
     * recovery, where the delegate is the recovery proxy.
     */
    private void returnLastTicket(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve last ticket")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final RetrieveLastTicketStateMachine machine = new RetrieveLastTicketStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.retrieveLastTicket(delegate);
            }
        }, "RetrieveLastTicket");
    }

    /**
     * Serves every repeat-last-message variant and the first step of payment recovery. In that
     * step the delegate is the proxy that checks the request id.
     */
    private void returnLastMessage(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("repeat last message")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final RepeatLastPaymentStateMachine machine = new RepeatLastPaymentStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.repeatLastPayment(delegate);
            }
        }, "RepeatLastPaymentResult");
    }

    /**
     * Every status overload and login() end here. They run LoginStateMachine.status under the
     * "LogStatus" task name.
     */
    private void returnLogin(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("login")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final LoginStateMachine machine = new LoginStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.status(delegate);
            }
        }, "LogStatus");
    }

    /**
     * Marked deprecated. resetToFactorySettings uses a separate machine class but runs under the
     * same "FactoryReset" task name.
     */
    @Deprecated()
    private void returnFactoryReset(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("factory reset")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final FactoryResetStateMachine machine = new FactoryResetStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.factoryReset(delegate);
            }
        }, "FactoryReset");
    }

    private void returnResetToFactorySettings(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("reset to factory settings")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final ResetToFactorySettingsStateMachine machine = new ResetToFactorySettingsStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.factoryReset(delegate);
            }
        }, "FactoryReset");
    }

    /**
     * The log label is the request value split at camel-case boundaries and joined with spaces;
     * for example, "TicketReprint" becomes "Ticket Reprint". The task name instead uses the enum's
     * toString.
     */
    private void doTerminalOperation(final ExternalTerminal terminal, final TerminalDelegate delegate, final RequestType requestType) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(requestType.value()), ' '))
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final TerminalOperationStateMachine machine = new TerminalOperationStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal, requestType);
        run(new Runnable() {
            @Override
            public void run() {
                machine.terminalOperation(delegate);
            }
        }, requestType.toString());
    }

    /**
     * The online-agent command runs on TerminalCommandStateMachine, with the command request and
     * the agent passed to its constructor. The agent's description labels both the log entry and
     * the task.
     */
    private void doOnlineAgent(final ExternalTerminal terminal, final TerminalDelegate delegate, final TerminalCommandRequest terminalCommandRequest, Agent agent) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(agent.description()), ' '))
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final TerminalCommandStateMachine machine = new TerminalCommandStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal, terminalCommandRequest, agent);
        run(new Runnable() {
            @Override
            public void run() {
                machine.onlineAgent(delegate);
            }
        }, agent.description());
    }

    /**
     * Uses the same TerminalOperationStateMachine as doTerminalOperation, through the constructor
     * that takes the administration operation type. Its description provides both the log label
     * and the task name.
     */
    private void doTerminalAdministrationOperation(final ExternalTerminal terminal, final TerminalDelegate delegate, final TerminalAdministrationOperationType terminalAdministrationOperationType) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(StringUtils.join(StringUtils.splitByCharacterTypeCamelCase(terminalAdministrationOperationType.description()), ' '))
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final TerminalOperationStateMachine machine = new TerminalOperationStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal, terminalAdministrationOperationType);
        run(new Runnable() {
            @Override
            public void run() {
                machine.terminalOperation(delegate);
            }
        }, terminalAdministrationOperationType.description());
    }

    /**
     * The job name goes into the machine's constructor, so each call carries its own job.
     */
    private void returnCallTMS(final ExternalTerminal terminal, final TerminalDelegate delegate, final String jobName) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("call tms")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final CallTMSStateMachine machine = new CallTMSStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), jobName, terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.callTMS(delegate);
            }
        }, "CallTMS");
    }

    /**
     * Each password check builds a new machine, so no state carries over between checks.
     */
    private void returnCheckPassword(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("check password")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final CheckPasswordStateMachine machine = new CheckPasswordStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.checkPassword(delegate);
            }
        }, "CheckPassword");
    }

    /**
     * Each call builds a new ServiceMenuStateMachine and runs it under the "ServiceMenu" task
     * name.
     */
    private void returnStartServiceMenu(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("service menu")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final ServiceMenuStateMachine machine = new ServiceMenuStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.serviceMenu(delegate);
            }
        }, "ServiceMenu");
    }

    /**
     * The log label "oam server application" differs from the task name "OAMServerList"; searching
     * for one will not find the other.
     */
    private void returnOAMServerApplications(final ExternalTerminal terminal, final TerminalDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("oam server application")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final OAMServerApplicationsStateMachine machine = new OAMServerApplicationsStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.oamServerApplications(delegate);
            }
        }, "OAMServerList");
    }

    /**
     * Logs the recovery and then reuses the repeat-last-message path. Only the proxy delegate
     * built for this request id makes it a recovery.
     */
    private void doRecoverPayment(final ExternalTerminal terminal, final String paymentRequestId, final TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("recover payment")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // Building the proxy also overwrites the proxyTerminalDelegate field, so the field always
        // holds the proxy from the latest recovery.
        returnLastMessage(terminal, proxyTerminalDelegate(terminal, paymentRequestId, terminalDelegate));
    }

    /**
     * Each call runs a new ElmeVersionInfoStateMachine under the "ElmeVersionInfo" task name.
     */
    private void returnElmeVersionInfo(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("elme version info")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final ElmeVersionInfoStateMachine machine = new ElmeVersionInfoStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.elmeVersionInfo(terminalDelegate);
            }
        }, "ElmeVersionInfo");
    }

    /**
     * The menu item path is not given to the constructor; it goes with the delegate to menu() when
     * the task runs.
     */
    private void returnTerminalMenuItem(final ExternalTerminal terminal, final TerminalDelegate terminalDelegate, String terminalMenuItemPath) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("retrieve terminal menu item")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        final RetrieveTerminalMenuItemStateMachine machine = new RetrieveTerminalMenuItemStateMachine(serializer, opiServiceFactory.forTerminal(terminal, socketFactory), terminal);
        run(new Runnable() {
            @Override
            public void run() {
                machine.menu(terminalDelegate, terminalMenuItemPath);
            }
        }, "RetrieveTerminalMenuItem");
    }

    /**
     * Builds the proxy that ties the two recovery steps together. The first success holds the
     * replayed payment result and decides whether a ticket fetch follows. Later callbacks come
     * from the ticket step and are reported against that stored result.
     */
    private TerminalDelegate proxyTerminalDelegate(final ExternalTerminal terminal, final String paymentRequestId, final TerminalDelegate terminalDelegate) {
        // A one-element array acts as a mutable slot the anonymous delegate can write to. Null
        // means the repeat step has not yet succeeded.
        final PaymentAdministrationResult[] paymentAdministrationResult = new PaymentAdministrationResult[1];

        proxyTerminalDelegate = new TerminalDelegate() {
            @Override
            public void onPaymentAdministrationSuccess(final PaymentAdministrationResult result) {
                // The first success always comes from the repeat-last-message step. It is stored
                // whether or not the ids match.
                if (paymentAdministrationResult[0] == null) {
                    paymentAdministrationResult[0] = result;

                    // Only on a match is the last ticket fetched. For example, an inner
                    // PaymentResult with requestId "X" and a paymentRequestId of "X" leads to the
                    // delayed ticket step.
                    if (areRequestIdsEqual(result, paymentRequestId)) {
                        // The ticket request starts 5000 ms later on a Timer thread. It passes
                        // this proxy, and this proxy receives the ticket outcome.
                        final TerminalDelegate self = this;
                        // The task cancels its own Timer, just as in recoverPayment, so the thread
                        // ends after the single delayed run.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                returnLastTicket(terminal, self);
                            }
                        }, 5000);
                    } else {
                        // On a mismatch the action is logged with an empty type and the
                        // REQUEST_ID_NOT_EQUAL result. The caller gets a bare error with no result
                        // attached.
                        ElkLogger.instance().log(LogRequest.builder()
                                .terminal_action_type("")
                                .protocol(terminal.terminalType().toString())
                                .terminal_action_result(MAPIError.REQUEST_ID_NOT_EQUAL.toString())
                                .terminal_action_status(LogStatus.COMPLETED)
                                .type(LogType.TERMINAL_ACTION)
                                .build());
                        terminalDelegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.REQUEST_ID_NOT_EQUAL));
                    }
                } else {
                    // A second success can only come from the ticket step. The ticket's state is
                    // logged, but the caller receives the stored payment result, not the ticket
                    // result.
                    ElkLogger.instance().log(LogRequest.builder()
                            .terminal_action_type("recover payment")
                            .protocol(terminal.terminalType().toString())
                            .terminal_action_result(result.state().toString())
                            .terminal_action_status(LogStatus.COMPLETED)
                            .type(LogType.TERMINAL_ACTION)
                            .build());
                    // Example: the repeat step yields R1 with a matching id and the ticket step
                    // yields R2. The caller sees onPaymentAdministrationSuccess(R1) once, after R2
                    // arrives.
                    terminalDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                }
            }

            @Override
            public void onError(final eu.elnerex.mapi.core.api.response.result.Error error) {
                // The logged result is the error's own state, or FAILURE when the error carries no
                // result.
                ElkLogger.instance().log(LogRequest.builder()
                        .terminal_action_type("recover payment")
                        .protocol(terminal.terminalType().toString())
                        .terminal_action_result((error.result() != null) ? error.result().state().toString() : ResultState.FAILURE.toString())
                        .terminal_action_status(LogStatus.COMPLETED)
                        .type(LogType.TERMINAL_ACTION)
                        .build());
                // A stored result means the repeat step succeeded, so this error belongs to the
                // ticket step. A null slot means the repeat step itself failed, and the error is
                // forwarded unchanged.
                if (paymentAdministrationResult[0] != null) {
                    if (error.result() instanceof PaymentAdministrationResult) {
                        // A ticket-step error whose PaymentAdministrationResult has state FAILURE
                        // still yields a success carrying the recovered payment. Any other state
                        // attaches the payment result to the error before forwarding it.
                        if (ResultState.FAILURE.equals(error.result().state())) {
                            terminalDelegate.onPaymentAdministrationSuccess(paymentAdministrationResult[0]);
                        } else {
                            ((PaymentAdministrationResult) error.result()).result(paymentAdministrationResult[0]);
                            terminalDelegate.onError(error);
                        }
                    } else if (error.result() == null) {
                        // An error without a result gets a new FAILURE PaymentAdministrationResult
                        // that wraps the stored payment result. The caller therefore always sees
                        // the recovered payment when a ticket-step error reaches it.
                        final PaymentAdministrationResult wrappedResult = PaymentAdministrationResult.failure(ResultState.FAILURE);
                        wrappedResult.result(paymentAdministrationResult[0]);
                        error.result(wrappedResult);
                        terminalDelegate.onError(error);
                    } else {
                        // Results of any other type are forwarded as they are, without the stored
                        // payment result.
                        terminalDelegate.onError(error);
                    }
                } else {
                    terminalDelegate.onError(error);
                }
            }

            // Receipt, journal, display, e-receipt and signature callbacks are passed straight to
            // the caller's delegate in both recovery steps.
            @Override
            public void printCustomerReceiptAndSignature(final PaymentReceipt paymentReceipt) {
                terminalDelegate.printCustomerReceiptAndSignature(paymentReceipt);
            }

            @Override
            public void printMerchantReceiptAndSignature(final PaymentReceipt paymentReceipt) {
                terminalDelegate.printMerchantReceiptAndSignature(paymentReceipt);
            }

            @Override
            public void printDccOffer(final PaymentReceipt paymentReceipt) {
                terminalDelegate.printDccOffer(paymentReceipt);
            }

            @Override
            public void printJournalReceipt(final PaymentReceipt paymentReceipt) {
                terminalDelegate.printJournalReceipt(paymentReceipt);
            }

            @Override
            public void storeEJournal(final String journal) {
                terminalDelegate.storeEJournal(journal);
            }

            @Override
            public void showTerminalOutput(final List<String> lines) {
                terminalDelegate.showTerminalOutput(lines);
            }

            @Override
            public void showTerminalOutputLines(final List<TextLine> lines) {
                terminalDelegate.showTerminalOutputLines(lines);
            }

            @Override
            public void eReceipt(final EReceiptRequest eReceiptRequest) {
                terminalDelegate.eReceipt(eReceiptRequest);
            }

            @Override
            public void askCustomerSignature(final SignatureDelegate.SignatureAsked signatureAsked) {
                terminalDelegate.askCustomerSignature(signatureAsked);
            }
        };
        // Returns the object just stored in the field, so the field and the return value are the
        // same proxy.
        return proxyTerminalDelegate;
    }

    /**
     * Returns false when the inner result is not a PaymentResult or its requestId is null. A null
     * paymentRequestId compares unequal.
     */
    private boolean areRequestIdsEqual(final PaymentAdministrationResult result, String paymentRequestId) {
        // instanceof is also false when the inner result is null, so a missing inner result makes
        // the ids unequal without throwing.
        if (!(result.result() instanceof PaymentResult)) {
            return false;
        }
        // The null check comes before equals, so a PaymentResult without a requestId returns false
        // instead of throwing.
        return ((PaymentResult) result.result()).requestId() != null
                && ((PaymentResult) result.result()).requestId().equals(paymentRequestId);
    }
}
