/*
 * Carries the outcome of a request as one flat, mutable Lombok bean: a result state, an error code
 * and text, and many optional payloads, all of reference types, so any field left unset stays
 * null.
 */
package com.calderex.phoneposapi.transactionapi.data;

import eu.elnerex.mapi.core.PaymentAuthenticationDetails;
import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.TransactionDeclineInformation;
import eu.elnerex.mapi.core.api.PasswordCheck;
import eu.elnerex.mapi.core.api.PasswordLevel;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.result.ElmeVersionInfo;
import eu.elnerex.mapi.core.api.response.result.OpenPreAuthorisation;
import eu.elnerex.mapi.core.api.response.result.ReconciliationResponse;
import eu.elnerex.mapi.core.api.response.result.TerminalConfiguration;
import eu.elnerex.mapi.core.api.response.result.TrackingToken;
import eu.elnerex.mapi.core.payment.CardCircuits;
import eu.elnerex.mapi.core.requests.ResultState;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the accessors, equals, hashCode, toString and both constructors; builder
 * methods use the "with" prefix, as in withTerminalId(...).
 */
@Data
@Builder(setterPrefix = "with")
@AllArgsConstructor
@NoArgsConstructor
public class BaseResult {

    /**
     * With no access modifier, these fields are reached from outside the package only through the
     * generated accessors.
     */
    ResultState state;
    String errorCode;
    String errorText;
    TransactionOverview transactionOverview;
    String terminalId;
    TerminalConfiguration terminalConfiguration;
    List<String> oamServerApplications;
    List<CardCircuits> cardCircuits;
    List<RequestType> requestTypes;
    ReconciliationResponse reconciliationResponse;
    TransactionDeclineInformation transactionDeclineInformation;
    PaymentAuthenticationDetails paymentAuthenticationDetails;
    TrackingToken trackingToken;
    PasswordLevel passwordLevel;
    PasswordCheck passwordCheck;
    List<OpenPreAuthorisation> openPreAuthorisations;
    ElmeVersionInfo elmeVersionInfo;
    /**
     * A boxed Boolean keeps null (unset) distinct from false, and its generated getter is
     * getCashbackPossible rather than isCashbackPossible.
     */
    Boolean cashbackPossible;
}
