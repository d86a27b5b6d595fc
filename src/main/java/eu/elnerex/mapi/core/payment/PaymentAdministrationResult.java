/*
 * Builds administration results through static factories. They set the state inherited from Result
 * and may copy the answer's common fields. A generic slot holds a nested result that a caller can
 * attach afterwards through the chaining setter.
 */
package eu.elnerex.mapi.core.payment;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.requests.ResultState;

import lombok.ToString;

/**
 * Result of an administration request. result() holds a nested result when there is one (the
 * PaymentResult of a repeated payment, or the first step's result in a two-step flow).
 */
@ToString(callSuper = true)
public class PaymentAdministrationResult<T> extends Result {

    private T result;

    public static <T> PaymentAdministrationResult<T> success(PaymentResultConvertible convertible) {
        PaymentAdministrationResult<T> administrationResult = new PaymentAdministrationResult<>();
        // copyFrom runs before the state is assigned, so the SUCCESS set on the next line is the
        // state that remains.
        administrationResult.copyFrom(convertible);
        administrationResult.state = ResultState.SUCCESS;
        return administrationResult;
    }

    @SuppressWarnings("unchecked")
    public static <T> PaymentAdministrationResult<T> success(PaymentResult paymentResult) {
        PaymentAdministrationResult<T> administrationResult = new PaymentAdministrationResult<>();
        administrationResult.state = ResultState.SUCCESS;
        // terminalId is the only field taken from the payment; the payment's other values are
        // reached through result().
        administrationResult.terminalId = paymentResult.terminalId();
        // The cast is unchecked, so T is not verified here; if a caller picks a T that
        // PaymentResult does not fit, a ClassCastException appears where result() is used.
        administrationResult.result = (T) paymentResult;
        return administrationResult;
    }

    public static <T> PaymentAdministrationResult<T> success(ResultState state) {
        PaymentAdministrationResult<T> administrationResult = new PaymentAdministrationResult<>();
        // The given state is stored as it is, so this success factory can return any state, not
        // only SUCCESS.
        administrationResult.state = state;
        return administrationResult;
    }

    public static <T> PaymentAdministrationResult<T> failure(PaymentResultConvertible convertible) {
        PaymentAdministrationResult<T> administrationResult = new PaymentAdministrationResult<>();
        administrationResult.copyFrom(convertible);
        // The state is derived from the answer by failureState instead of being a fixed FAILURE.
        administrationResult.state = failureState(convertible);
        return administrationResult;
    }

    public static <T> PaymentAdministrationResult<T> failure(ResultState state) {
        PaymentAdministrationResult<T> administrationResult = new PaymentAdministrationResult<>();
        administrationResult.state = state;
        return administrationResult;
    }

    public T result() {
        return result;
    }

    /**
     * Returns this, so a caller can attach the nested result while chaining off a factory.
     */
    public PaymentAdministrationResult<T> result(T result) {
        this.result = result;
        return this;
    }
}
