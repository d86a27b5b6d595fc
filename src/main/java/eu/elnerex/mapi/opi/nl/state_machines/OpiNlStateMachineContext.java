/*
 * Holds the mutable state of one OPI NL terminal flow: terminal, payment, receipts, device
 * traffic, the service response and related values. Most fields use chained setters that return
 * this and plain getters. posData() and privateData() differ: on their first use they build a
 * value from the terminal, payment and language code, then keep it. Because of this, the terminal,
 * payment and language code must be set before those two are first called, or later changes will
 * not reach the cached objects.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.api.response.delegate.TokenDelegate;
import eu.elnerex.mapi.core.payment.Payment;
import eu.elnerex.mapi.core.terminal.ExternalTerminal;
import eu.elnerex.mapi.core.terminal.LanguageCode;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData;
import eu.elnerex.mapi.opi.core.shared_transfer_objects.PrivateData.PrivateDataBuilder;
import eu.elnerex.mapi.opi.nl.domain.Delegate;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.BarcodeBitmap;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.DeviceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.LogoBitmap;
import eu.elnerex.mapi.opi.nl.transfer_objects.PosData;
import eu.elnerex.mapi.opi.nl.transfer_objects.TextLine;

import static org.apache.commons.lang3.ObjectUtils.isEmpty;
import static org.apache.commons.lang3.ObjectUtils.isNotEmpty;

import java.util.List;

/**
 * R is the response type stored in serviceResponse, which lets each state machine keep its own
 * typed reply.
 */
public class OpiNlStateMachineContext<R extends AbstractResponse> {

  private BarcodeBitmap barcodeBitmap;
  private List<TextLine> customerReceipt;
  private List<TextLine> dccOffer;
  private Delegate delegate;
  private DeviceRequest deviceRequest;
  private DeviceResponse deviceResponse;
  private String eJournal;
  private List<TextLine> journalReceipt;
  private LanguageCode languageCode;
  private LogoBitmap logoBitmap;
  private List<TextLine> merchantReceipt;
  /**
   * The byte array is stored and returned by reference, so changes made by a caller are seen by
   * every later reader.
   */
  private byte[] newTerminalMessage;
  private String newTerminalMessageText;
  private Payment payment;
  private PosData posData;
  /**
   * This is a primitive field, so it is false until printCustomerReceipt(true) is called.
   */
  private boolean printCustomerReceipt;
  /**
   * It may be set directly or created on demand by privateData(). Once it exists, privateData()
   * returns this same builder unchanged.
   */
  private PrivateDataBuilder privateDataBuilder;
  private String requestId;
  private R serviceResponse;
  private ExternalTerminal terminal;
  private TokenDelegate tokenServiceDelegate;
  private String workstationId;

  public OpiNlStateMachineContext<R> barcodeBitmap(
      BarcodeBitmap barcodeBitmap) {
    this.barcodeBitmap = barcodeBitmap;
    return this;
  }

  public OpiNlStateMachineContext<R> customerReceipt(
      List<TextLine> customerReceipt) {
    this.customerReceipt = customerReceipt;
    return this;
  }

  public OpiNlStateMachineContext<R> dccOffer(List<TextLine> dccOffer) {
    this.dccOffer = dccOffer;
    return this;
  }

  public OpiNlStateMachineContext<R> delegate(Delegate delegate) {
    this.delegate = delegate;
    return this;
  }

  public OpiNlStateMachineContext<R> deviceRequest(DeviceRequest deviceRequest) {
    this.deviceRequest = deviceRequest;
    return this;
  }

  public OpiNlStateMachineContext<R> deviceResponse(DeviceResponse deviceResponse) {
    this.deviceResponse = deviceResponse;
    return this;
  }

  public OpiNlStateMachineContext<R> eJournal(String eJournal) {
    this.eJournal = eJournal;
    return this;
  }

  public OpiNlStateMachineContext<R> journalReceipt(
      List<TextLine> journalReceipt) {
    this.journalReceipt = journalReceipt;
    return this;
  }

  public OpiNlStateMachineContext<R> languageCode(
      LanguageCode languageCode) {
    this.languageCode = languageCode;
    return this;
  }

  public OpiNlStateMachineContext<R> logoBitmap(LogoBitmap logoBitmap) {
    this.logoBitmap = logoBitmap;
    return this;
  }

  public OpiNlStateMachineContext<R> merchantReceipt(
      List<TextLine> merchantReceipt) {
    this.merchantReceipt = merchantReceipt;
    return this;
  }

  public OpiNlStateMachineContext<R> newTerminalMessage(
      byte[] newTerminalMessage) {
    this.newTerminalMessage = newTerminalMessage;
    return this;
  }

  public OpiNlStateMachineContext<R> newTerminalMessageText(
      String newTerminalMessageText) {
    this.newTerminalMessageText = newTerminalMessageText;
    return this;
  }

  public OpiNlStateMachineContext<R> posData(PosData posData) {
    this.posData = posData;
    return this;
  }

  public OpiNlStateMachineContext<R> printCustomerReceipt(
      boolean printCustomerReceipt) {
    this.printCustomerReceipt = printCustomerReceipt;
    return this;
  }

