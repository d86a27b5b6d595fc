package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.api.OpiDEApi;
import eu.elnerex.mapi.opi.de.payment.administration.PaymentAdministrationService;

/**
 * Entry point for administering OPI-DE terminals: every OpiDEApi operation, as offered by the
 * OPI-DE administration service.
 */
public class OpiDEService extends PaymentAdministrationService implements OpiDEApi {

    public OpiDEService() {
        super();
    }
}
