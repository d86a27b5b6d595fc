/*
 * Stands in for: an OPI card payment terminal of the German dialect (OPI-DE), as the eu.elnerex.mapi
 * library (and through it PhonePos) reaches it over the local network: one TCP connection per flow,
 * every message framed as a 4-byte big-endian length followed by the XML (default port 20002).
 *
 * It answers CardServiceRequests (CardPayment, PaymentRefund, PaymentReversal, AbortRequest,
 * RepeatLastMessage, TicketReprint, CardRead, ...) and ServiceRequests (Login, GetStatus,
 * StatusQuery, Reconciliation[WithClosure], CheckPassword, ElmeVersionInfo, Initialisation,
 * Administration (startup, TMS call, OAM list, factory settings), FactoryReset, ServiceMenu,
 * OnlineAgent, EMVDiagnosis, ...). Answers are computed from the request and from what the
 * terminal keeps: a transaction log (payments, refunds, reversals with trace number, approval code,
 * card and amount), the open shift's totals, the last payment answer (for RepeatLastMessage) and the
 * last receipts (for TicketReprint). While a payment runs it drives the POS with device requests
 * (cashier display, then merchant and customer receipt) and waits for each DeviceResponse; an
 * AbortRequest on the same connection during the card wait aborts the payment.
 *
 * Refusal rule: a payment or refund above the terminal limit (500.00 EUR unless set otherwise) is
 * declined with answer code 61. A reversal of an unknown or already reversed trace number fails.
 *
 * The Dutch and Swiss dialects (OPI-NL / OPI-CH, library package eu.elnerex.mapi.opi.nl / .ch) use the
 * same framing and roots; the answers carry what those readers take as well (Authorisation
 * CardCircuit/MaskedCardNumber, Reconciliation ShiftNumber/Status with CircuitTotal entries, TokenItem
 * for CardDetection/CardValidation); a reversal or refund may name its original by POSdata
 * ApprovalCode; CardReservation, CardFinancialAdvice, CloseDay, Startup and ActivateTerminal are
 * answered. Single socket (default): device requests go on the POS's connection. Dual socket
 * (dualSocket(posPort)): channel 0 stays the POS's connection; for each device request the terminal
 * opens channel 1, a new connection to 127.0.0.1:posPort, sends the framed DeviceRequest, reads the
 * framed DeviceResponse and closes it. An AbortRequest on any connection aborts the running payment.
 *
 * Listens on 127.0.0.1 only. Use: new OpiTerminalStandIn(port).start(); port 0 picks a free port
 * (port()). Standalone: java ... OpiTerminalStandIn [port].
 */
package com.synezo.rycos.stubs.opi;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;

public final class OpiTerminalStandIn implements Closeable {

    public static final int DEFAULT_PORT = 20002;
    private static final String NAMESPACE = "http://www.nrf-arts.org/IXRetail/namespace";
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String[][] CARDS = {
            {"girocard", "************4711", "2712"},
            {"VISA", "************0010", "2611"},
            {"MASTERCARD", "************5454", "2809"},
    };

    private final int requestedPort;
    private final String terminalId;
    private volatile BigDecimal amountLimit = new BigDecimal("500.00");
    private volatile long cardWaitMillis = 1500;
    private volatile boolean quiet;
    private volatile int posChannel1Port;
    private volatile Connection paymentConnection;

    private ServerSocket serverSocket;
    private final ExecutorService acceptor = Executors.newSingleThreadExecutor(daemon("OPI terminal accept"));

    // What the terminal keeps between connections.
    private final Object stateLock = new Object();
    private final List<Transaction> transactions = new ArrayList<>();
    private final AtomicInteger stan = new AtomicInteger();
    private final AtomicInteger receiptNumber = new AtomicInteger(1000);
    private int shiftNumber = 1;
    private String lastPaymentAnswer;
    private List<String> lastMerchantReceipt;
    private List<String> lastCustomerReceipt;
    private List<String> lastClosureReport;
    private boolean busy;

    public OpiTerminalStandIn(int port) {
        this(port, "52500001");
    }

    public OpiTerminalStandIn(int port, String terminalId) {
        this.requestedPort = port;
        this.terminalId = terminalId;
    }

    public static void main(String[] args) throws IOException {
        OpiTerminalStandIn terminal = new OpiTerminalStandIn(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT).start();
        System.out.println("OPI-DE terminal stand-in listening on 127.0.0.1:" + terminal.port() + " (terminal id " + terminal.terminalId + ")");
    }