  public OpiNlStateMachineContext<R> privateDataBuilder(PrivateDataBuilder privateDataBuilder) {
    this.privateDataBuilder = privateDataBuilder;
    return this;
  }

  public OpiNlStateMachineContext<R> requestId(String requestId) {
    this.requestId = requestId;
    return this;
  }

  public OpiNlStateMachineContext<R> serviceResponse(R serviceResponse) {
    this.serviceResponse = serviceResponse;
    return this;
  }

  public OpiNlStateMachineContext<R> terminal(ExternalTerminal terminal) {
    this.terminal = terminal;
    return this;
  }

  public OpiNlStateMachineContext<R> tokenServiceDelegate(
      TokenDelegate tokenServiceDelegate) {
    this.tokenServiceDelegate = tokenServiceDelegate;
    return this;
  }

  public OpiNlStateMachineContext<R> workstationId(String workstationId) {
    this.workstationId = workstationId;
    return this;
  }

  public Payment payment() {
    return payment;
  }

  public Delegate delegate() {
    return delegate;
  }

  public TokenDelegate tokenServiceDelegate() {
    return tokenServiceDelegate;
  }

  public String requestId() {
    return requestId;
  }

  public String workstationId() {
    return workstationId;
  }

  public byte[] newTerminalMessage() {
    return newTerminalMessage;
  }

  public String newTerminalMessageText() {
    return newTerminalMessageText;
  }

  public DeviceRequest deviceRequest() {
    return deviceRequest;
  }

  public DeviceResponse deviceResponse() {
    return deviceResponse;
  }

  public R serviceResponse() {
    return serviceResponse;
  }

  public LanguageCode languageCode() {
    return languageCode;
  }

  public ExternalTerminal terminal() {
    return terminal;
  }

  /**
   * Plain getter that can return null. Use privateData() when a builder must exist.
   */
  public PrivateDataBuilder privateDataBuilder() {
    return privateDataBuilder;
  }

  public List<TextLine> customerReceipt() {
    return customerReceipt;
  }

  public List<TextLine> merchantReceipt() {
    return merchantReceipt;
  }

  public List<TextLine> journalReceipt() {
    return journalReceipt;
  }

  public List<TextLine> dccOffer() {
    return dccOffer;
  }

  public String eJournal() {
    return eJournal;
  }

  public LogoBitmap logoBitmap() {
    return logoBitmap;
  }

  public BarcodeBitmap barcodeBitmap() {
    return barcodeBitmap;
  }

  public boolean printCustomerReceipt() {
    return printCustomerReceipt;
  }

  /**
   * This setter returns the raw context type, so chaining after it loses the generic response type
   * R.
   */
  public OpiNlStateMachineContext payment(final Payment payment) {
    this.payment = payment;
    return this;
  }

  /**
   * Builds PosData only once, when none has been set, and copies in the language code, payment
   * flags and terminal flags that apply. Later calls return the cached object even if the terminal
   * or payment has changed since then. A PosData set through the posData(PosData) setter is
   * returned as is.
   */
  public PosData posData() {
    if (isEmpty(posData)) {
      posData = new PosData();
      if (languageCode != null) {
        posData.languageCode(languageCode.value());
      }
      if (payment != null && payment.supportOfPartialApproval()) {
        posData.supportOfPartialApproval(true);
      }
      if (payment != null && isNotEmpty(payment.acquirerDiscretionaryData())) {
        posData.acquirerDiscretionaryData(payment.acquirerDiscretionaryData());
      }
      if (terminal != null && terminal.fullReport()) {
        posData.fullReport(true);
      }
      if (isNotEmpty(terminal)) {
        posData.requestTransactionInformation(terminal.requestTransactionInformation());
        posData.requestToken(terminal.requestToken());
        if (isNotEmpty(terminal.printerStatus())) {
          posData.printerStatus(terminal.printerStatus().value());
        }
        // This step runs after requestTransactionInformation has been copied, so Mifare support
        // forces both flags to true. For example, a terminal that reports
        // requestTransactionInformation false but supports Mifare cards still ends with true.
        if (terminal.supportMifareCards()) {
          posData.includeFlexo(true);
          posData.requestTransactionInformation(true);
        }
        if (terminal.includeFlexo()) {
          posData.includeFlexo(true);
        }
      }
    }
    return posData;
  }

  /**
   * Creates the private-data builder lazily and fills in the merchant and customer email addresses
   * from the terminal when they are present. Every later call returns the same builder, so values
   * added by one caller stay visible to the next.
   */
  public PrivateDataBuilder privateData() {
    if (isEmpty(privateDataBuilder)) {
      privateDataBuilder = PrivateData.builder();
      if (isNotEmpty(terminal) && isNotEmpty(terminal.merchantEmailAddress())) {
        privateDataBuilder.merchantEmailAddress(terminal.merchantEmailAddress());
      }
      if (isNotEmpty(terminal) && isNotEmpty(terminal.customerEmailAddress())) {
        privateDataBuilder.customerEmailAddress(terminal.customerEmailAddress());
      }
    }
    return privateDataBuilder;
  }
}
