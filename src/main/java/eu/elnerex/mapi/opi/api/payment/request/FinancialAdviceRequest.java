package eu.elnerex.mapi.opi.api.payment.request;

import lombok.experimental.SuperBuilder;

/**
 * Kept so callers can still build the request under this package; it adds nothing to the core
 * request.
 */
@Deprecated
@SuperBuilder
public class FinancialAdviceRequest extends eu.elnerex.mapi.core.api.request.FinancialAdviceRequest {
}
