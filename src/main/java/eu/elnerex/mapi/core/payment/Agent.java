package eu.elnerex.mapi.core.payment;

/**
 * Terminal-side agent addressed by an OPI-DE OnlineAgent request; description() is the text of the
 * Agent element.
 */
public enum Agent {
    PREPAID_CARD("PrepaidCard"),
    REDUCED_TAX("ReducedTax");

    private final String description;

    Agent(String description) {
        this.description = description;
    }

    public String description() {
        return description;
    }
}
