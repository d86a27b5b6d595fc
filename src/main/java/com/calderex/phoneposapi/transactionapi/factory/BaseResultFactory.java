/*
 * Copies a mapi Result into the app's BaseResult field by field through BaseResult's builder, and
 * can wrap that copy in a PeriodClosingResult. Both static methods return null for a null input
 * instead of throwing, so callers must handle a null result.
 */
package com.calderex.phoneposapi.transactionapi.factory;

import com.calderex.phoneposapi.transactionapi.data.BaseResult;
import com.calderex.phoneposapi.transactionapi.data.PeriodClosingResult;

import eu.elnerex.mapi.core.Result;

public class BaseResultFactory {

    /**
     * The private constructor keeps the class from being instantiated outside itself; only the
     * static methods are reachable.
     */
    private BaseResultFactory() {
    }

    /**
     * Delegates to transformFromResult and wraps the BaseResult it returns; the early null check
     * keeps a null input from turning into a non-null PeriodClosingResult.
     */
    public static PeriodClosingResult transformFromBaseResult(Result mapiResult) {
        if (mapiResult == null) {
            return null;
        }
        return new PeriodClosingResult(transformFromResult(mapiResult));
    }

    public static BaseResult transformFromResult(Result mapiResult) {
        if (mapiResult == null) {
            return null;
        }
        // Each builder call copies the Result accessor of the same name, so a field added to
        // Result is not carried over until a matching line is added here.
        return BaseResult.builder()
                .withState(mapiResult.state())
                .withErrorCode(mapiResult.errorCode())
                .withErrorText(mapiResult.errorText())
                .withTransactionOverview(mapiResult.transactionOverview())
                .withTerminalId(mapiResult.terminalId())
                .withTerminalConfiguration(mapiResult.terminalConfiguration())
                .withOamServerApplications(mapiResult.oamServerApplications())
                .withCardCircuits(mapiResult.cardCircuits())
                .withRequestTypes(mapiResult.requestTypes())
                .withReconciliationResponse(mapiResult.reconciliationResponse())
                .withTransactionDeclineInformation(mapiResult.transactionDeclineInformation())
                .withPaymentAuthenticationDetails(mapiResult.paymentAuthenticationDetails())
                .withTrackingToken(mapiResult.trackingToken())
                .withPasswordLevel(mapiResult.passwordLevel())
                .withPasswordCheck(mapiResult.passwordCheck())
                .withOpenPreAuthorisations(mapiResult.openPreAuthorisations())
                .withElmeVersionInfo(mapiResult.elmeVersionInfo())
                .withCashbackPossible(mapiResult.cashbackPossible())
                .build();
    }

}
