package eu.elnerex.mapi.opi.nl.transfer_objects;

import java.util.Arrays;
import java.util.Optional;

/** TicketType values of a printer Output; value() is the spelling on the wire. */
public enum TicketType {
    CUSTOMER_RECEIPT("CustomerReceipt"), MERCHANT_RECEIPT("MerchantReceipt"), DCC_OFFER("DCCOffer");

    private final String value;

    TicketType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    public static Optional<TicketType> findByValue(String value) {
        return Arrays.stream(values()).filter(type -> type.value.equalsIgnoreCase(value)).findFirst();
    }
}
