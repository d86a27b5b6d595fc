/*
 * Result of a period closing on the terminal: it takes over every field of an existing BaseResult
 * and adds a merchant receipt that is attached afterwards through its setter.
 */
package com.calderex.phoneposapi.transactionapi.data;

/**
 * class which describes the result of a period closing operation on the terminal
 */
public class PeriodClosingResult extends BaseResult {

    /**
     * The constructor does not set this, so it stays null until setMerchantReceipt is called.
     */
    private TransactionReceipt merchantReceipt;

    public void setMerchantReceipt(TransactionReceipt merchantReceipt) {
        this.merchantReceipt = merchantReceipt;
    }

    public TransactionReceipt getMerchantReceipt() {
        return merchantReceipt;
    }

    /**
     * sole constructor
     *
     * @param baseResult the base result data
     */
    public PeriodClosingResult(BaseResult baseResult) {
        // Passes each field of the given result to the superclass constructor in order; a null
        // baseResult fails here with a NullPointerException.
        super(
                baseResult.state,
                baseResult.errorCode,
                baseResult.errorText,
                baseResult.transactionOverview,
                baseResult.terminalId,
                baseResult.terminalConfiguration,
                baseResult.oamServerApplications,
                baseResult.cardCircuits,
                baseResult.requestTypes,
                baseResult.reconciliationResponse,
                baseResult.transactionDeclineInformation,
                baseResult.paymentAuthenticationDetails,
                baseResult.trackingToken,
                baseResult.passwordLevel,
                baseResult.passwordCheck,
                baseResult.openPreAuthorisations,
                baseResult.elmeVersionInfo,
                baseResult.cashbackPossible
        );
    }

}
