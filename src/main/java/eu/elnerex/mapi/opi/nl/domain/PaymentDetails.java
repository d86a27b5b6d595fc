/*
 * Holds the details of one card payment result. There are no setters: values come either from the
 * nested builder, whose build() passes all twenty fields to the full constructor, or from
 * fromCardServiceResponse, which assigns fields of a fresh instance directly from a parsed card
 * service response. Any field that neither path supplies stays null, so every accessor may return
 * null and callers must allow for that.
 */
package eu.elnerex.mapi.opi.nl.domain;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.payment.AuthorisationResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.CardServiceResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TerminalResponse;
import eu.elnerex.mapi.opi.nl.transfer_objects.TotalAmount;

import java.math.BigDecimal;

public class PaymentDetails {
  private String requestId;
  private String stan;
  private String terminalId;
  private String currency;
  private BigDecimal amount;
  private String timestamp;
  /**
   * fromCardServiceResponse never fills acquirerId, merchantId, token or cardToken. Only the
   * builder or the full constructor sets them.
   */
  private String acquirerId;
  private String acquirerBatch;
  private String merchantId;
  private PaymentCard paymentCard;
  private String approvalCode;
  private String workstationId;
  /**
   * The three flags are boxed, so null can stand for a flag the response did not carry, separate
   * from an explicit false.
   */
  private Boolean requestCustomerSignature;
  private Boolean requestMerchantSignature;
  private Boolean requestCustomerIdentification;
  private String trxReferenceNumber;
  private String token;
  private String cardToken;
  /**
   * Both correlation IDs are copied from the tender, not from its authorisation response.
   */
  private String hostCorrelationID;
  private String posCorrelationID;

  /**
   * Entry point for code outside this package, since the builder's constructor is package-private.
   */
  public static PaymentDetailsBuilder builder() {
    return new PaymentDetailsBuilder();
  }

  /**
   * Leaves every field null. fromCardServiceResponse starts from this and then assigns fields one
   * by one.
   */
  public PaymentDetails() {
  }

  /**
   * The order here must match the argument order in PaymentDetailsBuilder.build() exactly. Most
   * neighbouring parameters are Strings, so a swapped pair still compiles and silently puts values
   * in the wrong fields.
   */
  public PaymentDetails(String requestId, String stan, String terminalId, String currency, BigDecimal amount, String timestamp, String acquirerId, String acquirerBatch, String merchantId, PaymentCard paymentCard, String approvalCode, String workstationId, Boolean requestCustomerSignature, Boolean requestMerchantSignature, Boolean requestCustomerIdentification, String trxReferenceNumber, String token, String cardToken, String hostCorrelationID, String posCorrelationID) {
    this.requestId = requestId;
    this.stan = stan;
    this.terminalId = terminalId;
    this.currency = currency;
    this.amount = amount;
    this.timestamp = timestamp;
    this.acquirerId = acquirerId;
    this.acquirerBatch = acquirerBatch;
    this.merchantId = merchantId;
    this.paymentCard = paymentCard;
    this.approvalCode = approvalCode;
    this.workstationId = workstationId;
    this.requestCustomerSignature = requestCustomerSignature;
    this.requestMerchantSignature = requestMerchantSignature;
    this.requestCustomerIdentification = requestCustomerIdentification;
    this.trxReferenceNumber = trxReferenceNumber;
    this.token = token;
    this.cardToken = cardToken;
    this.hostCorrelationID = hostCorrelationID;
    this.posCorrelationID = posCorrelationID;
  }

  /**
   * Accessors follow record-style names without a get prefix and return the stored reference
   * unchanged.
   */
  public String requestId() {
    return requestId;
  }

  public String stan() {
    return stan;
  }

  public String terminalId() {
    return terminalId;
  }

  public String currency() {
    return currency;
  }

  public BigDecimal amount() {
    return amount;
  }

  public String timestamp() {
    return timestamp;
  }

  public String acquirerId() {
    return acquirerId;
  }

  public String acquirerBatch() {
    return acquirerBatch;
  }

  public String merchantId() {
    return merchantId;
  }

  /**
   * Returns the held PaymentCard instance itself, so every caller shares one object.
   */
  public PaymentCard paymentCard() {
    return paymentCard;
  }

  public String approvalCode() {
    return approvalCode;
  }

  public String workstationId() {
    return workstationId;
  }

  public Boolean requestCustomerSignature() {
    return requestCustomerSignature;
  }

