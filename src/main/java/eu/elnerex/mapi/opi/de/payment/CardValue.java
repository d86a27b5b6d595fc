/*
 * Holds card data for Simple XML: ManualEntry as an attribute, and the card number, CVV2, three
 * tracks, card circuit and expiry date as optional child elements. The no-argument constructor
 * serves reading and the full constructor builds values to send. No setters exist, so the fields
 * do not change after construction.
 */
package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

/**
 * Card data: sent for a manually entered card, returned by the terminal for a card it read.
 */
public class CardValue {

    /**
     * Boxed, so a read element without the attribute leaves null; values from the full constructor
     * always carry true or false.
     */
    @Attribute(name = "ManualEntry", required = false)
    private Boolean manualEntry;

    /**
     * These fields are child elements, unlike the attributes used by Authorisation.
     */
    @Element(name = "CardPAN", required = false)
    private String cardPAN;

    @Element(name = "CVV2", required = false)
    private String cvv2;

    @Element(name = "Track1", required = false)
    private String track1;

    @Element(name = "Track2", required = false)
    private String track2;

    @Element(name = "Track3", required = false)
    private String track3;

    @Element(name = "CardCircuit", required = false)
    private String cardCircuit;

    @Element(name = "ExpiryDate", required = false)
    private String expiryDate;

    public CardValue() {
    }

    public CardValue(boolean manualEntry, String cardPAN, String cvv2, String track1, String track2, String track3, String cardCircuit, String expiryDate) {
        this.manualEntry = manualEntry;
        this.cardPAN = cardPAN;
        this.cvv2 = cvv2;
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
        this.cardCircuit = cardCircuit;
        this.expiryDate = expiryDate;
    }

    public Boolean getManualEntry() {
        return manualEntry;
    }

    public String getCardPAN() {
        return cardPAN;
    }

    public String getCvv2() {
        return cvv2;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    public String getCardCircuit() {
        return cardCircuit;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    @Override
    public String toString() {
        // Card number, CVV2, tracks and expiry date are left out, so logging a CardValue prints
        // none of them.
        return "CardValue{manualEntry=" + manualEntry + ", cardCircuit='" + cardCircuit + "'}";
    }
}
