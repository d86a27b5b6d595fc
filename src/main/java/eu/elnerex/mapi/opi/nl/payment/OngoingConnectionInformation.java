package eu.elnerex.mapi.opi.nl.payment;

/** The connection of the flow in progress, kept so an abort can be sent on it. */
public class OngoingConnectionInformation {

    private final OpiConnectionManager opiConnectionManager;

    public OngoingConnectionInformation(OpiConnectionManager opiConnectionManager) {
        this.opiConnectionManager = opiConnectionManager;
    }

    public OpiConnectionManager getOpiConnectionManager() {
        return opiConnectionManager;
    }
}
