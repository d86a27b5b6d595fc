package com.calderex.phoneposapi.personalisationapi.callbacks;

/**
 * Callback interface for receiving the result of terminal logs submission.
 */
public interface SubmitTerminalLogsCallback {

    /**
     * Called when the terminal logs have been successfully submitted.
     */
    void onSubmissionSuccess();

    /**
     * Called when the maximum number of terminal logs submissions has been reached.
     *
     * @param rateLimit The rate limit.
     */
    void onSubmissionRateLimitReached(long rateLimit);

    /**
     * Called when the submission of terminal logs has failed.
     *
     * This method is invoked when there was an issue with the submission process.
     */
    void onSubmissionFailure();
}
