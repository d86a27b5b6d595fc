package com.calderex.phoneposapi.personalisationapi.constants;

import com.calderex.phoneposapi.personalisationapi.utils.Constants.TerminalServiceCommunication.TerminalStatusCodes;

public enum PersonalisationFailureReason {
    /**
     * The installed PhonePos version is outdated.
     */
    PHONEPOS_IS_OUTDATED,
    /**
     * Server failure reason. Happens when something went wrong while sending an email.
     */
    EMAIL_SENDING_FAILED,
    /**
     * Server failure reason. Happens when something went wrong while sending an SMS.
     */
    SMS_SENDING_FAILED,
    /**
     * Email verification process was not completed in a specified timespan.
     */
    EMAIL_VERIFICATION_TIMEOUT_SERVER,
    /**
     * TerminalID is already personalized, terminal will be in an unrecoverable state until a reinitialisation is triggered (deletes all data on the terminal).
     */
    @Deprecated(forRemoval = true)
    TID_ALREADY_PERSONALIZED,
    /**
     * The terminal id does not belong to the client id. Failure reason is returned when Terminal ID and Client ID combination can not be found for a given organisation.
     */
    @Deprecated(forRemoval = true)
    CLIENT_DOES_NOT_EXIST,
    /**
     * Invalid Terminal ID / Password. Failure reason is returned when the terminal credentials can not be confirmed using the given terminal ID, password etc.
     */
    INVALID_CREDENTIALS,
    /**
     * Battery level too low for personalisation process.
     */
    BATTERY_TOO_LOW,
    /**
     * Invalid credential format. Failure reason is returned if the input does not match the required format.
     */
    INVALID_CREDENTIAL_FORMAT,
    /**
     * Connection to the backend failed.
     */
    TERMINAL_CONNECTION_FAILURE,
    /**
     * Personalization was cancelled by the client or user.
     */
    CANCELLED_BY_USER,
    /**
     * Personalization was terminated due to integrator intervention, setup token revocation, or server-side cancellation.
     */
    PROCESS_WAS_TERMINATED,
    /**
     * Personalisation cannot proceed since the device is already personalised.
     */
    PHONEPOS_ALREADY_PERSONALISED,
    /**
     * SDK is already busy with a personalisation.
     */
    PHONEPOS_PERSONALISATION_IN_PROGRESS,
    /**
     * Server failure reason. Called when the personalisation process indicates device compromise or a possible attempt to circumvent security measures. This may happen if the device has been rooted or if personalisation status data files have been manipulated. The application of the release version is not affected by this.
     */
    EMV_UPLOAD_DENIED_FOR_SECURITY_REASONS,
    /**
     * Server failure reason. In case an error occurs during the EMV data upload.
     */
    EMV_UPLOAD_FAILED,
    /**
     * Server failure reason. Occurs when there is a network connection but it is too unstable so the terminal gets no response from the server. The statusCode
     * will be 0222.
     */
    NETWORK_UNSTABLE,
    /**
     * Network error. In this case the terminal gets no response from the server. The statusCode will be 0300.
     */
    NETWORK_UNAVAILABLE,
    /**
     * Server failure reason. The initialisation data does not have the correct structure.
     */
    INVALID_JSON,
    /**
     * Invalid OTP service type. Another OtpServiceType needs to be selected.
     */
    OTP_TYPE_NOT_AVAILABLE,
    /**
     * OtpServiceType not applicable for the provider.
     */
    INVALID_OTP_TYPE,
    /**
     * HTTP internal server error.
     */
    BAD_HTTP_CODE,
    /**
     * Server stated that it is too busy to process the request.
     */
    SERVER_TOO_BUSY,
    /**
     * Internal terminal connection timeout. Failure reason is returned when communication with the back-end server was established and then stopped unexpectedly.
     * This may occur due to a poor network connection while using mobile data.
     */
    INTERNAL_TERMINAL_CONNECTION_TIMEOUT,
    /**
     * PersonalizationToken is expired. .ie tokenExpiry is in past.
     */
    EXPIRED_PERSONALISATION_TOKEN,
    /**
     * Failure reason is returned when error code is not determined in this enum.
     */
    UNKNOWN;


