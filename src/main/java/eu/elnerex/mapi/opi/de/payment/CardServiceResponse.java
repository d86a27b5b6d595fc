/*
 * Maps a card service reply, read by Simple XML from its attributes and child elements, onto the
 * PaymentResultConvertible view of a payment result. Most getters reach into the optional Tender,
 * Terminal or CardValue elements and return null when that element or its authorisation is absent.
 * Values carried by the inline PrivateData entries are found by scanning the list in document
 * order and taking the first entry that has the value. Entries of the key=value kind are first
 * folded into a map by privateDataKeyValuePairs and then read by key. toString masks both card
 * numbers and the expiry date before printing.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.api.response.result.AgeVerification;
import eu.elnerex.mapi.core.api.response.result.privateData.PrivateDataResponse;
import eu.elnerex.mapi.core.payment.OriginalHeader;
import eu.elnerex.mapi.core.payment.PaymentResultConvertible;

import org.apache.commons.lang3.ObjectUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardServiceResponse extends Response implements PaymentResultConvertible {

  @Element(name = "CardValue", required = false)
  private CardValue cardValue;

  @Attribute(name = "ElmeErrorCode", required = false)
  private String errorCode;

  @Attribute(name = "ElmeErrorText", required = false)
  private String errorText;

  @Attribute(name = "RequestID", required = false)
  private String requestId;

  @Element(name = "Tender", required = false)
  private Tender tender;

  @Element(name = "Terminal", required = false)
  private Terminal terminal;

  @Attribute(name = "WorkstationID", required = false)
  protected String workstationID;

  /**
   * Holds every PrivateData element that sits directly under the response, with no wrapper
   * element. It starts as an empty list so the scanning getters below still have a list to iterate
   * when no entry was read.
   */
  @ElementList(entry = "PrivateData", inline = true, required = false, type = PrivateDataResponse.class)
  private List<PrivateDataResponse> privateData = new ArrayList<>();

  @Override
  public String originalRequestId() {
    // Precondition: the original header inherited from Response must be present, because it is
    // dereferenced directly here. originalResult is the guarded read of the same header.
    return originalHeader.requestID();
  }

  @Override
  public OriginalHeader originalHeader() {
    return originalHeader;
  }

  @Override
  public BigDecimal amount() {
    // Both the tender and its total amount are optional elements, so if either is missing the
    // result is null rather than zero.
    if (tender != null && tender.totalAmount() != null) {
      return tender.totalAmount().amount();
    } else {
      return null;
    }

  }

  /**
   * Returns the receipt lines of the first PrivateData entry that has a customer receipt. Receipts
   * in later entries are ignored, and null means no entry had one.
   */
  public List<String> customerReceipt() {
    return privateData.stream().filter(privateDataEntry -> privateDataEntry.customerReceipt() != null).findFirst()
        .map(PrivateDataResponse::customerReceipt).orElse(null);
  }

  /**
   * Uses the same first-match rule as customerReceipt, applied to the merchant copy.
   */
  public List<String> merchantReceipt() {
    return privateData.stream().filter(privateDataEntry -> privateDataEntry.merchantReceipt() != null).findFirst()
        .map(PrivateDataResponse::merchantReceipt).orElse(null);
  }

  public String qrCode() {
    // This is the loop form of the first-non-null search that the stream-based receipt getters
    // use. The same pattern repeats for the expiration date, hash data, card UID, cardholder
    // authentication and EMV receipt data.
    for (PrivateDataResponse privateDataEntry : privateData) {
      if (privateDataEntry.qrCode() != null) {
        return privateDataEntry.qrCode();
      }
    }

    return null;
  }

  public String digitalReceiptUrlExpirationDate() {
    for (PrivateDataResponse privateDataEntry : privateData) {
      if (privateDataEntry.digitalReceiptUrlExpirationDate() != null) {
        return privateDataEntry.digitalReceiptUrlExpirationDate();
      }
    }

    return null;
  }

  @Override
  public String hashData() {
    for (PrivateDataResponse privateDataEntry : privateData) {
      if (privateDataEntry.hashData() != null) {
        return privateDataEntry.hashData();
      }
    }

    return null;
  }

  public String cardUID() {
    for (PrivateDataResponse privateDataEntry : privateData) {
      if (privateDataEntry.cardUID() != null) {
        return privateDataEntry.cardUID();
      }
    }

    return null;
  }

  @Override
  public String cardPAN() {
    // The PAN from the tender authorisation wins. isNotEmpty rejects both null and an empty
    // string, so an empty authorisation PAN also falls through to the card value.
    if (ObjectUtils.isNotEmpty(this.tenderAuthorisationCardPan())) {
      return this.tenderAuthorisationCardPan();
    }
    // Fall back to the card value when the authorisation carries no PAN
    if (ObjectUtils.isNotEmpty(cardValue) && ObjectUtils.isNotEmpty(cardValue.getCardPAN())) {
      return cardValue.getCardPAN();
    }

    return null;
  }

  public String tenderAuthorisationCardPan() {
    // Walks tender, then authorisation, then PAN, without failing on null. receiptNumber,
    // acquirerId, timestamp, actionCode, returnCode, merchantId, authorisationType and
    // approvalCode use the same guard.
    if (ObjectUtils.isNotEmpty(tender)
        && ObjectUtils.isNotEmpty(tender.authorisation())) {
      return this.tender.authorisation().tenderAuthorisationCardPan();
    } else {
      return null;
    }
  }

  public String track1() {
    // Track data is read only from CardValue. Unlike cardPAN, there is no fallback to the
    // authorisation.
    if (ObjectUtils.isNotEmpty(cardValue)) {
      return cardValue.getTrack1();
    } else {
      return null;
    }
  }

  public String track2() {
    if (ObjectUtils.isNotEmpty(cardValue)) {
      return cardValue.getTrack2();
    } else {
      return null;
    }
  }

  public String track3() {
    if (ObjectUtils.isNotEmpty(cardValue)) {
      return cardValue.getTrack3();
    } else {
      return null;
    }
  }

  @Override
  public String requestId() {
    return requestId;
  }

  @Override
  public String workstationId() {
    return workstationID;
  }

  @Override
  public String receiptNumber() {
    if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
      return tender.authorisation().receiptNumber();
    } else {
      return null;
    }
  }

  @Override
  public String cardCircuit() {
    if (ObjectUtils.isNotEmpty(cardValue)) {
      return cardValue.getCardCircuit();
    } else {
      return null;
    }
  }

  @Override
  public String stan() {
    // The trace number and the terminal id come from the Terminal element, not from the tender.
    if (ObjectUtils.isNotEmpty(terminal)) {
      return terminal.stan();
    } else {
      return null;
    }
  }

  @Override
  public String errorCode() {
    return errorCode;
  }

  @Override
  public String errorText() {
    return errorText;
  }

  @Override
  public String terminalId() {
    if (ObjectUtils.isNotEmpty(terminal)) {
      return terminal.terminalID();
    } else {
      return null;
    }
  }

  @Override
  public String acquirerId() {
    if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
      return tender.authorisation().acquirerId();
    } else {
      return null;
    }
  }

  @Override
  public String expiryDate() {
    if (ObjectUtils.isNotEmpty(cardValue)) {
      return cardValue.getExpiryDate();
    } else {
      return null;
    }
  }

  @Override
  public String cardHolderAuthentication() {
    for (PrivateDataResponse privateDataEntry : privateData) {
      if (privateDataEntry.cardHolderAuthentication() != null) {
        return privateDataEntry.cardHolderAuthentication();
      }
    }

    return null;
  }

  @Override
  public String emvCustomerReceiptData() {
    for (PrivateDataResponse privateDataEntry : privateData) {
      if (privateDataEntry.emvCustomerReceiptData() != null) {
        return privateDataEntry.emvCustomerReceiptData();
      }
    }

    return null;
  }

  @Override
  public String timestamp() {
    if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
      return tender.authorisation().timestamp();
    } else {
      return null;
    }
  }

  @Override
  public String actionCode() {
    if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
      return tender.authorisation().actionCode();
    } else {
      return null;
    }
  }

  @Override
  public String returnCode() {
    if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
      return tender.authorisation().returnCode();
    } else {
      return null;
    }
  }

  @Override
  public String answerCode() {
    // Looks up the parsed PrivateData pairs by exact, case-sensitive key. The map is null rather
    // than empty when there are no key-value entries, which is why it is checked first. For
    // example, an entry answer-code=A1 yields A1.
    if (this.privateDataKeyValuePairs() != null) {
      return this.privateDataKeyValuePairs().get("answer-code");
    }
    return null;
  }

  @Override
  public String payId() {
    if (this.privateDataKeyValuePairs() != null) {
      // Reads the pair with key PayID. A key written in other letter case is not found, because
      // the map is a plain HashMap.
      return this.privateDataKeyValuePairs().get("PayID");
    }
    return null;
  }

  @Override
  public String eReceiptUrl() {
    if (this.privateDataKeyValuePairs() != null) {
      return this.privateDataKeyValuePairs().get("qr_code_as_url_string");
    }
    return null;
  }

  @Override
  public String originalResult() {
    // Unlike originalRequestId, this guards against a missing header and then returns null.
    if (ObjectUtils.isNotEmpty(originalHeader)) {
      return originalHeader.overallResult();
    } else {
      return null;
    }
  }

  @Override
  public String merchantId() {
    if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
      return tender.authorisation().merchantId();
    } else {
      return null;
    }
  }

  @Override
  public String authorisationType() {
    if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
      return tender.authorisation().authorisationType();
    } else {
      return null;
    }
  }

  @Override
  public String approvalCode() {
    if (ObjectUtils.isNotEmpty(tender) && ObjectUtils.isNotEmpty(tender.authorisation())) {
      return tender.authorisation().approvalCode();
    } else {
      return null;
    }
  }

  @Override
  public AgeVerification ageVerification() {
    // Returns the age verification of the first PrivateData entry that carries one.
    return privateData.stream().filter(privateDataEntry -> privateDataEntry.ageVerification() != null).findFirst()
        .map(PrivateDataResponse::ageVerification).orElse(null);
  }

  @Override
  public Currency currency() {
    if (!ObjectUtils.isEmpty(tender) && !ObjectUtils.isEmpty(tender.totalAmount())
        && !ObjectUtils.isEmpty(tender.totalAmount().currency())) {
      try {
        // Currency.getInstance accepts only codes the JDK knows, and it is case-sensitive. A value
        // such as eur throws IllegalArgumentException, which is turned into null instead of
        // failing the conversion.
        return Currency.getInstance(tender.totalAmount().currency());
      } catch (IllegalArgumentException e) {
        return null;
      }
    } else {
      return null;
    }
  }

  public Map<String, String> privateDataKeyValuePairs() {
    // A new map is built on every call, so each getter that uses it parses the PrivateData list
    // again.
    Map<String, String> keyValuePairMap = new HashMap<>();
    for (PrivateDataResponse privateDataEntry : privateData) {
      if (privateDataEntry.keyValue() != null) {
        String keyValue = privateDataEntry.keyValue();
        // Splits on the first '=' only, so a value may contain more '=' signs. PayID=ab=c maps
        // PayID to ab=c, while an entry flag with no '=' maps flag to null.
        String[] keyValueParts = keyValue.split("=", 2);
        // When keys repeat, later entries overwrite earlier ones. This is the opposite of the
        // first-match rule the field getters use.
        keyValuePairMap.put(keyValueParts[0], keyValueParts.length > 1 ? keyValueParts[1] : null);
      }
    }
    // An empty map is reported as null, so callers must check for null before calling get.
    if (keyValuePairMap.entrySet().size() > 0) {
      return keyValuePairMap;
    } else {
      return null;
    }
  }

  @Override
  public String toString() {
    // PAN values keep only their last four characters and the expiry date is hidden completely.
    // The other fields print as their getters return them, and the superclass text is appended at
    // the end.
    return "CardServiceResponse{"
        + "amount=" + this.amount()
        + ", currency='" + this.currency()
        + "', errorCode='" + this.errorCode
        + "', errorText='" + this.errorText
        + "', tenderAuthorisationCardPan='" + mask(this.tenderAuthorisationCardPan(), 4)
        + "', cardPan='" + mask(this.cardPAN(), 4)
        + "', cardCircuit=" + this.cardCircuit()
        + ", expiryDate='" + mask(this.expiryDate(), 0)
        + "', stan='" + this.stan()
        + "', terminalId='" + this.terminalId()
        + "', timestamp='" + this.timestamp()
        + "', acquirerId='" + this.acquirerId()
        + "', actionCode='" + this.actionCode()
        + "', returnCode='" + this.returnCode()
        + "', receiptNumber='" + this.receiptNumber()
        + "', requestId='" + requestId
        + "', workstationID='" + workstationID
        + "', originalHeader=" + this.originalHeader + "} "
        + super.toString();
  }

  /**
   * Puts a fixed four-star prefix in front of the last visibleSuffix characters, whatever the
   * length of the hidden part. mask("1234567890123456", 4) gives ****3456, and mask("1234", 4)
   * gives ****. With a suffix of 0, every non-null value, even an empty one, becomes ****.
   */
  private static String mask(String value, int visibleSuffix) {
    if (value == null) {
      return null;
    }
    if (value.length() <= visibleSuffix) {
      return "****";
    }
    return "****" + value.substring(value.length() - visibleSuffix);
  }
}