  public Boolean requestMerchantSignature() {
    return requestMerchantSignature;
  }

  public Boolean requestCustomerIdentification() {
    return requestCustomerIdentification;
  }

  public String trxReferenceNumber() {
    return trxReferenceNumber;
  }

  public String token() {
    return token;
  }

  public String cardToken() {
    return cardToken;
  }

  public String hostCorrelationID() {
    return hostCorrelationID;
  }

  public String posCorrelationID() {
    return posCorrelationID;
  }

  /**
   * Copies what is present in the response and checks each nested part for null, so a partial
   * response gives a partly filled result instead of an exception; the response argument itself
   * must not be null. For example, a response with a terminal but no tender yields requestId,
   * workstationId, stan and terminalId, while amount, currency, card and correlation IDs stay
   * null.
   */
  public static PaymentDetails fromCardServiceResponse(CardServiceResponse cardServiceResponse) {
    PaymentDetails paymentDetails = new PaymentDetails();
    // requestId and workstationId are taken from the top-level response with no check, so they are
    // set whenever the response exists.
    paymentDetails.requestId = cardServiceResponse.requestId();
    paymentDetails.workstationId = cardServiceResponse.workstationId();

    TerminalResponse terminal = cardServiceResponse.terminal();
    if (terminal != null) {
      paymentDetails.stan = terminal.stan();
      paymentDetails.terminalId = terminal.terminalId();
    }

    // tender() is called again for each part below, and this single null check guards all of those
    // calls.
    if (cardServiceResponse.tender() != null) {
      TotalAmount totalAmount = cardServiceResponse.tender().totalAmount();
      // Currency and amount are set together or not at all, so a non-null amount always has its
      // currency read from the same TotalAmount.
      if (totalAmount != null) {
        paymentDetails.currency = totalAmount.currency();
        paymentDetails.amount = totalAmount.amount();
      }

      AuthorisationResponse authorisationResponse = cardServiceResponse.tender().authorisationResponse();
      if (authorisationResponse != null) {
        paymentDetails.timestamp = authorisationResponse.timestamp();
        paymentDetails.acquirerBatch = authorisationResponse.acquirerBatch();
        paymentDetails.approvalCode = authorisationResponse.approvalCode();
        // A card is built whenever an authorisation response exists, from only the circuit and the
        // masked number, even if both values are null.
        paymentDetails.paymentCard = PaymentCard.builder()
                .cardCircuit(authorisationResponse.cardCircuit())
                .pan(authorisationResponse.maskedCardNumber())
                .build();
        paymentDetails.trxReferenceNumber = authorisationResponse.trxReferenceNumber();

        // The signature and identification flags are copied only for REPEAT_LAST_MESSAGE; for any
        // other request type they stay null even when the authorisation response holds them.
        // Calling equals on the constant means a null requestType counts as no match instead of
        // throwing.
        if (RequestType.REPEAT_LAST_MESSAGE.equals(cardServiceResponse.requestType())) {
          paymentDetails.requestCustomerIdentification = authorisationResponse.requestCustomerIdentification();
          paymentDetails.requestMerchantSignature = authorisationResponse.requestMerchantSignature();
          paymentDetails.requestCustomerSignature = authorisationResponse.requestCustomerSignature();
        }
      }

      // Set whenever a tender exists, even if its totalAmount or authorisationResponse is missing.
      paymentDetails.hostCorrelationID = cardServiceResponse.tender().hostCorrelationID();
      paymentDetails.posCorrelationID = cardServiceResponse.tender().posCorrelationID();
    }

    return paymentDetails;
  }

  /**
   * Mutable collector for the same twenty fields. Setters return this for chaining, may be called
   * in any order or more than once (the last value wins), and any field never set is passed to the
   * constructor as null.
   */
  public static class PaymentDetailsBuilder {
    private String requestId;
    private String stan;
    private String terminalId;
    private String currency;
    private BigDecimal amount;
    private String timestamp;
    private String acquirerId;
    private String acquirerBatch;
    private String merchantId;
    private PaymentCard paymentCard;
    private String approvalCode;
    private String workstationId;
    private Boolean requestCustomerSignature;
    private Boolean requestMerchantSignature;
    private Boolean requestCustomerIdentification;
    private String trxReferenceNumber;
    private String token;
    private String cardToken;
    private String hostCorrelationID;
    private String posCorrelationID;

    /**
     * Package-private, so code elsewhere must go through PaymentDetails.builder().
     */
    PaymentDetailsBuilder() {
    }

