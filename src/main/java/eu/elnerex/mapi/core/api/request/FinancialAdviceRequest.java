/*
 * Immutable financial advice data built through a SuperBuilder, so subclasses can extend its
 * builder. It points back to the pre-authorisation through preAuthReferenceRequest and carries the
 * final totalAmount, optionally with e-receipt texts, Eichrecht data, a merchant reference and a
 * cancellation reason code.
 */
package eu.elnerex.mapi.core.api.request;

import eu.elnerex.mapi.core.payment.GermanEichrecht;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.payment.eReceipt.EReceiptAdditionalTextRequest;
import eu.elnerex.mapi.core.payment.preAuthorisation.Environment;
import eu.elnerex.mapi.core.payment.preAuthorisation.PreAuthReferenceRequest;
import eu.elnerex.mapi.core.util.Id;

import java.util.List;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

/**
 * Completes (or cancels) an earlier pre-authorisation with the final amount.
 */
@Getter
@Accessors(fluent = true)
@SuperBuilder
@ToString
public class FinancialAdviceRequest {

    private final Environment environment;
    private final PreAuthReferenceRequest preAuthReferenceRequest;
    private final List<EReceiptAdditionalTextRequest> eReceiptAdditionalTextRequestList;
    private final GermanEichrecht germanEichrecht;
    /**
     * Null unless the advice releases the reservation; reasonCode() on the chosen constant gives
     * the text form.
     */
    private final FinancialAdviceCancellationReasonCode financialAdviceCancellationReasonCode;
    private final String merchantReference;
    /**
     * Builder.Default makes each build without a requestId call Id.generate(), so a request gets
     * an id unless the caller fixes one.
     */
    @Builder.Default
    private final String requestId = Id.generate();
    private final Money totalAmount;

    /**
     * Why a pre-authorisation is released without a charge.
     */
    public enum FinancialAdviceCancellationReasonCode {
        /**
         * reasonCode() returns the camel-case form, e.g. CUSTOMER_CANCELLATION gives
         * CustomerCancellation.
         */
        CUSTOMER_CANCELLATION("CustomerCancellation"),
        TECHNICAL_ERROR("TechnicalError");

        private final String reasonCode;

        FinancialAdviceCancellationReasonCode(String reasonCode) {
            this.reasonCode = reasonCode;
        }

        public String reasonCode() {
            return reasonCode;
        }
    }
}
