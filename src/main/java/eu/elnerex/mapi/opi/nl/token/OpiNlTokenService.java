/*
 * Runs OPI NL token flows on a terminal: card detection for a token, card validation, and abort.
 * Each public entry logs an initiated terminal action, gets an OpiConnectionManager from the
 * shared ConnectionManager and builds an OpiCommunicationDelegate with a T2 timeout. It then
 * builds a state machine and hands it to the shared StateMachineManager together with an executor.
 * Token and validation flows store their connection in ongoingConnectionInformation, and abort
 * reuses that connection, so abort must follow one of those calls on the same instance.
 * abortOnNewConnection instead opens a fresh connection restricted to channel 0, on its own
 * single-thread executor.
 */
package eu.elnerex.mapi.opi.nl.token;

import eu.elnerex.mapi.core.MAPIError;
import eu.elnerex.mapi.core.Workstation;
import eu.elnerex.mapi.core.api.request.TokenPurpose;
import eu.elnerex.mapi.core.api.request.TokenRequest;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.ErrorDelegateMulticaster;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.TerminalAccessedBy;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.api.token.TokenApi;
import eu.elnerex.mapi.opi.core.OpiDialect;
import eu.elnerex.mapi.opi.nl.payment.ConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.OngoingConnectionInformation;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.payment.SameThreadExecutorService;
import eu.elnerex.mapi.opi.nl.payment.StateMachineManager;
import eu.elnerex.mapi.opi.nl.state_machines.CardDetectionStateMachineOld;
import eu.elnerex.mapi.opi.nl.state_machines.CardValidationStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.AbortStateMachine;
import eu.elnerex.mapi.opi.nl.state_machines.abortStateMachine.UnattendedAbortStateMachineOld;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import org.apache.commons.lang3.ObjectUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpiNlTokenService implements TokenApi {
    /**
     * T2 timeout for both abort paths, 25 times shorter than DEFAULT_T2_TIMEOUT (150000 / 6000),
     * which token and validation flows use.
     */
    private static final long ABORT_T2_TIMEOUT = 6000;
    private static final long DEFAULT_T2_TIMEOUT = 150000;
    /**
     * Filled lazily by instance(); instances built directly through the public constructors are
     * separate from it.
     */
    private static OpiNlTokenService instance;
    /**
     * Static, so every instance shares the same StateMachineManager and ConnectionManager.
     */
    private static final StateMachineManager stateMachineManager = new StateMachineManager();
    private static final ConnectionManager connectionManager = new ConnectionManager();
    /**
     * Written by validateCard and cardDetection, read only by abort; each new flow overwrites it,
     * so abort targets the most recent flow started on this instance.
     */
    private OngoingConnectionInformation ongoingConnectionInformation;
    /**
     * Chosen once at construction and passed to every state machine and connection started by this
     * instance, except abortOnNewConnection, which uses a local pool.
     */
    private final ExecutorService executorService;

    /**
     * Creates the instance with the no-argument constructor on first call, so the shared instance
     * always runs on a single-thread pool.
     */
    public static OpiNlTokenService instance() {
        if (instance == null) {
            instance = new OpiNlTokenService();
        }
        return instance;
    }

    public OpiNlTokenService() {
        this.executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Passing true selects SameThreadExecutorService instead of the single-thread pool; false
     * gives the same setup as the no-argument constructor.
     */
    public OpiNlTokenService(boolean sameThreadExecution) {
        if (sameThreadExecution) {
            this.executorService = new SameThreadExecutorService();
        } else {
            this.executorService = Executors.newFixedThreadPool(1);
        }
    }

    @Override
    public void token(ExternalTerminal externalTerminal, TokenRequest tokenRequest, TokenDelegate delegate) {
        cardDetection(externalTerminal, tokenRequest, delegate);
    }

    /**
     * The built request carries only the purpose, so its amount is absent and moneyToTotalAmount
     * supplies a null total amount.
     */
    @Override
    public void token(ExternalTerminal externalTerminal, TokenPurpose tokenPurpose, TokenDelegate delegate) {
        cardDetection(externalTerminal, TokenRequest.builder().tokenPurpose(tokenPurpose).build(), delegate);
    }

    @Override
    public void abort(boolean silentAbort, ExternalTerminal terminal, TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type((silentAbort ? "silent " : "") + "abort")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The merchant-abort flag is set before the check below, so it is set even when no flow
        // exists and an error is reported.
        ElkLogger.instance().setAbortByMerchant(true);
        // Null when neither token nor validateCard has run on this instance, so there is no
        // connection to send the abort on.
        if (ongoingConnectionInformation == null) {
            delegate.onError(MAPIError.NOT_A_FLOW_HAPPENING);
            delegate.onError(new eu.elnerex.mapi.core.api.response.result.Error(MAPIError.NOT_A_FLOW_HAPPENING));
        } else {
            // Reuses the connection of the ongoing flow rather than opening a new one.
            OpiConnectionManager socketManager = ongoingConnectionInformation.getOpiConnectionManager();
            ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate);
            // Uses the short abort timeout instead of the default one.
            OpiCommunicationDelegate opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(errorDelegate, ABORT_T2_TIMEOUT);
            AbortStateMachine abortStateMachine = new UnattendedAbortStateMachineOld.Builder()
                    .initialiseAsTokenFlow(delegate)
                    .opiCommunicationDelegate(opiCommunicationDelegate)
                    .workstationId(Workstation.id(terminal.workstationId()))
                    .logger(stateMachineManager.createLogger())
                    .xmlMapper()
                    .silentAbort(silentAbort)
                    .languageCode(terminal.languageCode())
                    .terminal(terminal)
                    .build();
            // Runs on the instance executor, the same one the ongoing flow was started with.
            stateMachineManager.startStateMachine(executorService, abortStateMachine, socketManager, delegate);
        }
    }

    @Override
    public void abortOnNewConnection(boolean silentAbort, ExternalTerminal terminal, TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type((silentAbort ? "silent " : "") + "abort")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // Both flags are set so later logging can tell a merchant abort on a fresh connection
        // apart from one on the ongoing connection.
        ElkLogger.instance().setAbortByMerchant(true);
        ElkLogger.instance().setAbortOnNewConnection(true);
        // Shadows the field: each call creates its own single-thread pool, independent of the
        // executor of any ongoing flow.
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        // The raw delegate, not a multicaster, goes to the connection manager here, and the
        // channel selector limits the connection to channel 0.
        OpiConnectionManager socketManager = connectionManager.getConnectionManager(delegate, terminal, executorService, OpiDialect.OPI_NL, ConnectionManager.ChannelSelector.CHANNEL_0_ONLY);
        ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate);
        OpiCommunicationDelegate opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(errorDelegate, ABORT_T2_TIMEOUT);
        // Unlike abort, no language code is set on this state machine.
        AbortStateMachine abortStateMachine = new UnattendedAbortStateMachineOld.Builder()
                .initialiseAsTokenFlow(delegate)
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .silentAbort(silentAbort)
                .terminal(terminal)
                .build();
        // ongoingConnectionInformation is left untouched, so a later abort still targets the
        // previous flow's connection.
        stateMachineManager.startStateMachine(executorService, abortStateMachine, socketManager, delegate);
    }

    @Override
    public void validateCard(ExternalTerminal terminal, TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("validate card")
                .protocol(terminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate);
        // Takes the connection on the instance executor, without a channel selector.
        OpiConnectionManager socketManager = OpiNlTokenService.connectionManager.getConnectionManager(errorDelegate, terminal, executorService, OpiDialect.OPI_NL);
        OpiCommunicationDelegate opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(errorDelegate, DEFAULT_T2_TIMEOUT);
        // Recorded before the state machine starts, so abort can reach this connection while
        // validation runs.
        this.ongoingConnectionInformation = new OngoingConnectionInformation(socketManager);
        CardValidationStateMachine cardValidationStateMachine = new CardValidationStateMachine.Builder()
                .initialiseAsTokenFlow(delegate)
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(terminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .tokenPurpose(TokenPurpose.TRACKING)
                .languageCode(terminal.languageCode())
                .terminal(terminal)
                .build();
        stateMachineManager.startStateMachine(executorService, cardValidationStateMachine, socketManager, delegate);
    }

    private void cardDetection(ExternalTerminal externalTerminal, TokenRequest tokenRequest, TokenDelegate delegate) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type("token")
                .protocol(externalTerminal.terminalType().toString())
                .terminal_action_status(LogStatus.INITIATED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        ErrorDelegateMulticaster errorDelegate = new ErrorDelegateMulticaster(delegate);
        // Cloud-accessed terminals give the connection manager the caller's delegate directly;
        // other terminals get the multicaster.
        OpiConnectionManager socketManager = connectionManager.getConnectionManager(TerminalAccessedBy.CLOUD.equals(externalTerminal.terminalAccessedBy()) ? delegate : errorDelegate, externalTerminal, executorService, OpiDialect.OPI_NL);
        final OpiCommunicationDelegate opiCommunicationDelegate;
        // A cloud terminal that supplies its own communication delegate has it reused as is; a
        // cloud terminal without one falls back to a new delegate with the default timeout, like
        // local terminals.
        if (TerminalAccessedBy.CLOUD.equals(externalTerminal.terminalAccessedBy()) && externalTerminal.communicationDelegate() != null) {
            opiCommunicationDelegate = externalTerminal.communicationDelegate();
        } else {
            opiCommunicationDelegate = socketManager.createOpiCommunicationDelegate(errorDelegate, DEFAULT_T2_TIMEOUT);
        }
        // Recorded before the state machine starts, so abort can reach this connection while
        // detection runs.
        this.ongoingConnectionInformation = new OngoingConnectionInformation(socketManager);
        CardDetectionStateMachineOld cardDetectionStateMachine = new CardDetectionStateMachineOld.Builder()
                .initialiseAsTokenFlow(delegate)
                .opiCommunicationDelegate(opiCommunicationDelegate)
                .workstationId(Workstation.id(externalTerminal.workstationId()))
                .logger(stateMachineManager.createLogger())
                .xmlMapper()
                .tokenPurpose(tokenRequest.tokenPurpose())
                .totalAmount(moneyToTotalAmount(tokenRequest.amount()))
                .languageCode(externalTerminal.languageCode())
                .terminal(externalTerminal)
                .build();
        stateMachineManager.startStateMachine(executorService, cardDetectionStateMachine, socketManager, delegate);
    }

    /**
     * Returns null unless the amount, its currency and its value are all present; for example, a
     * Money in EUR with value 10 becomes TotalAmount("EUR", 10), with the ISO code taken from the
     * Currency.
     */
    private TotalAmount moneyToTotalAmount(Money amount) {
        if (ObjectUtils.isNotEmpty(amount) && ObjectUtils.isNotEmpty(amount.currency()) && ObjectUtils.isNotEmpty(amount.value())) {
            return new TotalAmount(amount.currency().getCurrencyCode(), amount.value());
        }
        return null;
    }
}
