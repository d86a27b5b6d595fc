/*
 * Runs a reconciliation: it builds a request for the terminal and turns the reply into an
 * administration result that holds a transaction overview. The nested Builder sets the closure
 * flag and the optional shift number on the new instance. The base flow then calls
 * getServiceRequest, which reads both values. The signature and identification hooks all return
 * false. Both the success and failure converters log the same terminal-action entry, but only the
 * success path carries the overview built from the reply's reconciliation data.
 */
package eu.elnerex.mapi.opi.nl.state_machines;

import eu.elnerex.mapi.core.RequestType;
import eu.elnerex.mapi.core.api.response.TerminalTransactions;
import eu.elnerex.mapi.core.api.response.TransactionOverview;
import eu.elnerex.mapi.core.api.response.TransactionOverviewStatus;
import eu.elnerex.mapi.core.payment.CardCircuit;
import eu.elnerex.mapi.core.payment.Money;
import eu.elnerex.mapi.core.util.ElkLogger;
import eu.elnerex.mapi.core.util.LogRequest;
import eu.elnerex.mapi.core.util.LogStatus;
import eu.elnerex.mapi.core.util.LogType;
import eu.elnerex.mapi.opi.nl.domain.Result;
import eu.elnerex.mapi.opi.nl.transfer_objects.AbstractServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.CircuitTotal;
import eu.elnerex.mapi.opi.nl.transfer_objects.Reconciliation;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceRequest;
import eu.elnerex.mapi.opi.nl.transfer_objects.ServiceResponse;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class ReconciliationStateMachine extends AbstractOpiNlStateMachine<ReconciliationStateMachine, ServiceResponse> {


    /**
     * When true, the request type becomes RECONCILIATION_WITH_CLOSURE and the logged action is
     * "period closing". Otherwise it is a plain RECONCILIATION, logged as "transaction overview".
     */
    private boolean withClosure = false;

    /**
     * Null means the existing shift number in posData is left untouched.
     */
    private Integer shiftNumber;

    @Override
    protected AbstractServiceRequest getServiceRequest(OpiNlStateMachineContext context) {
        // The value is written into the context's shared posData before the request copies it, so
        // it also stays there for later use; 7 is sent as "7".
        if (shiftNumber != null) {
            context.posData().shiftNumber(String.valueOf(shiftNumber));
        }
        // The private data is held as a builder in the context and is built fresh for each
        // request.
        return ServiceRequest.builder()
                .requestType((withClosure ? RequestType.RECONCILIATION_WITH_CLOSURE : RequestType.RECONCILIATION).value())
                .workstationId(context.workstationId())
                .posData(context.posData())
                .privateData(context.privateData().build())
                .build();
    }

    @Override
    protected Class<ServiceResponse> getServiceResponseClass() {
        return ServiceResponse.class;
    }

    /**
     * A reconciliation never asks for a customer or merchant signature or for customer
     * identification, whatever the reply contains.
     */
    @Override
    protected boolean requestCustomerSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestMerchantSignature(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected boolean requestCustomerIdentification(ServiceResponse serviceResponse) {
        return false;
    }

    @Override
    protected Result convertServiceResponseToSuccessResult(ServiceResponse serviceResponse) {
        // Logged with status COMPLETED even though the terminal's own verdict goes into the result
        // field.
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(withClosure ? "period closing" : "transaction overview")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        // The overall result value becomes the state, and the overview comes from the reply's
        // reconciliation block.
        return Result.builder()
                .initialiseAsAdministrationResult(returnTransactionOverview(serviceResponse.reconciliation()))
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    /**
     * A reply without a reconciliation block gives an empty TransactionOverview instead of
     * failing. A non-numeric shift number throws NumberFormatException. The status is uppercased
     * to match an enum constant, so "closed" becomes CLOSED; an unknown status throws
     * IllegalArgumentException.
     */
    private TransactionOverview returnTransactionOverview(Reconciliation reconciliation) {
        if (reconciliation != null) {
            return new TransactionOverview(reconciliation.dateOfShift(),
                    Integer.parseInt(reconciliation.shiftNumber()),
                    TransactionOverviewStatus.valueOf(reconciliation.status().toUpperCase()),
                    reconciliation.clerkID(),
                    reconciliation.firstTransactionDate(),
                    reconciliation.lastTransactionDate(),
                    terminalTransactions(reconciliation.circuitTotals()));
        } else {
            return new TransactionOverview();
        }
    }

    /**
     * Maps each circuit total to one TerminalTransactions entry, in the same order. A null list
     * gives an empty list. The payment count must parse as an integer, and the currency must be a
     * valid ISO 4217 code, or Currency.getInstance throws.
     */
    private List<TerminalTransactions> terminalTransactions(List<CircuitTotal> circuitTotals) {
        final List<TerminalTransactions> terminalTransactions = new ArrayList<>();
        if (circuitTotals != null) {
            for (CircuitTotal circuitTotal : circuitTotals) {
                terminalTransactions.add(new TerminalTransactions(CardCircuit.from(circuitTotal.cardCircuit()),
                        Integer.parseInt(circuitTotal.numberOfPayments()),
                        circuitTotal.acquirer(),
                        new Money(circuitTotal.totalAmount().amount(),
                                Currency.getInstance(circuitTotal.totalAmount().currency()))));
            }
        }
        return terminalTransactions;
    }

    /**
     * The failure path logs the same entry but returns an administration result with no overview.
     */
    @Override
    protected Result convertServiceResponseToFailureResult(ServiceResponse serviceResponse) {
        ElkLogger.instance().log(LogRequest.builder()
                .terminal_action_type(withClosure ? "period closing" : "transaction overview")
                .protocol(context().terminal().terminalType().toString())
                .terminal_action_result(serviceResponse.overallResultType().value())
                .terminal_action_status(LogStatus.COMPLETED)
                .type(LogType.TERMINAL_ACTION)
                .build());
        return Result.builder()
                .initialiseAsAdministrationResult()
                .withState(serviceResponse.overallResultType().value())
                .build();
    }

    /**
     * Each setter writes straight onto the instance being built, so call them before the machine
     * is started.
     */
    public static class Builder extends AbstractAdministrationFlowBuilder<ReconciliationStateMachine, Builder, ServiceResponse> {

        @Override
        protected ReconciliationStateMachine createConstruction() {
            return new ReconciliationStateMachine();
        }

        public ReconciliationStateMachine.Builder withClosure(boolean withClosure) {
            construction.withClosure = withClosure;
            return this;
        }

        public ReconciliationStateMachine.Builder shiftNumber(Integer shiftNumber) {
            construction.shiftNumber = shiftNumber;
            return this;
        }

    }

}
