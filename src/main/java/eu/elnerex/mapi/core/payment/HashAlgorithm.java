package eu.elnerex.mapi.core.payment;

/**
 * Hash the terminal applies to card data for tokenisation; value() is the text sent.
 */
public enum HashAlgorithm {
    SHA1("SHA1"),
    SHA256("SHA256"),
    SHA512("SHA512");

    private final String value;

    HashAlgorithm(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