    public PaymentDetailsBuilder acquirerBatch(String acquirerBatch) {
      this.acquirerBatch = acquirerBatch;
      return this;
    }

    public PaymentDetailsBuilder acquirerId(String acquirerId) {
      this.acquirerId = acquirerId;
      return this;
    }

    public PaymentDetailsBuilder amount(BigDecimal amount) {
      this.amount = amount;
      return this;
    }

    public PaymentDetailsBuilder approvalCode(String approvalCode) {
      this.approvalCode = approvalCode;
      return this;
    }

    /**
     * Creates a new object from the current values without resetting the builder. Calling build
     * twice gives two separate objects with equal fields, and setter calls made later do not
     * change objects already built.
     */
    public PaymentDetails build() {
      return new PaymentDetails(requestId, stan, terminalId, currency, amount, timestamp, acquirerId, acquirerBatch,
              merchantId, paymentCard, approvalCode, workstationId, requestCustomerSignature, requestMerchantSignature, requestCustomerIdentification,
              trxReferenceNumber, token, cardToken, hostCorrelationID, posCorrelationID);
    }

    public PaymentDetailsBuilder cardToken(String cardToken) {
      this.cardToken = cardToken;
      return this;
    }

    public PaymentDetailsBuilder currency(String currency) {
      this.currency = currency;
      return this;
    }

    public PaymentDetailsBuilder hostCorrelationID(String hostCorrelationID) {
      this.hostCorrelationID = hostCorrelationID;
      return this;
    }

    public PaymentDetailsBuilder merchantId(String merchantId) {
      this.merchantId = merchantId;
      return this;
    }

    public PaymentDetailsBuilder paymentCard(PaymentCard paymentCard) {
      this.paymentCard = paymentCard;
      return this;
    }

    public PaymentDetailsBuilder posCorrelationID(String posCorrelationID) {
      this.posCorrelationID = posCorrelationID;
      return this;
    }

    public PaymentDetailsBuilder requestCustomerIdentification(Boolean requestCustomerIdentification) {
      this.requestCustomerIdentification = requestCustomerIdentification;
      return this;
    }

    public PaymentDetailsBuilder requestCustomerSignature(Boolean requestCustomerSignature) {
      this.requestCustomerSignature = requestCustomerSignature;
      return this;
    }

    public PaymentDetailsBuilder requestId(String requestId) {
      this.requestId = requestId;
      return this;
    }

    public PaymentDetailsBuilder requestMerchantSignature(Boolean requestMerchantSignature) {
      this.requestMerchantSignature = requestMerchantSignature;
      return this;
    }

    public PaymentDetailsBuilder stan(String stan) {
      this.stan = stan;
      return this;
    }

    public PaymentDetailsBuilder terminalId(String terminalId) {
      this.terminalId = terminalId;
      return this;
    }

    public PaymentDetailsBuilder timestamp(String timestamp) {
      this.timestamp = timestamp;
      return this;
    }

    @Override
    public String toString() {
      // Lists every builder field by name; unset fields print as null.
      return "PaymentDetails.PaymentDetailsBuilder(requestId=" + this.requestId + ", stan=" + this.stan + ", terminalId=" + this.terminalId + ", currency=" + this.currency + ", amount=" + this.amount + ", timestamp=" + this.timestamp + ", acquirerId=" + this.acquirerId + ", acquirerBatch=" + this.acquirerBatch + ", merchantId=" + this.merchantId + ", paymentCard=" + this.paymentCard + ", approvalCode=" + this.approvalCode + ", workstationId=" + this.workstationId + ", requestCustomerSignature=" + this.requestCustomerSignature + ", requestMerchantSignature=" + this.requestMerchantSignature + ", requestCustomerIdentification=" + this.requestCustomerIdentification + ", trxReferenceNumber=" + this.trxReferenceNumber + ", token=" + this.token + ", cardToken=" + this.cardToken + ", hostCorrelationID=" + this.hostCorrelationID + ", posCorrelationID=" + this.posCorrelationID + ")";
    }

    public PaymentDetailsBuilder token(String token) {
      this.token = token;
      return this;
    }

    public PaymentDetailsBuilder trxReferenceNumber(String trxReferenceNumber) {
      this.trxReferenceNumber = trxReferenceNumber;
      return this;
    }

    public PaymentDetailsBuilder workstationId(String workstationId) {
      this.workstationId = workstationId;
      return this;
    }
  }
}