    public OpiTerminalStandIn start() throws IOException {
        // Binds only the loopback address, so the POS must run on the same machine; a terminal on
        // the local network accepts connections from other hosts.
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        acceptor.execute(this::acceptLoop);
        return this;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public String terminalId() {
        return terminalId;
    }

    /** Payments and refunds above this amount are declined. */
    public OpiTerminalStandIn amountLimit(BigDecimal amountLimit) {
        this.amountLimit = amountLimit;
        return this;
    }

    /** How long the terminal waits for the card (an abort can arrive meanwhile). */
    public OpiTerminalStandIn cardWaitMillis(long cardWaitMillis) {
        this.cardWaitMillis = cardWaitMillis;
        return this;
    }

    /** No "[terminal]" lines on standard output. */
    /**
     * Dual-socket mode: device requests go over channel 1 to the POS's server socket on posPort.
     */
    public OpiTerminalStandIn dualSocket(int posPort) {
        this.posChannel1Port = posPort;
        return this;
    }

    /**
     * Single-socket mode (the default): device requests go on the request's own connection.
     */
    public OpiTerminalStandIn singleSocket() {
        this.posChannel1Port = 0;
        return this;
    }

    public OpiTerminalStandIn quiet(boolean quiet) {
        this.quiet = quiet;
        return this;
    }

    /** A copy of the transaction log, oldest first. */
    public List<Transaction> transactions() {
        synchronized (stateLock) {
            return new ArrayList<>(transactions);
        }
    }

    @Override
    public void close() throws IOException {
        acceptor.shutdownNow();
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                new Connection(socket).start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    private void log(String line) {
        if (!quiet) {
            System.out.println("[terminal] " + line);
        }
    }

    /** One entry of the terminal's transaction log. */
    public static final class Transaction {
        public final String requestType;
        public final String requestId;
        public final String stan;
        public final String approvalCode;
        public final String receiptNumber;
        public final BigDecimal amount;
        public final String currency;
        public final String cardCircuit;
        public final String maskedPan;
        public final String timestamp;
        public final int shift;
        public boolean reversed;

        Transaction(String requestType, String requestId, String stan, String approvalCode, String receiptNumber, BigDecimal amount,
                    String currency, String cardCircuit, String maskedPan, String timestamp, int shift) {
            this.requestType = requestType;
            this.requestId = requestId;
            this.stan = stan;
            this.approvalCode = approvalCode;
            this.receiptNumber = receiptNumber;
            this.amount = amount;
            this.currency = currency;
            this.cardCircuit = cardCircuit;
            this.maskedPan = maskedPan;
            this.timestamp = timestamp;
            this.shift = shift;
        }

        @Override
        public String toString() {
            return requestType + " " + amount + " " + currency + " STAN " + stan + " approval " + approvalCode + (reversed ? " (reversed)" : "");
        }
    }

    /**
     * One POS connection: a reader thread that takes every frame as it arrives (so an abort or a
     * device response is seen while a request is being worked on) and a worker thread that works
     * through the requests one after another.
     */
    private final class Connection {
        private final Socket socket;
        private final OutputStream out;
        private final ExecutorService worker = Executors.newSingleThreadExecutor(daemon("OPI terminal worker"));
        private final BlockingQueue<Element> deviceResponses = new LinkedBlockingQueue<>();
        private final AtomicInteger deviceRequestId = new AtomicInteger();
        private volatile boolean abortRequested;
        private volatile String runningPaymentId;
        /** The POS speaks the NL/CH dialect (its requests carry no ElmeTunnelCallback attribute). */
        private volatile boolean nlDialect;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void start() {
            Thread reader = new Thread(this::readLoop, "OPI terminal reader " + socket.getPort());
            reader.setDaemon(true);
            reader.start();
        }

        private void readLoop() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                while (true) {
                    int length = in.readInt();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (length == 0) {
                        continue;
                    }
                    Element message = parse(new String(body, StandardCharsets.UTF_8));
                    dispatch(message);
                }
            } catch (EOFException | SocketException closed) {
                // the POS closed the connection
            } catch (Exception e) {
                log("connection failed: " + e);
            } finally {
                worker.shutdownNow();
                try {
                    socket.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        }

        private void dispatch(Element message) {
            String root = message.getTagName();
            String requestType = message.getAttribute("RequestType");
            if (!"DeviceResponse".equals(root)) {
                nlDialect = !message.hasAttribute("ElmeTunnelCallback");
            }
            if ("DeviceResponse".equals(root)) {
                deviceResponses.add(message);
            } else if ("CardServiceRequest".equals(root) && "AbortRequest".equals(requestType)) {
                abort(message);
            } else if ("CardServiceRequest".equals(root)) {
                worker.execute(() -> guarded(() -> cardService(message)));
            } else if ("ServiceRequest".equals(root)) {
                worker.execute(() -> guarded(() -> service(message)));
            } else {
                log("ignored message " + root);
            }
        }

        private void guarded(IoAction action) {
            try {
                action.run();
            } catch (IOException e) {
                log("answer not sent: " + e);
            }
        }

        // ---------------------------------------------------------------- card service requests

        private void cardService(Element request) throws IOException {
            String type = request.getAttribute("RequestType");
            switch (type) {
                case "CardPayment", "PaymentRefund", "AuthorisationByVoice", "CardPreAuthorisation",
                     "CardExtendedPreAuthorisation", "AccountVerification", "CardReservation",
                     "CardFinancialAdvice" -> payment(request);
                case "CardDetection", "CardValidation" -> token(request);
                case "PaymentReversal" -> reversal(request);
                case "RepeatLastMessage" -> repeatLastMessage(request);
                case "TicketReprint" -> ticketReprint(request);
                case "CardRead" -> cardRead(request);
                default -> send(cardServiceResponse(request, "Failure").attr("ElmeErrorText", "Request type not supported: " + type).end());
            }
        }

        private void payment(Element request) throws IOException {
            String type = request.getAttribute("RequestType");
            String requestId = request.getAttribute("RequestID");
            Element total = child(request, "TotalAmount");
            BigDecimal amount = total != null && !text(total).isEmpty() ? new BigDecimal(text(total).trim()) : null;
            String currency = total != null && !total.getAttribute("Currency").isEmpty() ? total.getAttribute("Currency") : "EUR";
            boolean needsAmount = !"AccountVerification".equals(type);

            if (needsAmount && (amount == null || amount.signum() <= 0)) {
                finishPayment(request, "Failure", null, "30", "Amount missing", amount, currency, null);
                return;
            }
            synchronized (stateLock) {
                if (busy) {
                    send(cardServiceResponse(request, "Failure").attr("ElmeErrorText", "Terminal busy").end());
                    return;
                }
                busy = true;
            }
            runningPaymentId = requestId;
            abortRequested = false;
            paymentConnection = this;
            try {
                String shown = amount != null ? amount.setScale(2, RoundingMode.HALF_UP) + " " + currency : "";
                if (!displayOnCashierDisplay(label(type) + " " + shown, "Bitte Karte")) {
                    return;
                }
                if (waitForCardOrAbort()) {
                    log(type + " #" + requestId + " " + shown + " -> Aborted");
                    finishPayment(request, "Aborted", null, "105", "Aborted by the POS", amount, currency, null);
                    return;
                }
                // The only decline is this local amount check, with answer code 61. There is no
                // host authorisation, so every payment-type request at or under amountLimit
                // succeeds.
                if (amount != null && amount.compareTo(amountLimit) > 0) {
                    log(type + " #" + requestId + " " + shown + " -> declined (limit " + amountLimit + ")");
                    displayOnCashierDisplay("Abgelehnt", "Limit ueberschritten");
                    finishPayment(request, "Failure", null, "61", "Amount exceeds the terminal limit of " + amountLimit + " " + currency, amount, currency, null);
                    return;
                }
                // No card is read. One of the three fixed CARDS entries is chosen by the
                // RequestID's hash, and floorMod keeps a negative hash within 0..2. Repeating a
                // RequestID therefore repeats the card, whereas a real terminal reports the card
                // actually presented.
                String[] card = CARDS[Math.floorMod(requestId.hashCode(), CARDS.length)];
                Transaction transaction = record(type, requestId, amount, currency, card);
                log(type + " #" + requestId + " " + shown + " -> Success (STAN " + transaction.stan + ", " + card[0] + ")");
                List<String> merchant = receipt(transaction, "Haendlerbeleg");
                List<String> customer = receipt(transaction, "Kundenbeleg");
                if (!printMerchant(merchant) || !printCustomer(customer)) {
                    return;
                }
                synchronized (stateLock) {
                    lastMerchantReceipt = merchant;
                    lastCustomerReceipt = customer;
                }
                finishPayment(request, "Success", transaction, "0", null, amount, currency, card);
            } finally {
                runningPaymentId = null;
                paymentConnection = null;
                synchronized (stateLock) {
                    busy = false;
                }
            }
        }

        private void reversal(Element request) throws IOException {
            String requestId = request.getAttribute("RequestID");
            Element original = child(request, "OriginalTransaction");
            String originalStan = original != null ? original.getAttribute("STAN") : "";
            String originalApproval = original != null ? original.getAttribute("AID") : "";
            Element external = descendant(request, "ExternalTransaction");
            if (external != null && originalApproval.isEmpty()) {
                originalApproval = external.getAttribute("ApprovalCode");
            }
            String posApproval = descendantText(request, "ApprovalCode");
            if (posApproval != null && originalApproval.isEmpty()) {
                originalApproval = posApproval.trim();
            }
            Transaction reversed = null;
            synchronized (stateLock) {
                for (Transaction transaction : transactions) {
                    boolean matches = (!originalStan.isEmpty() && originalStan.equals(transaction.stan))
                            || (!originalApproval.isEmpty() && originalApproval.equals(transaction.approvalCode));
                    if (matches && !transaction.reversed && !"PaymentReversal".equals(transaction.requestType)) {
                        reversed = transaction;
                    }
                }
                if (reversed != null) {
                    reversed.reversed = true;
                }
            }
            if (reversed == null) {
                log("PaymentReversal #" + requestId + " of STAN " + originalStan + " -> Failure (no such transaction)");
                finishPayment(request, "Failure", null, "25", "Original transaction not found or already reversed", null, "EUR", null);
                return;
            }
            if (!displayOnCashierDisplay("Storno " + reversed.amount + " " + reversed.currency, "")) {
                return;
            }
            String[] card = {reversed.cardCircuit, reversed.maskedPan, ""};
            Transaction transaction = record("PaymentReversal", requestId, reversed.amount, reversed.currency, card);
            log("PaymentReversal #" + requestId + " of STAN " + reversed.stan + " -> Success (STAN " + transaction.stan + ")");
            List<String> merchant = receipt(transaction, "Storno Haendlerbeleg");
            List<String> customer = receipt(transaction, "Storno Kundenbeleg");
            if (!printMerchant(merchant) || !printCustomer(customer)) {
                return;
            }
            synchronized (stateLock) {
                lastMerchantReceipt = merchant;
                lastCustomerReceipt = customer;
            }
            finishPayment(request, "Success", transaction, "0", null, reversed.amount, reversed.currency, card);
        }

        /**
         * The final answer of a payment-type request; remembered for RepeatLastMessage.
         */
        private void finishPayment(Element request, String result, Transaction transaction, String answerCode, String errorText,
                                   BigDecimal amount, String currency, String[] card) throws IOException {
            Xml response = cardServiceResponse(request, result);
            if (errorText != null) {
                response.attr("ElmeErrorCode", answerCode).attr("ElmeErrorText", errorText);
            }
            Xml body = paymentBody(transaction, answerCode, amount, currency, card, descendant(request, "TokenItem"));
            String xml = response.raw(body.toString()).end().toString();
            synchronized (stateLock) {
                lastPaymentAnswer = xml;
            }
            send(xml);
        }

        private Xml paymentBody(Transaction transaction, String answerCode, BigDecimal amount, String currency, String[] card,
                                Element tokenItem) {
            Xml body = new Xml();
            body.open("Terminal").attr("TerminalID", terminalId).attr("STAN", transaction != null ? transaction.stan : null).close();
            body.open("Tender");
            if (amount != null) {
                body.open("TotalAmount").attr("Currency", currency).text(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
            }
            if (transaction != null) {
                // AcquirerID, MerchantID, ActionCode, ReturnCode and AuthorisationType are fixed
                // strings whatever the card or amount, where a terminal reports the values its
                // host returned.
                body.open("Authorisation")
                        .attr("CardPAN", transaction.maskedPan)
                        .attr("ReceiptNumber", transaction.receiptNumber)
                        .attr("AcquirerID", "ACQ-DE-01")
                        .attr("TimeStamp", transaction.timestamp)
                        .attr("ActionCode", "000")
                        .attr("ReturnCode", "0")
                        .attr("MerchantID", "M-100200300")
                        .attr("AuthorisationType", "Online")
                        .attr("ApprovalCode", transaction.approvalCode)
                        .attr("CardCircuit", transaction.cardCircuit)
                        .attr("MaskedCardNumber", transaction.maskedPan)
                        .attr("AcquirerBatch", String.valueOf(transaction.shift))
                        .close();
            }
            body.end();
            if (card != null) {
                body.open("CardValue").open("CardCircuit").text(card[0]);
                if (!card[2].isEmpty()) {
                    body.open("ExpiryDate").text(card[2]);
                }
                body.end();
            }
            if (nlDialect) {
                // NL/CH read one PrivateData element (with the card token when there is a card, and the token
                // asked for with the request's TokenItem, as a pre-authorisation does)
                if (transaction != null) {
                    // The card token is made from the last four digits of the fixed masked number
                    // and the trace number, so it comes from this terminal's counter and not from
                    // any card data.
                    body.open("PrivateData").open("CardToken").text("CT" + transaction.maskedPan.substring(transaction.maskedPan.length() - 4) + transaction.stan);
                    if (tokenItem != null) {
                        body.open("TokenItem").attr("TokenPurpose", tokenItem.getAttribute("TokenPurpose")).attr("SecretID", tokenItem.getAttribute("SecretID"))
                                .text(String.format("TK%016X", (long) (transaction.maskedPan + transaction.requestId).hashCode() & 0xffffffffL));
                    }
                    body.end();
                }
                return body;
            }
            body.open("PrivateData").open("KeyValue").text("answer-code=" + answerCode).end();
            if (transaction != null) {
                body.open("PrivateData").open("CardHolderAuthentication").text("PIN").end();
            }
            return body;
        }

        private void repeatLastMessage(Element request) throws IOException {
            String last;
            synchronized (stateLock) {
                last = lastPaymentAnswer;
            }
            if (last == null) {
                log("RepeatLastMessage -> Failure (no payment yet)");
                send(cardServiceResponse(request, "Failure").attr("ElmeErrorText", "No last message").end());
                return;
            }
            Element original = parse(last);
            Xml response = cardServiceResponse(request, "Success");
            Xml body = new Xml();
            body.open("OriginalHeader")
                    .attr("RequestID", original.getAttribute("RequestID"))
                    .attr("RequestType", original.getAttribute("RequestType"))
                    .attr("WorkstationID", emptyToNull(original.getAttribute("WorkstationID")))
                    .attr("OverallResult", original.getAttribute("OverallResult"))
                    .close();
            log("RepeatLastMessage -> " + original.getAttribute("RequestType") + " #" + original.getAttribute("RequestID")
                    + " " + original.getAttribute("OverallResult"));
            send(response.raw(body + innerXml(last)).end());
        }

        private void ticketReprint(Element request) throws IOException {
            List<String> merchant;
            List<String> customer;
            synchronized (stateLock) {
                merchant = lastMerchantReceipt;
                customer = lastCustomerReceipt;
            }
            if (merchant == null) {
                log("TicketReprint -> Failure (no ticket yet)");
                send(cardServiceResponse(request, "Failure").attr("ElmeErrorText", "No ticket to reprint").end());
                return;
            }
            if (!printMerchant(copy(merchant)) || !printCustomer(copy(customer))) {
                return;
            }
            log("TicketReprint -> Success");
            send(cardServiceResponse(request, "Success").end());
        }

        private void cardRead(Element request) throws IOException {
            if (!displayOnCashierDisplay("Karte lesen", "Bitte Karte")) {
                return;
            }
            String requestId = request.getAttribute("RequestID");
            // CardRead takes its card from the same RequestID hash as payments, and its CardUID is
            // that hash in hexadecimal. The same RequestID always yields the same number, with
            // nothing read from a chip.
            String[] card = CARDS[Math.floorMod(requestId.hashCode(), CARDS.length)];
            Xml body = new Xml();
            body.open("CardValue").open("CardPAN").text(card[1]).open("CardCircuit").text(card[0]).open("ExpiryDate").text(card[2]).end();
            Element nfc = descendant(request, "NFCData");
            if (nfc != null && "true".equals(nfc.getAttribute("ReadUID"))) {
                body.open("PrivateData").open("CardUID").text(String.format("%08X", requestId.hashCode())).end();
            }
            log("CardRead -> Success (" + card[0] + ")");
            send(cardServiceResponse(request, "Success").raw(body.toString()).end());
        }

        private void abort(Element request) {
            Connection running = paymentConnection;
            String paymentId = running != null ? running.runningPaymentId : null;
            String result = paymentId != null ? "Success" : "Failure";
            if (paymentId != null) {
                running.abortRequested = true;
            }
            log("AbortRequest #" + request.getAttribute("RequestID") + (paymentId != null ? " for payment #" + paymentId : " (nothing running)") + " -> " + result);
            guarded(() -> send(cardServiceResponse(request, result).end()));
        }

        // ---------------------------------------------------------------- service requests

        private void service(Element request) throws IOException {
            String type = request.getAttribute("RequestType");
            switch (type) {
                // Login succeeds for any request and checks no credentials. It only echoes the
                // PasswordLevel, or "Merchant" when there is none.
                case "Login" -> {
                    log("Login -> Success");
                    String level = descendantText(request, "PasswordLevel");
                    Xml body = new Xml().open("Terminal").attr("TerminalID", terminalId).close();
                    body.open("PrivateData").open("PasswordLevel").text(level != null ? level : "Merchant").end();
                    send(serviceResponse(request, "Success").raw(body.toString()).end());
                }
                case "GetStatus" -> {
                    log("GetStatus -> Success");
                    Xml body = new Xml().open("Terminal").attr("TerminalID", terminalId).close();
                    // Printer and all three readers are always reported as "Available". Only
                    // TerminalStatus changes, following the busy flag.
                    body.open("OverallStatus")
                            .open("Identification").attr("Hardware", "StandIn T1").attr("SerialNumber", "SN-" + terminalId).text(terminalId)
                            .open("ConfigurationName").text("OPI-DE stand-in")
                            .open("ConfigurationVersion").text("1.0")
                            .open("LocalPrinterStatus").text("Available")
                            .open("TerminalStatus").text(isBusy() ? "Busy" : "Idle")
                            .open("TerminalSubStatus").text("None")
                            .open("ReaderStatus").attr("Reader", "ICC").text("Available")
                            .open("ReaderStatus").attr("Reader", "MagStripe").text("Available")
                            .open("ReaderStatus").attr("Reader", "CTLS").text("Available")
                            .end();
                    send(serviceResponse(request, "Success").raw(body.toString()).end());
                }
                case "StatusQuery" -> {
                    log("StatusQuery -> Success");
                    send(serviceResponse(request, "Success").attr("TerminalState", isBusy() ? "Busy" : "Idle").attr("CardReadingState", "Ready").end());
                }
                case "Reconciliation", "ReconciliationWithClosure" -> reconciliation(request, "ReconciliationWithClosure".equals(type));
                case "TicketReprintReconciliationWithClosure" -> {
                    List<String> report;
                    synchronized (stateLock) {
                        report = lastClosureReport;
                    }
                    if (report == null) {
                        log(type + " -> Failure (no closure yet)");
                        send(serviceResponse(request, "Failure").attr("ElmeErrorText", "No period closing yet").end());
                    } else if (printOn("Printer", copy(report))) {
                        log(type + " -> Success");
                        send(serviceResponse(request, "Success").end());
                    }
                }
                case "CheckPassword" -> {
                    String level = descendantText(request, "PasswordLevel");
                    // Only the level name is compared with three known names; no password value is
                    // read or checked. Any request naming a known level passes.
                    boolean known = level != null && List.of("Merchant", "Service", "Administrator").contains(level);
                    log("CheckPassword level " + level + " -> " + (known ? "Passed" : "Failed"));
                    Xml body = new Xml();
                    body.open("PrivateData").open("PasswordLevel").text(level != null ? level : "Unknown").open("PasswordCheck").text(known ? "Passed" : "Failed").end();
                    send(serviceResponse(request, known ? "Success" : "Failure").raw(body.toString()).end());
                }
                case "ElmeVersionInfo" -> {
                    int count;
                    synchronized (stateLock) {
                        count = transactions.size();
                    }
                    log("ElmeVersionInfo -> Success");
                    send(serviceResponse(request, "Success")
                            .attr("Version", "1.0.0-standin").attr("HostVersion", "H-2.4").attr("SerialNumber", "SN-" + terminalId)
                            .attr("PCIVersion", "6").attr("SkState", "Active").attr("ProductTableVersion", "PT-17")
                            .attr("TerminalSecurityState", "Secure").attr("RamSize", "512").attr("KeyVersionNumber", "3")
                            .attr("KeyGenerationNumber", "2").attr("TerminalLocks", "0").attr("TraceNumber", String.valueOf(stan.get()))
                            .attr("HasMonetaryTransactions", String.valueOf(count > 0)).attr("UnauthorizedOfflineTransactions", "false")
                            .attr("UnauthorizedOfflineTransactionCount", "0").end());
                }
                case "Administration" -> administration(request);
                case "CloseDay" -> reconciliation(request, true);
                // Startup and ActivateTerminal change no state here and only return the terminal
                // id.
                case "Startup", "ActivateTerminal" -> {
                    log(type + " -> Success");
                    send(serviceResponse(request, "Success").open("Terminal").attr("TerminalID", terminalId).close().end());
                }
                case "FactoryReset" -> {
                    factoryReset();
                    log("FactoryReset -> Success (log cleared)");
                    send(serviceResponse(request, "Success").end());
                }
                case "EMVDiagnosis" -> {
                    // The EMV diagnosis report is a fixed list that always reads OK; nothing is
                    // tested.
                    List<String> report = List.of("EMV-Diagnose", "Terminal " + terminalId, LocalDateTime.now().format(TIMESTAMP), "Kartenleser OK", "Schluessel OK");
                    if (printOn("Printer", report)) {
                        log("EMVDiagnosis -> Success");
                        send(serviceResponse(request, "Success").end());
                    }
                }
                // These request types are answered Success with no effect on the terminal's state
                // and no device requests, including RepeatLastMessage sent as a ServiceRequest.
                case "Initialisation", "ServiceMenu", "OnlineAgent", "ShowSales", "RepeatLastMessage", "Menu" -> {
                    log(type + " -> Success");
                    send(serviceResponse(request, "Success").end());
                }
                default -> {
                    log(type + " -> Failure (not supported)");
                    send(serviceResponse(request, "Failure").attr("ElmeErrorText", "Request type not supported: " + type).end());
                }
            }
        }

        private void administration(Element request) throws IOException {
            Element privateData = child(request, "PrivateData");
            String inner = privateData != null ? text(privateData).trim() : "";
            Xml body = new Xml();
            String what;
            // A TMS call only logs the CallTMS text and answers Success; no connection to any
            // management server is made.
            if (privateData != null && child(privateData, "CallTMS") != null) {
                what = "TMS call " + text(child(privateData, "CallTMS"));
            } else if (privateData != null && child(privateData, "FactorySettings") != null) {
                factoryReset();
                what = "factory settings";
            } else if ("ListOfOAMServerApps".equals(inner)) {
                body.open("PrivateData").open("OAMServerApplications")
                        .open("Application").text("TMS").open("Application").text("RemoteService").open("Application").text("SoftwareUpdate")
                        .end().end();
                what = "OAM server applications";
            } else if ("type=Startup".equals(inner)) {
                what = "startup";
            } else {
                what = privateData != null ? "operation " + privateData.getAttribute("type") : "operation";
            }
            log("Administration (" + what + ") -> Success");
            send(serviceResponse(request, "Success").raw(body.toString()).end());
        }

        private void reconciliation(Element request, boolean withClosure) throws IOException {
            Map<String, BigDecimal[]> totals = new LinkedHashMap<>();
            List<String> report = new ArrayList<>();
            int shift;
            synchronized (stateLock) {
                shift = shiftNumber;
                for (Transaction transaction : transactions) {
                    if (transaction.shift != shift) {
                        continue;
                    }
                    String paymentType = "PaymentRefund".equals(transaction.requestType) ? "Refund"
                            : "PaymentReversal".equals(transaction.requestType) ? "Reversal" : "Payment";
                    BigDecimal[] total = totals.computeIfAbsent(transaction.cardCircuit + "|" + paymentType + "|" + transaction.currency,
                            key -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                    total[0] = total[0].add(transaction.amount);
                    total[1] = total[1].add(BigDecimal.ONE);
                }
                if (withClosure) {
                    shiftNumber++;
                }
            }
            report.add(withClosure ? "Kassenschnitt" : "Zwischenbericht");
            report.add("Terminal " + terminalId + "  Schicht " + shift);
            Xml body = new Xml().open("Terminal").attr("TerminalID", terminalId).close().open("Reconciliation")
                    .attr("ShiftNumber", String.valueOf(shift)).attr("Status", withClosure ? "Closed" : "Open")
                    .attr("DateOfShift", LocalDateTime.now().format(TIMESTAMP));
            Xml circuitTotals = new Xml();
            for (Map.Entry<String, BigDecimal[]> entry : totals.entrySet()) {
                String[] key = entry.getKey().split("\\|");
                BigDecimal amount = entry.getValue()[0].setScale(2, RoundingMode.HALF_UP);
                int count = entry.getValue()[1].intValue();
                body.open("TotalAmount").attr("Currency", key[2]).attr("CardCircuit", key[0]).attr("PaymentType", key[1])
                        .attr("NumberPayments", String.valueOf(count)).text(amount.toPlainString());
                report.add(String.format("%-10s %-8s %3d %10s %s", key[0], key[1], count, amount.toPlainString(), key[2]));
                circuitTotals.open("CircuitTotal").attr("CardCircuit", key[0]).attr("NumberPayments", String.valueOf(count))
                        .attr("Acquirer", "ACQ-DE-01").open("TotalAmount").attr("Currency", key[2]).text(amount.toPlainString()).end();
            }
            body.raw(circuitTotals.toString());
            body.end();
            if (totals.isEmpty()) {
                report.add("keine Umsaetze");
            }
            if (!printOn("Printer", report)) {
                return;
            }
            if (withClosure) {
                synchronized (stateLock) {
                    lastClosureReport = report;
                }
            }
            log((withClosure ? "ReconciliationWithClosure" : "Reconciliation") + " shift " + shift + " -> Success (" + totals.size() + " totals)");
            send(serviceResponse(request, "Success").raw(body.toString()).end());
        }

        // ---------------------------------------------------------------- device requests

        private boolean displayOnCashierDisplay(String... lines) throws IOException {
            return deviceOutput("CashierDisplay", List.of(lines));
        }

        private boolean printOn(String target, List<String> lines) throws IOException {
            return deviceOutput(target, lines);
        }

        /** Merchant receipt: DE target Printer; NL/CH Printer with TicketType MerchantReceipt. */
        private boolean printMerchant(List<String> lines) throws IOException {
            return deviceOutput("Printer", nlDialect ? "MerchantReceipt" : null, lines);
        }

        /** Customer receipt: DE target PrinterReceipt; NL/CH Printer with TicketType CustomerReceipt. */
        private boolean printCustomer(List<String> lines) throws IOException {
            return nlDialect ? deviceOutput("Printer", "CustomerReceipt", lines) : deviceOutput("PrinterReceipt", lines);
        }

        /**
         * Sends one Output device request and waits for its DeviceResponse; false when none came.
         */
        private boolean deviceOutput(String target, List<String> lines) throws IOException {
            return deviceOutput(target, null, lines);
        }

        private boolean deviceOutput(String target, String ticketType, List<String> lines) throws IOException {
            String id = String.valueOf(deviceRequestId.incrementAndGet());
            Xml request = new Xml().open("DeviceRequest").attr("xmlns", NAMESPACE).attr("RequestID", id).attr("RequestType", "Output")
                    .open("Output").attr("OutDeviceTarget", target).attr("TicketType", ticketType);
            for (String line : lines) {
                request.open("TextLine").text(line);
            }
            int channel1Port = posChannel1Port;
            if (channel1Port > 0) {
                return deviceOutputOnChannel1(channel1Port, id, request.end().end().toString());
            }
            send(request.end().end().toString());
            try {
                long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
                while (System.nanoTime() < deadline) {
                    Element response = deviceResponses.poll(100, TimeUnit.MILLISECONDS);
                    if (response != null && id.equals(response.getAttribute("RequestID"))) {
                        return true;
                    }
                    if (socket.isClosed()) {
                        return false;
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            log("no DeviceResponse for device request " + id);
            return false;
        }

        /**
         * Dual socket: one new connection to the POS per device request; false when no
         * DeviceResponse with the same RequestID came back.
         */
        private boolean deviceOutputOnChannel1(int posPort, String id, String deviceRequest) {
            try (Socket channel1 = new Socket(InetAddress.getLoopbackAddress(), posPort)) {
                channel1.setSoTimeout(30_000);
                byte[] body = deviceRequest.getBytes(StandardCharsets.UTF_8);
                OutputStream channel1Out = channel1.getOutputStream();
                channel1Out.write(ByteBuffer.allocate(4).putInt(body.length).array());
                channel1Out.write(body);
                channel1Out.flush();
                DataInputStream channel1In = new DataInputStream(channel1.getInputStream());
                byte[] answer = new byte[channel1In.readInt()];
                channel1In.readFully(answer);
                Element response = parse(new String(answer, StandardCharsets.UTF_8));
                if ("DeviceResponse".equals(response.getTagName()) && id.equals(response.getAttribute("RequestID"))) {
                    return true;
                }
                log("unexpected answer on channel 1: " + response.getTagName());
            } catch (Exception e) {
                log("channel 1 to the POS failed: " + e);
            }
            return false;
        }

        /**
         * CardDetection / CardValidation: the card is read and its token returned (derived from the
         * request id, so the same request gives the same token).
         */
        private void token(Element request) throws IOException {
            String type = request.getAttribute("RequestType");
            String requestId = request.getAttribute("RequestID");
            if (!displayOnCashierDisplay("Karte vorhalten")) {
                return;
            }
            // The token request picks its card by the RequestID hash, as payments do. Its token is
            // the hash of masked number plus RequestID, so the same request gives the same token
            // without any card contact.
            String[] card = CARDS[Math.floorMod(requestId.hashCode(), CARDS.length)];
            Element tokenItem = descendant(request, "TokenItem");
            String purpose = tokenItem != null && !tokenItem.getAttribute("TokenPurpose").isEmpty() ? tokenItem.getAttribute("TokenPurpose") : "Tracking";
            String token = String.format("TK%016X", (long) (card[1] + requestId).hashCode() & 0xffffffffL);
            log(type + " #" + requestId + " -> Success (" + card[0] + ", token " + token + ")");
            Xml body = new Xml().open("Terminal").attr("TerminalID", terminalId).close()
                    .open("Tender").attr("LanguageCode", "nl")
                    .open("Authorisation").attr("CardCircuit", card[0]).attr("MaskedCardNumber", card[1]).close().end()
                    .open("PrivateData").open("TokenItem").attr("TokenPurpose", purpose).attr("SecretID", "Default").text(token).end();
            send(cardServiceResponse(request, "Success").raw(body.toString()).end());
        }

        /**
         * The card wait; true when an abort arrived meanwhile.
         */
        private boolean waitForCardOrAbort() {
            long deadline = System.currentTimeMillis() + cardWaitMillis;
            while (System.currentTimeMillis() < deadline) {
                if (abortRequested) {
                    return true;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return true;
                }
            }
            return abortRequested;
        }

        private void send(Xml xml) throws IOException {
            send(xml.toString());
        }

        private void send(String xml) throws IOException {
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            synchronized (out) {
                out.write(ByteBuffer.allocate(4).putInt(body.length).array());
                out.write(body);
                out.flush();
            }
        }
    }

    // -------------------------------------------------------------------- terminal state

    private Transaction record(String type, String requestId, BigDecimal amount, String currency, String[] card) {
        synchronized (stateLock) {
            String traceNumber = String.format("%06d", stan.incrementAndGet());
            // The approval code is derived locally from a hash of RequestID plus trace number and
            // reduced to six digits, not issued by an acquirer. For the same pair it is always the
            // same.
            String approval = String.format("%06d", Math.floorMod((requestId + traceNumber).hashCode(), 1_000_000));
            Transaction transaction = new Transaction(type, requestId, traceNumber, approval, String.valueOf(receiptNumber.incrementAndGet()),
                    amount != null ? amount.setScale(2, RoundingMode.HALF_UP) : BigDecimal.ZERO.setScale(2), currency, card[0], card[1],
                    LocalDateTime.now().format(TIMESTAMP), shiftNumber);
            transactions.add(transaction);
            return transaction;
        }
    }

    private void factoryReset() {
        synchronized (stateLock) {
            transactions.clear();
            lastPaymentAnswer = null;
            lastMerchantReceipt = null;
            lastCustomerReceipt = null;
            lastClosureReport = null;
            shiftNumber = 1;
        }
    }

    private boolean isBusy() {
        synchronized (stateLock) {
            return busy;
        }
    }

    private List<String> receipt(Transaction transaction, String title) {
        return List.of(
                title,
                "Terminal-ID " + terminalId,
                transaction.timestamp,
                label(transaction.requestType) + "  " + transaction.amount.toPlainString() + " " + transaction.currency,
                transaction.cardCircuit + " " + transaction.maskedPan,
                "STAN " + transaction.stan + "  Beleg " + transaction.receiptNumber,
                "Genehmigung " + transaction.approvalCode,
                "Buchung erfolgt");
    }

    private static List<String> copy(List<String> lines) {
        List<String> copy = new ArrayList<>();
        copy.add("*** KOPIE ***");
        copy.addAll(lines);
        return copy;
    }

    private static String label(String requestType) {
        return switch (requestType) {
            case "CardPayment" -> "Zahlung";
            case "PaymentRefund" -> "Gutschrift";
            case "PaymentReversal" -> "Storno";
            default -> requestType;
        };
    }

    private Xml cardServiceResponse(Element request, String result) {
        return new Xml().open("CardServiceResponse").attr("xmlns", NAMESPACE)
                .attr("RequestType", request.getAttribute("RequestType"))
                .attr("RequestID", request.getAttribute("RequestID"))
                .attr("WorkstationID", emptyToNull(request.getAttribute("WorkstationID")))
                .attr("OverallResult", result);
    }

    private Xml serviceResponse(Element request, String result) {
        return new Xml().open("ServiceResponse").attr("xmlns", NAMESPACE)
                .attr("RequestType", request.getAttribute("RequestType"))
                .attr("RequestID", request.getAttribute("RequestID"))
                .attr("WorkstationID", emptyToNull(request.getAttribute("WorkstationID")))
                .attr("OverallResult", result);
    }

    // -------------------------------------------------------------------- XML helpers

    private static Element parse(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            return document.getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException("Not XML: " + xml, e);
        }
    }

    /** The children of the root element of a stored answer, as XML text. */
    private static String innerXml(String xml) {
        int start = xml.indexOf('>') + 1;
        int end = xml.lastIndexOf("</");
        return start > 0 && end > start ? xml.substring(start, end) : "";
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static Element child(Element parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static Element descendant(Element parent, String name) {
        Node node = parent.getElementsByTagName(name).item(0);
        return node instanceof Element ? (Element) node : null;
    }

    private static String descendantText(Element parent, String name) {
        Element element = descendant(parent, name);
        return element != null ? text(element).trim() : null;
    }

    private static String text(Element element) {
        return element.getTextContent();
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    private interface IoAction {
        void run() throws IOException;
    }

    /**
     * Writes XML as it is built: open(name) starts an element (closing a pending empty one on the
     * same level), attr adds to the element just opened, text(value) gives it text and closes it,
     * close() closes an element without text, end() closes the innermost open element with
     * children, raw appends ready XML inside the element just opened.
     */
    private static final class Xml {
        private final StringBuilder xml = new StringBuilder();
        private final List<String> open = new ArrayList<>();
        private boolean tagOpen;

        Xml open(String name) {
            finishTag();
            xml.append('<').append(name);
            open.add(name);
            tagOpen = true;
            return this;
        }

        Xml attr(String name, String value) {
            if (value != null) {
                xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
            }
            return this;
        }

        Xml text(String value) {
            xml.append('>').append(escape(value)).append("</").append(open.remove(open.size() - 1)).append('>');
            tagOpen = false;
            return this;
        }

        Xml close() {
            xml.append("/>");
            open.remove(open.size() - 1);
            tagOpen = false;
            return this;
        }

        Xml raw(String inner) {
            finishTag();
            xml.append(inner);
            return this;
        }

        Xml end() {
            if (tagOpen) {
                return close();
            }
            xml.append("</").append(open.remove(open.size() - 1)).append('>');
            return this;
        }

        private void finishTag() {
            if (tagOpen) {
                xml.append('>');
                tagOpen = false;
            }
        }

        private static String escape(String value) {
            return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }

        @Override
        public String toString() {
            return xml.toString();
        }
    }
}
