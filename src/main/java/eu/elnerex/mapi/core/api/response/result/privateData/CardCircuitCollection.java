package eu.elnerex.mapi.core.api.response.result.privateData;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.ArrayList;
import java.util.List;

/**
 * &lt;CardCircuitCollection CardCircuitState="..."&gt; with one &lt;CardCircuit&gt; per circuit: the circuits
 * a payment is limited to (or excluded from), or those a terminal reports.
 */
@Root(name = "CardCircuitCollection")
public class CardCircuitCollection {

    @ElementList(entry = "CardCircuit", inline = true, required = false)
    public List<String> cardCircuits = new ArrayList<>();

    @Attribute(name = "CardCircuitState", required = false)
    public String cardCircuitState;

    public CardCircuitCollection() {
    }

    public CardCircuitCollection(List<String> cardCircuits, String cardCircuitState) {
        this.cardCircuits = cardCircuits;
        this.cardCircuitState = cardCircuitState;
    }

    @Override
    public String toString() {
        return "CardCircuitCollection{cardCircuits=" + cardCircuits + ", cardCircuitState='" + cardCircuitState + "'}";
    }
}