    /**
     * Each constant is one shared instance, so this field holds whatever code the last from() call
     * stored on it. Constants that from() never returns keep null. UNKNOWN reached through a null
     * statusCode keeps its earlier value.
     */
    private String statusCode;

    /**
     * Status code is the four-digit error code in case of a failure
     */
    public String getStatusCode() {
        return statusCode;
    }

    /**
     * Private, so a code can only be assigned through from().
     */
    private void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String toString() {
        // Shows only the status code, not the constant name. For example, INVALID_CREDENTIALS from
        // "0614" prints "statusCode= 0614".
        return "statusCode= " + statusCode;
    }

    /**
     * Maps a server result to a reason. Status 102 is the only status value examined; every other
     * case is decided by the four-digit statusCode string alone.
     */
    public static PersonalisationFailureReason from(int status, String statusCode) {

        PersonalisationFailureReason result;
        // This check comes first and wins over any code, so from(102, "0614") gives
        // PHONEPOS_IS_OUTDATED, not INVALID_CREDENTIALS.
        if (status == TerminalStatusCodes.STATUS_APP_IS_OUTDATED) {
            result = PHONEPOS_IS_OUTDATED;
            result.setStatusCode(statusCode);
        }
        else if (statusCode == null) result = UNKNOWN;
        else {
            // Only a non-null code reaches this switch. The null check before it matters because
            // switching on a null String throws NullPointerException.
            switch (statusCode) {
                // Codes match as exact strings, so leading zeros count: "614" or "0614 " falls
                // through to UNKNOWN.
                case "0614":
                    result = INVALID_CREDENTIALS;
                    break;
                case "0117":
                    result = INVALID_CREDENTIAL_FORMAT;
                    break;
                case "0504":
                    result = SMS_SENDING_FAILED;
                    break;
                case "0511":
                    result = EMAIL_SENDING_FAILED;
                    break;
                case "0512":
                    result = EMAIL_VERIFICATION_TIMEOUT_SERVER;
                    break;
                case "2314":
                    result = CANCELLED_BY_USER;
                    break;
                case "2316":
                    result = PHONEPOS_ALREADY_PERSONALISED;
                    break;
                case "2318":
                    result = EMV_UPLOAD_DENIED_FOR_SECURITY_REASONS;
                    break;
                case "2319":
                    result = EMV_UPLOAD_FAILED;
                    break;
                case "0100":
                    result = INVALID_JSON;
                    break;
                case "2310":
                    result = BATTERY_TOO_LOW;
                    break;
                case "0222":
                    result = NETWORK_UNSTABLE;
                    break;
                case "0300":
                    result = NETWORK_UNAVAILABLE;
                    break;
                case "0120":
                    result = OTP_TYPE_NOT_AVAILABLE;
                    break;
                case "2321":
                    result = INVALID_OTP_TYPE;
                    break;
                case "2602":
                    result = BAD_HTTP_CODE;
                    break;
                case "2610":
                    result = SERVER_TOO_BUSY;
                    break;
                case "2311":
                    result = INTERNAL_TERMINAL_CONNECTION_TIMEOUT;
                    break;
                case "2326":
                    result = EXPIRED_PERSONALISATION_TOKEN;
                    break;
                // TID_ALREADY_PERSONALIZED, CLIENT_DOES_NOT_EXIST, TERMINAL_CONNECTION_FAILURE,
                // PROCESS_WAS_TERMINATED and PHONEPOS_PERSONALISATION_IN_PROGRESS have no code
                // here. from() never produces them.
                default:
                    result = UNKNOWN;
                    break;
            }
            // Every non-null code is stored, including unmatched ones under UNKNOWN, so
            // getStatusCode still shows the server's value.
            result.setStatusCode(statusCode);
        }

        return result;
    }
}
