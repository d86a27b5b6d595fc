package eu.elnerex.mapi.opi.de.payment;

import org.simpleframework.xml.Attribute;

/**
 * The transaction a reversal or an advice refers to: its trace number and approval code.
 */
public class OriginalTransaction {

    @Attribute(name = "STAN", required = false)
    private String stan;

    @Attribute(name = "AID", required = false)
    private String aid;

    public OriginalTransaction stan(String stan) {
        this.stan = stan;
        return this;
    }

    public OriginalTransaction aid(String aid) {
        this.aid = aid;
        return this;
    }

    public String stan() {
        return stan;
    }

    public String aid() {
        return aid;
    }

    @Override
    public String toString() {
        return "OriginalTransaction{stan='" + stan + "', aid='" + aid + "'}";
    }
}
