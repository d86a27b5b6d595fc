/*
 * Enumerates transaction outcomes, with each constant carrying a failure reason and an answer
 * code. Each constant is a single shared instance, so values set through the setters or reset by
 * the getDefault methods are seen by every holder of that constant.
 */
package com.calderex.phoneposapi.transactionapi.data;

public enum TransactionStatus {
    FAILURE,
    SUCCESS,
    UNKNOWN,
    @Deprecated
    ANOTHER_OPERATION_IN_PROGRESS,

    @Deprecated
    RECOVERY_REQUIRED;

    private FailureReason reason;
    private String answerCode;

    /**
     * Runs once per constant at class initialisation, so reason starts as NONE and answerCode as
     * null.
     */
    TransactionStatus() {
        reason = FailureReason.NONE;
    }

    public void setReason(FailureReason reason) {
        this.reason = reason;
    }

    public FailureReason getReason() {
        return reason;
    }

    public void setAnswerCode(String answerCode) {
        this.answerCode = answerCode;
    }

    public String getAnswerCode() {
        return answerCode;
    }

    @Override
    public String toString() {
        // A null answerCode prints as the text null, but a reason set to null by setReason(null)
        // makes reason.toString() throw a NullPointerException.
        return super.toString() + ", with failure reason: " + reason.toString() + ", and answerCode = " + answerCode;
    }

    /**
     * Each getDefault method resets its constant's reason to NONE and answerCode to null, then
     * returns that same constant rather than a new object.
     */
    public static TransactionStatus getDefaultSuccessfulState() {
        TransactionStatus status = TransactionStatus.SUCCESS;
        status.reason = FailureReason.NONE;
        status.answerCode = null;
        return status;
    }

    public static TransactionStatus getDefaultFailedState() {
        TransactionStatus status = TransactionStatus.FAILURE;
        status.reason = FailureReason.NONE;
        status.answerCode = null;
        return status;
    }

    public static TransactionStatus getDefaultUnknownState() {
        TransactionStatus status = TransactionStatus.UNKNOWN;
        status.reason = FailureReason.NONE;
        status.answerCode = null;
        return status;
    }

}
