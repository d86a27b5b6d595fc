package eu.elnerex.mapi.opi.api.payment.response;

import eu.elnerex.mapi.opi.api.payment.OpiPaymentApi;

/**
 * Payment callbacks under their OPI API name; same as OpiPaymentApi.PaymentDelegate.
 */
@Deprecated
public interface PaymentDelegate extends OpiPaymentApi.PaymentDelegate {
}
