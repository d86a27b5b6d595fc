/*
 * Models the shared part of a terminal request that Simple XML turns into XML: routing and
 * identity attributes, plus optional agent, POS data, total amount and private-data elements.
 * Subclasses add their own root name and fields. Because the class has no setters, subclass
 * factories and the nested builder fill the protected fields directly.
 */
package eu.elnerex.mapi.opi.de.payment;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.result.privateData.DefaultPrivateData;
import eu.elnerex.mapi.core.api.response.result.privateData.PrivateData;
import eu.elnerex.mapi.core.payment.Money;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

/**
 * RequestType is the only attribute marked required. Any other field may stay null, and Simple XML
 * then leaves it out of the written message.
 */
@Root
@NamespaceList(
        @Namespace(reference = "http://www.nrf-arts.org/IXRetail/namespace")
)
public class Request {

    /**
     * Whether the connection uses a single socket.
     */
    @Attribute(name = "ElmeTunnelCallback", required = false)
    protected String elmeTunnelCallback;

    /**
     * Request ID
     */
    @Attribute(name = "RequestID", required = false)
    protected String requestId;

    /**
     * Request type
     */
    @Attribute(name = "RequestType")
    protected RequestType requestType;

    /**
     * Agent
     */
    @Element(name = "Agent", required = false)
    protected String agent;

    /**
     * POS terminal ID
     */
    @Attribute(name = "WorkstationID", required = false)
    protected String workstationId;

    /**
     * POS information
     */
    @Element(name = "POSdata", required = false)
    protected POSData posData;

    /**
     * Total amount
     */
    @Element(name = "TotalAmount", required = false)
    protected TotalAmount totalAmount;

    /**
     * Declared as the general PrivateData type, so any implementation can be stored here, although
     * the builder's setter accepts only DefaultPrivateData.
     */
    @Element(name = "PrivateData", required = false)
    protected PrivateData privateData;

    /**
     * Optional menu path attribute; among the shown factories only the menu-item request in
     * ServiceRequest fills it.
     */
    @Attribute(name = "ElmePath", required = false)
    protected String elmePath;

    public TotalAmount getTotalAmount() {
        return totalAmount;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getElmeTunnelCallback() {
        return elmeTunnelCallback;
    }

    public String getElmePath() {
        return elmePath;
    }

    public RequestType getRequestType() {
        return requestType;
    }

    /**
     * POS ID
     */
    public String getWorkstationId() {
        return workstationId;
    }

    public POSData getPosData() {
        return posData;
    }

    public PrivateData getPrivateData() {
        return privateData;
    }

    public String getAgent() {
        return agent;
    }

    /**
     * Fluent builder that writes straight into the instance it was given. Each setter returns this
     * through an unchecked cast to B, so a subclass builder must name itself as B to keep its own
     * methods available while chaining.
     */
    public static class Builder<B, C extends Request> {

        protected C instance;

        public Builder(C instance) {
            this.instance = instance;
        }

        public B elmeTunnelCallback(String elmeTunnelCallback) {
            instance.elmeTunnelCallback = elmeTunnelCallback;
            return (B) this;
        }

        public B workstationId(String workstationId) {
            instance.workstationId = workstationId;
            return (B) this;
        }

        public B posData(POSData posData) {
            instance.posData = posData;
            return (B) this;
        }

        public B privateData(DefaultPrivateData privateData) {
            instance.privateData = privateData;
            return (B) this;
        }

        /**
         * A null amount is ignored and leaves any earlier total in place. Otherwise a new
         * TotalAmount replaces the old one, taking the money value and the code string from the
         * currency's getCurrencyCode.
         */
        public B amount(Money amount) {
            if (amount != null) {
                instance.totalAmount = new TotalAmount();
                instance.totalAmount.amount(amount.value());
                instance.totalAmount.currency(amount.currency().getCurrencyCode());
            }
            return (B) this;
        }

        public B agent(String agent) {
            instance.agent = agent;
            return (B) this;
        }
    }
}
