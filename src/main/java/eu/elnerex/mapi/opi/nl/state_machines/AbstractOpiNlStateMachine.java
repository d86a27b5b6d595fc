/*
 * Runs one OPI exchange with a payment terminal as a state machine. It registers a listener on the
 * communication delegate, sends the service request that the subclass builds, and then handles
 * each incoming terminal message through its states. Device requests from the terminal (cashier
 * input, display output, receipts, journals, e-receipts) are routed through processing states.
 * These states store content in the shared context or pass it to the delegate, and are answered by
 * device responses written back as XML. A service response carrying the request ID that was sent
 * leads to receipt printing, optional customer identification and a signature, and finally hands a
 * Result to the delegate. Subclasses supply the request, the response class, the identification
 * and signature decisions and the result conversion, while the nested builders fill the fields and
 * the context before start().
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.Callback;
import eu.elnerex.mapi.core.CashierInputCallback;
import eu.elnerex.mapi.core.InputCallback;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.request.Param;
import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.CashierInput;
import eu.elnerex.mapi.core.payment.CommandRequest;
import eu.elnerex.mapi.core.payment.DisplayTextRequest;
import eu.elnerex.mapi.core.payment.EReceiptRequest;
import eu.elnerex.mapi.core.payment.MainTextRequest;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.TextlineFormatting;
import eu.elnerex.mapi.core.payment.receipt.Barcode;
import eu.elnerex.mapi.core.payment.receipt.Logo;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.core.virtual_socket.OpiCommunicationDelegate;
import eu.elnerex.mapi.opi.core.util.AbstractBuilder;
import eu.elnerex.mapi.opi.core.util.OpiMessageAnalyzer;
import eu.elnerex.mapi.opi.core.util.UsefulMethods;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.domain.LogLevel;
import eu.elnerex.mapi.opi.nl.domain.Logger;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.payment.OpiConnectionManager;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.Command;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.EReceipt;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutDeviceTargetType;
import eu.elnerex.mapi.opi.nl.transfer_objects.OutResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.Output;
import eu.elnerex.mapi.opi.nl.transfer_objects.OverallResultType;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;
import eu.elnerex.mapi.opi.nl.util.Workstation;
import eu.elnerex.mapi.opi.nl.xml.SimpleXmlMapper;

import org.apache.commons.lang3.ObjectUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public abstract class AbstractOpiNlStateMachine<S extends AbstractOpiNlStateMachine<S, R>, R extends AbstractResponse>
        extends AbstractContextStateMachine<OpiNlStateMachineStateType, S, OpiNlStateMachineContext<R>> {

    /**
     * Serves both directions: encoded XML is written through it, and terminal messages arrive via
     * the listener registered in REGISTERING_ON_VIRTUAL_SOCKET. It must be set by the builder
     * before start().
     */
    protected OpiCommunicationDelegate communicationDelegate;
    /**
     * May stay null; log() then does nothing.
     */
    private Logger logger;
    protected OpiConnectionManager socketManager;
    /**
     * Turns requests and responses into XML text and back; it must be set, for example by the
     * builder's no-argument xmlMapper(), before the first message is sent or parsed.
     */
    protected SimpleXmlMapper xmlMapper;
    private final OpiMessageAnalyzer opiMessageAnalyzer = new OpiMessageAnalyzer();
    /**
     * Used both to encode outgoing XML and to decode incoming bytes, so both sides must use the
     * same charset. A builder can replace the UTF-8 default.
     */
    protected Charset characterEncoding = Charset.forName("UTF-8");
    /**
     * Defaults to Workstation.id() unless the builder overrides it. It is copied into the context
     * in DETERMINING_WORKSTATION_ID and put into the requests and responses built here.
     */
    private String workstationId = Workstation.id();

    /**
     * The context starts empty; the builder methods add the delegate, payment, terminal and
     * language before start() is called.
     */
    public AbstractOpiNlStateMachine() {
        super(new OpiNlStateMachineContext<>());
    }

    public Charset characterEncoding() {
        return characterEncoding;
    }

    public String workstationId() {
        return workstationId;
    }

    public SimpleXmlMapper xmlMapper() {
        return xmlMapper;
    }

    public Logger logger() {
        return logger;
    }

    /**
     * Returns null by default, so a subclass that does not override it makes handleReturningResult
     * pass null to onResult.
     */
    protected Result convertServiceResponseToSuccessResult(R serviceResponse) {
        return null;
    }

    /**
     * Like the success variant, returns null unless overridden; it is used for every overall
     * result other than SUCCESS.
     */
    protected Result convertServiceResponseToFailureResult(R serviceResponse) {
        return null;
    };

    @Override
    public void start() {
        // Starting only requests the first state; every later step follows from handleState or
        // from the listener and delegate callbacks.
        nextState(OpiNlStateMachineStateType.REGISTERING_ON_VIRTUAL_SOCKET);
    }

    @Override
    protected void handleState(OpiNlStateMachineStateType state) {
        // The waiting state has no case below. It is left only when the message listener requests
        // ANALYSING_NEW_TERMINAL_MESSAGE or a delegate callback requests a state.
        log(LogLevel.DEBUG, "Handling state: " + state);

        switch (state) {
            case REGISTERING_ON_VIRTUAL_SOCKET: {
                // The listener is registered before the service request is written, so that the
                // terminal's reply can be received.
                registerInternalOpiMessageListener();

                nextState(OpiNlStateMachineStateType.DETERMINING_WORKSTATION_ID);

                break;
            }

            case DETERMINING_WORKSTATION_ID: {
                // Later responses, such as the input and abort input responses, read the
                // workstation ID from the context rather than from the field.
                context().workstationId(workstationId);

                nextState(OpiNlStateMachineStateType.SENDING_SERVICE_REQUEST);

                break;
            }

            case SENDING_SERVICE_REQUEST: {
                // The subclass builds the request from the context, for example from the payment
                // set by the payment-flow builder.
                AbstractServiceRequest serviceRequest = getServiceRequest(context());

                // This ID is remembered so that ANALYSING_NEW_TERMINAL_MESSAGE can tell this
                // machine's service response from other messages on the same channel.
                context().requestId(serviceRequest.requestId());

                String serviceRequestText = xmlMapper.convertToString(serviceRequest);

                log(LogLevel.TRACE, serviceRequestText);

                communicationDelegate.write(serviceRequestText.getBytes(characterEncoding));

                nextState(OpiNlStateMachineStateType.WAITING_FOR_TERMINAL_ANWSER);

                break;
            }

            // We assume a WAITING_FOR_TERMINAL_ANWSER state here, where only two messages
            // are expected: the device request, or a response message. The exact
            // identification of this message can be done inside
            // ANALYSING_NEW_TERMINAL_MESSAGE.
            case ABORT_REQUEST: {
                // The abort request carries only a type, the workstation and an empty PosData.
                // context().requestId() is left unchanged, so the later response is still matched
                // against the first request's ID.
                ServiceRequest serviceRequest = ServiceRequest.builder()
                        .requestType(RequestType.ABORT_REQUEST.value())
                        .workstationId(workstationId)
                        .posData(new PosData())
                        .build();

                String serviceRequestText = xmlMapper.convertToString(serviceRequest);

                log(LogLevel.TRACE, serviceRequestText);

                communicationDelegate.write(serviceRequestText.getBytes(characterEncoding));

                nextState(OpiNlStateMachineStateType.WAITING_FOR_TERMINAL_ANWSER);

                break;
            }

            case ANALYSING_NEW_TERMINAL_MESSAGE: {
                // The raw bytes from the listener are decoded with the same charset, and the text
                // is kept so that later states can parse it without decoding again.
                String newTerminalMessageText = new String(context().newTerminalMessage(), characterEncoding);

                context().newTerminalMessageText(newTerminalMessageText);

                log(LogLevel.TRACE, newTerminalMessageText);

                // Device requests are checked before service responses. A device request without a
                // request ID requests no next state.
                if (opiMessageAnalyzer.isDeviceRequest(newTerminalMessageText)) {
                    if (opiMessageAnalyzer.extractRequestId(newTerminalMessageText).isPresent()) {
                        nextState(OpiNlStateMachineStateType.PROCESSING_DEVICE_REQUEST);
                    }

                    break;
                }

                // For example, if the stored ID is "42", a message carrying "42" goes to
                // PROCESSING_SERVICE_RESPONSE, while one carrying "43", or no ID at all, is only
                // logged.
                Optional<String> optionalRequestId = opiMessageAnalyzer.extractRequestId(newTerminalMessageText);

                if (optionalRequestId.isPresent() && optionalRequestId.get().equals(context().requestId())) {
                    nextState(OpiNlStateMachineStateType.PROCESSING_SERVICE_RESPONSE);

                } else {
                    // Messages that do not belong to this state machine's request are dropped.

                    log(LogLevel.DEBUG, "Discarding message: not for this state machine (unmatched request ID " + optionalRequestId.orElse(null) + " )");
                }

                break;
            }

            case PROCESSING_DEVICE_REQUEST: {
                // The parsed request stays in the context, where the input, output, printer and
                // response states all read it.
                DeviceRequest deviceRequest = xmlMapper.convertToInstance(context().newTerminalMessageText(), DeviceRequest.class);

                context().deviceRequest(deviceRequest);

                switch (deviceRequest.requestType()) {
                    case INPUT: {
                        // No device response is requested for input here;
                        // PROCESSING_INPUT_DEVICE_REQUEST sends it from the cashier callback.
                        nextState(OpiNlStateMachineStateType.PROCESSING_INPUT_DEVICE_REQUEST);

                        // An input request may also carry output; that output is processed as well.

                        if (deviceRequest.output() != null) {
                            nextState(OpiNlStateMachineStateType.PROCESSING_OUTPUT_DEVICE_REQUEST);
                        }

                        break;
                    }

                    case OUTPUT: {
                        // For a delivery-box target no response states are requested here, so any
                        // answer is left to processDeliveryBoxOutput. This branch expects the
                        // request to carry output.
                        nextState(OpiNlStateMachineStateType.PROCESSING_OUTPUT_DEVICE_REQUEST);

                        if (!OutDeviceTargetType.DELIVERY_BOX.equals(deviceRequest.output().outDeviceTarget())) {
                            handleDeviceRequest();
                        }

                        break;
                    }

                    default: {
                        // Any other request type still gets the response states requested before
                        // the exception is thrown out of handleState.
                        handleDeviceRequest();

                        throw new RuntimeException("DeviceRequest with requestType " + deviceRequest.requestType() + " is currently not supported");
                    }
                }

                break;
            }

            case PROCESSING_OUTPUT_DEVICE_REQUEST: {
                // Routes by output target. A target not listed requests nothing, and a null target
                // makes the switch throw NullPointerException.
                switch (context().deviceRequest().output().outDeviceTarget()) {
                    case CASHIER_DISPLAY: {
                        nextState(OpiNlStateMachineStateType.PROCESSING_CASHIER_DISPLAY_OUTPUT);

                        break;
                    }

                    case CUSTOMER_DISPLAY: {
                        nextState(OpiNlStateMachineStateType.PROCESSING_CUSTOMER_DISPLAY_OUTPUT);

                        break;
                    }

                    case PRINTER: {
                        nextState(OpiNlStateMachineStateType.PROCESSING_PRINTER_OUTPUT);

                        break;
                    }

                    case JOURNAL_PRINTER: {
                        nextState(OpiNlStateMachineStateType.PROCESSING_JOURNAL_PRINTER_OUTPUT);

                        break;
                    }

                    case E_JOURNAL: {
                        nextState(OpiNlStateMachineStateType.PROCESSING_E_JOURNAL_OUTPUT);

                        break;
                    }

                    case DELIVERY_BOX: {
                        nextState(OpiNlStateMachineStateType.PROCESSING_DELIVERY_BOX_OUTPUT);

                        break;
                    }
                }

                break;
            }

            case PROCESSING_CASHIER_DISPLAY_OUTPUT: {
                // The delegate is shown the lines and their joined text; no device response is
                // requested here.
                handleDisplayCashier();

                break;
            }

            case PROCESSING_CUSTOMER_DISPLAY_OUTPUT: {
                handleCustomerDisplay();

                break;
            }

            case PROCESSING_PRINTER_OUTPUT: {
                // An attached e-receipt is requested first, and then the state for the ticket
                // type. A ticket type not listed throws.
                if (context().deviceRequest().output().eReceipt() != null) {
                    nextState(OpiNlStateMachineStateType.PROCESSING_E_RECEIPT_OUTPUT);
                }

                switch (context().deviceRequest().output().ticketType()) {
                    case CUSTOMER_RECEIPT: {
                        nextState(OpiNlStateMachineStateType.PROCESSING_CUSTOMER_RECEIPT_PRINTER);

                        break;
                    }

                    case MERCHANT_RECEIPT: {
                        nextState(OpiNlStateMachineStateType.PROCESSING_MERCHANT_RECEIPT_PRINTER);

                        break;
                    }

                    case DCC_OFFER: {
                        nextState(OpiNlStateMachineStateType.PROCESSING_DCC_OFFER_PRINTER);

                        break;
                    }

                    default: {
                        throw new RuntimeException("DeviceRequest with ticketType " + context().deviceRequest().output().ticketType() + " is currently not supported");
                    }
                }

                break;
            }

            case PROCESSING_CUSTOMER_RECEIPT_PRINTER: {
                handleProcessPrinterAndJournalOutputDeviceRequest();

                break;
            }

            case PROCESSING_MERCHANT_RECEIPT_PRINTER: {
                // Merchant receipt lines are only stored here; they are printed later from
                // PRINTING_RECEIPTS_AND_STORING_E_JOURNAL.
                context().merchantReceipt(context().deviceRequest().output().textLines());

                break;
            }

            case PROCESSING_DCC_OFFER_PRINTER: {
                // The DCC offer is stored and passed to the delegate right away. Because it stays
                // in the context, PRINTING_RECEIPTS_AND_STORING_E_JOURNAL also requests
                // PRINTING_DCC_OFFER for it.
                handleProcessingDccOffer();

                break;
            }

            case PROCESSING_JOURNAL_PRINTER_OUTPUT: {
                handleProcessingJournalPrinter();

                break;
            }

            case PROCESSING_E_JOURNAL_OUTPUT: {
                // The e-journal is taken as raw XML text from the message itself, not from the
                // parsed DeviceRequest.
                String eJournalXml = opiMessageAnalyzer.retrieveEJournalXml(context().newTerminalMessageText());

                context().eJournal(eJournalXml);

                break;
            }

            case PROCESSING_DELIVERY_BOX_OUTPUT: {
                processDeliveryBoxOutput();

                break;
            }

            case PROCESSING_E_RECEIPT_OUTPUT: {
                processEReceipt();
                break;
            }

            case PROCESSING_INPUT_DEVICE_REQUEST: {
                // The cashier is given the joined display text (or "" when there is no output),
                // the lines as core text lines, and the command's limits. The device response is
                // sent later, from the callback.
                Command command = context().deviceRequest().input().command();
                Output inputOutput = context().deviceRequest().output();

                Optional<CashierInput> cashierInput = Optional.of(
                        new CashierInput(inputOutput != null ? processCashierDisplayOutputDeviceRequest().orElse("") : "",
                        inputOutput != null && inputOutput.textLines() != null
                                ? inputOutput.textLines().stream()
                                        .map(TextLine::toCoreTextLine)
                                        .collect(Collectors.toList())
                                : Collections.emptyList(),
                        new CommandRequest(command.minLength(),
                                command.maxLength(),
                                command.timeOut(),
                                command.unpredicatableNumber(),
                                command.command()))
                );

                if (cashierInput.isPresent()) {

                    context().delegate().askCashierInput(cashierInput.get(), new InputCallback() {
                        @Override
                        public void passInput(CashierInputCallback cashierInputCallback) {
                            // The command name selects which typed value of the callback is sent;
                            // for example, "GetAmount" sends numberCommand(). Unknown names, or a
                            // missing input or command, fall back to the generic device-response
                            // states.
                            if (ObjectUtils.isNotEmpty(context().deviceRequest().input()) && ObjectUtils.isNotEmpty(context().deviceRequest().input().command())) {

                                switch (context().deviceRequest().input().command().command()) {
                                    case "GetConfirmation": {
                                        sendInputDeviceResponse(cashierInputCallback.booleanCommand());
                                        break;
                                    }
                                    case "GetChar": {
                                        sendInputDeviceResponse(cashierInputCallback.charCommand());
                                        break;
                                    }
                                    case "GetMenu":
                                    case "GetAmount":
                                    case "GetDecimals": {
                                        sendInputDeviceResponse(cashierInputCallback.numberCommand());
                                        break;
                                    }
                                    default: {
                                        handleDeviceRequest();
                                        break;
                                    }
                                }

                            } else {
                                handleDeviceRequest();
                            }
                        }

                        @Override
                        public void abort() {
                            // When the cashier aborts, an abort input response is written instead
                            // of any input value.
                            sendAbortInputDeviceResponse();
                        }
                    });

                    // The machine waits for the terminal now; the input response itself is written
                    // whenever the delegate calls back.
                    nextState(OpiNlStateMachineStateType.WAITING_FOR_TERMINAL_ANWSER);
                }

                break;
            }

            case SENDING_DEVICE_RESPONSE: {
                // Always answers with a success output response for the current device request.
                handleSuccessDeviceResponse();

                break;
            }

            case PROCESSING_SERVICE_RESPONSE: {
                handleServiceResponse();

                break;
            }

            case PRINTING_RECEIPTS_AND_STORING_E_JOURNAL: {
                // Each collected item requests its own state. For example, with customer and
                // merchant receipts but no journal, e-journal or DCC offer, only
                // PRINTING_CUSTOMER_RECEIPT and PRINTING_MERCHANT_RECEIPT are requested.
                if (UsefulMethods.notNull(context().customerReceipt())) {
                    nextState(OpiNlStateMachineStateType.PRINTING_CUSTOMER_RECEIPT);
                }

                if (UsefulMethods.notNull(context().merchantReceipt())) {
                    nextState(OpiNlStateMachineStateType.PRINTING_MERCHANT_RECEIPT);
                }

                if (UsefulMethods.notNull(context().journalReceipt())) {
                    nextState(OpiNlStateMachineStateType.PRINTING_JOURNAL_RECEIPT);
                }

                if (UsefulMethods.notNull(context().eJournal())) {
                    nextState(OpiNlStateMachineStateType.STORING_E_JOURNAL);
                }

                if (UsefulMethods.notNull(context().dccOffer())) {
                    nextState(OpiNlStateMachineStateType.PRINTING_DCC_OFFER);
                }

                break;
            }

            case PRINTING_CUSTOMER_RECEIPT: {
                handlePrintCustomerReceipt();

                break;
            }

            case PRINTING_MERCHANT_RECEIPT: {
                handlePrintMerchantReceipt();

                break;
            }

            case PRINTING_JOURNAL_RECEIPT: {
                handlePrintJournalReceipt();

                break;
            }

            case STORING_E_JOURNAL: {
                handleStoreEJournal();

                break;
            }

            case PRINTING_DCC_OFFER: {
                handlePrintDccOffer();

                break;
            }

            case ASKING_CUSTOMER_IDENTIFICATION: {
                // The machine waits for the delegate; proceed() continues to the signature
                // decision, and nothing from the identification is recorded.
                context().delegate().askCustomerIdentification(new Callback() {
                    @Override
                    public void proceed() {
                        nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
                    }
                });

                break;
            }

            case ASKING_SIGNATURE: {
                // The merchant signature takes precedence, so at most one signature is asked for
                // before the result is returned.
                if (requestMerchantSignature(context().serviceResponse())) {
                    nextState(OpiNlStateMachineStateType.ASKING_MERCHANT_SIGNATURE);
                } else if (requestCustomerSignature(context().serviceResponse())) {
                    nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_SIGNATURE);
                } else {
                    nextState(OpiNlStateMachineStateType.RETURNING_RESULT);
                }

                break;
            }

            case ASKING_MERCHANT_SIGNATURE: {
                // The result is returned only after the delegate calls proceed().
                context().delegate().askMerchantSignature(new Callback() {
                    @Override
                    public void proceed() {
                        nextState(OpiNlStateMachineStateType.RETURNING_RESULT);
                    }
                });

                break;
            }

            case ASKING_CUSTOMER_SIGNATURE: {
                // As with the merchant signature, the result waits for the delegate's proceed().
                context().delegate().askCustomerSignature(new Callback() {
                    @Override
                    public void proceed() {
                        nextState(OpiNlStateMachineStateType.RETURNING_RESULT);
                    }
                });

                break;
            }

            case RETURNING_RESULT: {
                // Needs context().serviceResponse(), which is set in PROCESSING_SERVICE_RESPONSE.
                handleReturningResult();

                break;
            }

            case STOPPING_STATE_MACHINE: {
                notifyStopped();

                break;
            }
        }
    }

    /**
     * Passes the e-receipt URL and status to the delegate with null as the third argument. The
     * eReceipt is non-null here because PROCESSING_PRINTER_OUTPUT requests this state only in that
     * case.
     */
    protected void processEReceipt() {
        EReceipt eReceipt = context().deviceRequest().output().eReceipt();
        context().delegate().eReceipt(new EReceiptRequest(eReceipt.url(), eReceipt.status(), null));
    }

    protected void handleStoreEJournal() {
        context().delegate().storeEJournal(context().eJournal());
    }

    /**
     * The journal receipt carries only formatted lines, with no logo, barcode or printing flag.
     */
    protected void handlePrintJournalReceipt() {
        PaymentReceipt paymentReceipt = PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(context().journalReceipt()))
                .build();

        context().delegate().printJournalReceipt(paymentReceipt);
    }

    protected void handlePrintMerchantReceipt() {
        PaymentReceipt paymentReceipt = PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(context().merchantReceipt()))
                .build();

        context().delegate().printMerchantReceiptAndSignature(paymentReceipt);
    }

    /**
     * The bitmaps stored by handleProcessPrinterAndJournalOutputDeviceRequest are attached only
     * when both the bitmap and its data exist. printingRequired reflects whether the terminal
     * asked for one or more copies.
     */
    protected void handlePrintCustomerReceipt() {
        PaymentReceipt.PaymentReceiptBuilder builder = PaymentReceipt.builder();

        if (context().logoBitmap() != null && context().logoBitmap().bitmapData() != null) {
            builder.logo(new Logo(context().logoBitmap().name(),
                    context().logoBitmap().bitmapData().bitmapData(),
                    context().logoBitmap().bitmapData().bitmapHash()));
        }

        if (context().barcodeBitmap() != null && context().barcodeBitmap().bitmapData() != null) {
            builder.barcode(new Barcode(context().barcodeBitmap().barcodeType(),
                    context().barcodeBitmap().barcodeNr(),
                    context().barcodeBitmap().bitmapData().bitmapData(),
                    context().barcodeBitmap().bitmapData().bitmapHash()));
        }

        PaymentReceipt paymentReceipt = builder
                .formattedTextLines(convertTextlines(context().customerReceipt()))
                .printingRequired(context().printCustomerReceipt())
                .build();

        context().delegate().printCustomerReceiptAndSignature(paymentReceipt);
    }

    protected void handlePrintDccOffer() {
        PaymentReceipt paymentReceipt = PaymentReceipt.builder()
                .formattedTextLines(convertTextlines(context().dccOffer()))
                .build();

        context().delegate().printDccOffer(paymentReceipt);
    }

    /**
     * Returns an empty list for null input. The height and width of each line are each mapped
     * through TextlineFormatting.findByValue, and text and menu item are kept unchanged.
     */
    protected List<eu.elnerex.mapi.core.payment.TextLine> convertTextlines(List<TextLine> textLines) {
        List<eu.elnerex.mapi.core.payment.TextLine> formattedTexlines = new ArrayList<>();

        if (textLines != null) {
            for (TextLine line : textLines) {
                eu.elnerex.mapi.core.payment.TextLine textLine = new eu.elnerex.mapi.core.payment.TextLine(
                        line.text(),
                        TextlineFormatting.findByValue(line.height()),
                        TextlineFormatting.findByValue(line.width()),
                        line.menuItem()
                );

                formattedTexlines.add(textLine);
            }
        }

        return formattedTexlines;
    }

    protected void handleReturningResult() {
        R serviceResponse = context().serviceResponse();
        Result result;

        // Any overall result other than SUCCESS, including null, goes to the failure conversion.
        if (OverallResultType.SUCCESS.equals(serviceResponse.overallResultType())) {
            result = convertServiceResponseToSuccessResult(serviceResponse);

        } else {
            result = convertServiceResponseToFailureResult(serviceResponse);
        }

        context().delegate().onResult(result);

        nextState(OpiNlStateMachineStateType.STOPPING_STATE_MACHINE);
    }

    private void registerInternalOpiMessageListener() {
        // Each incoming message overwrites the previous one in the context before the analysis
        // state is requested.
        communicationDelegate.newMessage(new OpiCommunicationDelegate.MessageCallback() {
            @Override
            public void message(byte[] message) {
                context().newTerminalMessage(message);

                nextState(OpiNlStateMachineStateType.ANALYSING_NEW_TERMINAL_MESSAGE);
            }
        });
    }

    /**
     * The generic path for a device request: a success device response, then a wait for the next
     * terminal message.
     */
    protected void handleDeviceRequest() {
        nextState(OpiNlStateMachineStateType.SENDING_DEVICE_RESPONSE);
        nextState(OpiNlStateMachineStateType.WAITING_FOR_TERMINAL_ANWSER);
    }

    protected void handleDisplayCashier() {
        // Lines are passed both as core text lines and as one joined string. The token delegate
        // gets only the joined string, and only when no delegate is set.
        if (context().delegate() != null && ObjectUtils.isNotEmpty(context().deviceRequest().output().textLines())) {
            context().delegate().showTerminalOutputLines(context().deviceRequest().output().textLines().stream().map(TextLine::toCoreTextLine).collect(Collectors.toList()));
        }
        Optional<String> output = processCashierDisplayOutputDeviceRequest();
        if (output.isPresent()) {
            if (context().delegate() != null) {
                context().delegate().showTerminalOutput(Collections.singletonList(output.get()));
            } else if (context().tokenServiceDelegate() != null) {
                context().tokenServiceDelegate().showTerminalOutput(Collections.singletonList(output.get()));
            }
        }
    }

    protected void handleCustomerDisplay() {
        // Main and sub text may each be null when the output lacks them.
        if (context().deviceRequest().hasCustomerDisplayOutput()) {
            context().delegate().showOnCustomerDisplay(customerDisplayMainText(), customerDisplaySubText());
        }
    }

    protected MainTextRequest customerDisplayMainText() {
        Output output = context().deviceRequest().output();
        // Returns null when the output has no main text, and otherwise copies its text, ID and
        // language code.
        if (output.mainText() != null) {

            return new MainTextRequest(
                    output.mainText().text(),
                    output.mainText().textID(),
                    output.mainText().languageCode());
        }
        return null;
    }

    protected DisplayTextRequest customerDisplaySubText() {
        Output output = context().deviceRequest().output();
        if (output.subText() != null) {
            return new DisplayTextRequest(output.subText().text());
        }
        return null;
    };

    protected void handleServiceResponse() {
        // Parsed with the subclass's response class. It is stored because ASKING_SIGNATURE and
        // RETURNING_RESULT read it from the context.
        R serviceResponse = xmlMapper.convertToInstance(context().newTerminalMessageText(), getServiceResponseClass());

        context().serviceResponse(serviceResponse);

        // Receipt printing is requested before the identification or signature path, which ends in
        // RETURNING_RESULT.
        nextState(OpiNlStateMachineStateType.PRINTING_RECEIPTS_AND_STORING_E_JOURNAL);

        if (requestCustomerIdentification(serviceResponse)) {
            nextState(OpiNlStateMachineStateType.ASKING_CUSTOMER_IDENTIFICATION);

        } else {
            nextState(OpiNlStateMachineStateType.ASKING_SIGNATURE);
        }
    }

    /**
     * The request type is always OUTPUT and the target is read from the request's output, so the
     * request is expected to carry output. This includes the fallback paths for input commands.
     */
    protected void handleSuccessDeviceResponse() {
        DeviceRequest deviceRequest = context().deviceRequest();
        DeviceResponse deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.OUTPUT.value())
                .output(DeviceResponse.buildOutput(deviceRequest.output().outDeviceTarget(), OutResultType.SUCCESS))
                .requestId(deviceRequest.requestId())
                .workstationId(workstationId)
                .overallResult(OverallResultType.SUCCESS.value())
                .build();

        String deviceResponseText = xmlMapper.convertToString(deviceResponse);

        log(LogLevel.TRACE, deviceResponseText);

        communicationDelegate.write(deviceResponseText.getBytes(characterEncoding));
    }

    /**
     * The same response as the success variant, but with FAILURE both as the output result and as
     * the overall result.
     */
    protected void handleFailureDeviceResponse() {
        DeviceRequest deviceRequest = context().deviceRequest();
        DeviceResponse deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.OUTPUT.value())
                .output(DeviceResponse.buildOutput(deviceRequest.output().outDeviceTarget(), OutResultType.FAILURE))
                .requestId(deviceRequest.requestId())
                .workstationId(workstationId())
                .overallResult(OverallResultType.FAILURE.value())
                .build();

        String deviceResponseText = xmlMapper.convertToString(deviceResponse);

        log(LogLevel.TRACE, deviceResponseText);

        communicationDelegate.write(deviceResponseText.getBytes(characterEncoding));
    }

    /**
     * Empty by default; this is where a delivery-box target ends, with no device response sent
     * here.
     */
    protected void processDeliveryBoxOutput() {

    }

    /**
     * When the request has no output, the output target defaults to CASHIER_DISPLAY. The overall
     * result is SUCCESS, and the abort is carried only in the input part.
     */
    private void sendAbortInputDeviceResponse() {
        DeviceRequest deviceRequest = context().deviceRequest();
        DeviceResponse deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.INPUT.value())
                .input(DeviceResponse.buildAbortInput())
                .output(DeviceResponse.buildOutput(deviceRequest.output() != null ? deviceRequest.output().outDeviceTarget() : OutDeviceTargetType.CASHIER_DISPLAY, OutResultType.SUCCESS))
                .requestId(context().deviceRequest().requestId())
                .workstationId(context().workstationId())
                .overallResult(OverallResultType.SUCCESS.value())
                .build();

        String deviceResponseText = xmlMapper.convertToString(deviceResponse);

        log(LogLevel.TRACE, deviceResponseText);

        communicationDelegate.write(deviceResponseText.getBytes(characterEncoding));
    }

    /**
     * The typed value (boolean, char or number, chosen by the callback) is passed to buildInput
     * together with the command name. The output target defaults as in the abort response.
     */
    protected <T> void sendInputDeviceResponse(T input) {
        DeviceRequest deviceRequest = context().deviceRequest();
        DeviceResponse deviceResponse = DeviceResponse.builder()
                .requestType(RequestType.INPUT.value())
                .input(DeviceResponse.buildInput(input, deviceRequest.input().command().command()))
                .output(DeviceResponse.buildOutput(deviceRequest.output() != null ? deviceRequest.output().outDeviceTarget() : OutDeviceTargetType.CASHIER_DISPLAY, OutResultType.SUCCESS))
                .requestId(context().deviceRequest().requestId())
                .workstationId(context().workstationId())
                .overallResult(OverallResultType.SUCCESS.value())
                .build();

        String deviceResponseText = xmlMapper.convertToString(deviceResponse);

        log(LogLevel.TRACE, deviceResponseText);

        communicationDelegate.write(deviceResponseText.getBytes(characterEncoding));
    }

    /**
     * For example, lines " Insert card " and "PIN" give "Insert card\nPIN\n". Null texts are
     * skipped, and if there are no lines or all texts are null the result is empty. A blank text
     * still adds "\n".
     */
    protected Optional<String> processCashierDisplayOutputDeviceRequest() {
        StringBuilder output = new StringBuilder();

        if (context().deviceRequest().output().textLines() != null) {
            for (TextLine textLine : context().deviceRequest().output().textLines()) {
                if (textLine.text() != null) {
                    output.append(textLine.text().trim()).append("\n");
                }
            }
        }

        if (output.length() > 0) {
            return Optional.of(output.toString());
        }

        return Optional.empty();
    };

    /**
     * Builds the request sent in SENDING_SERVICE_REQUEST; its requestId() becomes the ID that
     * responses are matched against.
     */
    protected abstract AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context);

    /**
     * Used by handleServiceResponse to parse the terminal's response text.
     */
    protected abstract Class<R> getServiceResponseClass();

    /**
     * Decides whether ASKING_CUSTOMER_IDENTIFICATION comes before the signature decision.
     */
    protected abstract boolean requestCustomerIdentification(R serviceResponse);

    /**
     * Checked before requestCustomerSignature; when true, the customer signature is not asked.
     */
    protected abstract boolean requestMerchantSignature(R serviceResponse);

    protected abstract boolean requestCustomerSignature(R serviceResponse);

    /**
     * Every log call in this class goes through here and is dropped when no logger is set.
     */
    public void log(LogLevel level, String text) {
        if (UsefulMethods.notNull(logger)) {
            logger.log(level, text);
        }
    }

    protected void handleProcessPrinterAndJournalOutputDeviceRequest() {
        boolean required;
        // For example, 0 copies still stores the lines but marks printing as not required, while 1
        // or more marks it as required.
        if (context().deviceRequest().output().receiptCopies() > 0) {
            required = true;
        } else {
            required = false;
        }

        context().customerReceipt(context().deviceRequest().output().textLines());
        context().printCustomerReceipt(required);
        // keep the bitmaps in the context for printing the customer receipt later
        if (context().deviceRequest().output().logoBitmap() != null) {
            context().logoBitmap(context().deviceRequest().output().logoBitmap());
        }
        if (context().deviceRequest().output().barcodeBitmap() != null) {
            context().barcodeBitmap(context().deviceRequest().output().barcodeBitmap());
        }

        // special case for submenu: print the customer receipt right away
        if (this instanceof SubMenuStateMachine) {
            if (UsefulMethods.notNull(context().customerReceipt())) {
                handlePrintCustomerReceipt();
            }
        }
    }

    protected void handleProcessingDccOffer() {
        // Stored first, because handlePrintDccOffer reads the lines from the context.
        context().dccOffer(context().deviceRequest().output().textLines());
        handlePrintDccOffer();
    }

    protected void handleProcessingJournalPrinter() {
        // Only stored; printing happens through PRINTING_JOURNAL_RECEIPT after the service
        // response.
        context().journalReceipt(context().deviceRequest().output().textLines());
    }

    /**
     * Joins the values of all params named "RSVUID" with no separator; for example, "AB" and "CD"
     * give "ABCD". No match gives "", and a missing flexo or param list gives null.
     */
    protected String getCardUIDFromCardServiceResponse(CardServiceResponse cardServiceResponse) {
        if (ObjectUtils.isNotEmpty(cardServiceResponse.flexo()) && ObjectUtils.isNotEmpty(cardServiceResponse.flexo().param())) {
            return cardServiceResponse.flexo().param().stream()
                    .filter(param -> param.name().equals("RSVUID"))
                    .map(Param::value)
                    .collect(Collectors.joining());
        }
        return null;
    }

    /**
     * Sets fields on AbstractBuilder's construction, and returns this cast to B so that chains
     * keep the subclass builder type.
     */
    private static abstract class Builder<S extends AbstractOpiNlStateMachine<S, R>, B extends Builder<S, B, R>, R extends AbstractResponse> extends AbstractBuilder<S> {

        public B characterEncoding(Charset charset) {
            construction.characterEncoding = charset;

            return (B)this;
        }

        /**
         * Uses the shared SimpleXmlMapper.instance() instead of a given mapper.
         */
        public B xmlMapper() {
            construction.xmlMapper = SimpleXmlMapper.instance();

            return (B)this;
        }

        public B xmlMapper(SimpleXmlMapper xmlMapper) {
            construction.xmlMapper = xmlMapper;

            return (B)this;
        }

        public B opiCommunicationDelegate(OpiCommunicationDelegate opiCommunicationDelegate) {
            construction.communicationDelegate = opiCommunicationDelegate;

            return (B)this;
        }

        public B socketManager(OpiConnectionManager socketManager) {
            construction.socketManager = socketManager;

            return (B)this;
        }

        /**
         * The cast is needed because a private field cannot be reached through the type variable
         * S.
         */
        public B workstationId(String workstationId) {
            ((AbstractOpiNlStateMachine<S, R>) construction).workstationId = workstationId;

            return (B)this;
        }

        public B logger(Logger logger) {
            ((AbstractOpiNlStateMachine<S, R>) construction).logger = logger;

            return (B)this;
        }

        public B languageCode(LanguageCode languageCode) {
            // Stored in the context rather than in a field, so it is available to the subclass
            // when it builds its request.
            construction.context().languageCode(languageCode);

            return (B)this;
        }

        public B terminal(ExternalTerminal terminal) {
            construction.context().terminal(terminal);

            return (B)this;
        }
    }

    /**
     * A token flow sets only the token delegate, so handleDisplayCashier falls back to it for
     * cashier display text.
     */
    public static abstract class AbstractTokenFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>, B extends AbstractTokenFlowBuilder<S, B, R>, R extends AbstractResponse> extends Builder<S, B, R> {

        public B initialiseAsTokenFlow(TokenDelegate tokenServiceDelegate) {
            construction.context().tokenServiceDelegate(tokenServiceDelegate);

            return (B)this;
        }
    }

    public static abstract class AbstractPaymentFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>, B extends AbstractPaymentFlowBuilder<S, B, R>, R extends AbstractResponse> extends Builder<S, B, R> {

        /**
         * Sets both the payment that the subclass request is built from and the delegate that
         * receives prompts, receipts and the result.
         */
        public B initialiseAsPaymentFlow(Payment payment, Delegate delegate) {
            construction.context().payment(payment);
            construction.context().delegate(delegate);

            return (B)this;
        }
    }

    public static abstract class AbstractAdministrationFlowBuilder<S extends AbstractOpiNlStateMachine<S, R>, B extends AbstractAdministrationFlowBuilder<S, B, R>, R extends AbstractResponse> extends Builder<S, B, R> {

        /**
         * An administration flow sets the delegate without any payment in the context.
         */
        public B initialiseAsAdministrationFlow(Delegate delegate) {
            construction.context().delegate(delegate);

            return (B)this;
        }
    }
}
