/*
 * Defines compile-time constants in nested interfaces: action name strings, string keys, integer
 * action codes, terminal status codes, terminal error codes and transaction history request types.
 * Fields declared in an interface are implicitly public static final, so each entry is a constant
 * that callers can use directly in switch cases. Numbers repeat across groups, so a value only has
 * meaning together with the group it was taken from.
 */
package com.calderex.phoneposapi.personalisationapi.utils;

public interface Constants {

    /**
     * The three action strings share one prefix and differ only after the last dot, so matching
     * must compare the whole string.
     */
    interface PersoActionNames {
        String DEFAULT_PERSONALISE_ACTION_NAME = "com.calderex.sandbox.phonepos.action.PERSONALISE";
        String PERSONALISE_ACTION_NAME_WITH_OTP = "com.calderex.sandbox.phonepos.action.PERSONALISE_WITH_PREDEFINED_TID";
        String PERSONALISE_ACTION_NAME_AUTOMATED_ENROLMENT = "com.calderex.sandbox.phonepos.action.PERSONALISE_WITH_AUTO_AUTH";
    }

    interface TerminalServiceCommunication {
        /**
         * Key strings are matched exactly by whoever stores or reads a value under them. Changing
         * one here breaks any code that still uses the old text.
         */
        interface ExtraNames {

            String SDK_PERSONALISE_RESULT_BUNDLE_NAME = "status";

            String TERMINAL_STATUS_ERROR_MESSAGE_NAME = "terminal_status_error_message";

            String OTP_CODE = "otp_verification_code";

            String GET_SDK_INFO_RESPONSE = "sdk_info";
            String UPDATE_SCREEN_ORIENTATION_RESPONSE = "screen_orientation";
            String ENVIRONMENT_EXTRA = "environment";
            String CLIENT_EXISTENCE_RESPONSE = "client_exists";
            String CLIENT_ID_EXTRA = "client_id";
            String OPTIONS_EXTRA = "options";
            String SET_SESSION_TOKEN_RESPONSE = "set_session_token";
            String SET_SESSION_TOKEN_ERROR_CODE = "set_session_token_error";
            String PERSONALISATION_EXTRA_DATA_NAME = "personalisation_extra_data";
            String PERSONALISATION_EXTRA_DATA_STATUS_CODE = "personalisation_status_code";

            String DEVICE_USABILITY_RESPONSE = "device_usability";
            String UPDATE_REMINDER_EXTRA = "update_reminder";
            String OPTIONS_STATUS_EXTRA = "options_update_status";
            String DISPLAY_MESSAGE = "additional_message";

            String UPDATE_THEME_RESPONSE = "theme";

            String UPDATE_NFC_READER_PLATFORM_SOUNDS_RESPONSE = "nfc_reader_platform_sounds_enabled";

            String TRANSACTION_HISTORY_PAYLOAD = "transaction_history_payload";
            String TRANSACTION_HISTORY_REQUEST_TYPE = "transaction_history_request_type";
            String TRANSACTION_HISTORY_ERROR_CODE = "transaction_history_error_code";

            String SUBMIT_TERMINAL_LOGS = "submit_terminal_logs";
            String SUBMIT_TERMINAL_LOGS_RATE_LIMIT_MS = "submit_terminal_logs_rate_limit_ms";
        }

        /**
         * Each code in this group is distinct, but the set is neither contiguous nor listed in
         * numeric order: UPDATE_OPTIONS is 20 and appears before TERMINAL_RECOVERY at 19. Do not
         * index arrays with these codes or test them with ranges.
         */
        interface Actions {
            int REGISTER_CLIENT = 0;
            int UNREGISTER_CLIENT = 1;
            int CHECK_IF_USER_EXISTS = 2;
            int GET_STATUS = 3;
            int RESET_PERSO = 4;
            int START_PERSO =5;
            int UI_UPDATE =6;
            int OTP_VERIFY = 7;
            int OTP_RESEND = 8;
            int CANCEL_PERSO = 9;
            int GET_SDK_INFO = 10;
            int UPDATE_SCREEN_ORIENTATION = 11;
            int UPDATE_THEME = 12;
            int GET_STATUS_IGNORE_BATTERY_CHECK = 14;
            int ATTESTATION_PREFLIGHT = 15;
            int UPDATE_NFC_READER_PLATFORM_SOUNDS = 16;
            int UPDATE_OPTIONS =20;
            int TERMINAL_RECOVERY = 19;
            int TRANSACTION_HISTORY = 21;

            /**
             * ExtraNames also has a String constant named SUBMIT_TERMINAL_LOGS. Qualify the name
             * with its enclosing interface so the int code and the key are not mixed up.
             */
            int SUBMIT_TERMINAL_LOGS = 22;
            int SET_SESSION_TOKEN = 23;
        }

        /**
         * Codes 0 to 8 form a run, then 100 to 102 and 255, with -1 meaning no status. Entries are
         * listed out of numeric order, so compare against the named constants rather than ranges.
         */
        interface TerminalStatusCodes {
            int STATUS_NONE = -1;
            int STATUS_TERMINAL_OPERATIONAL = 0;
            int STATUS_PERSONALIZATION_NOT_DONE_YET = 1;
            int STATUS_TERMINAL_NOT_OPERATIONAL = 2;
            int STATUS_PERSONALIZATION_IN_PROGRESS = 3;
            int STATUS_KEY_EXCHANGE_COMPLETED = 4;
            int STATUS_KEY_EXCHANGE_NOT_DONE_YET = 5;
            int STATUS_WAITING_FOR_TERMINAL_INIT = 6;
            int STATUS_OTP_VERIFY_REQUESTED = 7;
            int STATUS_OTP_VERIFY_SENT = 8;
            int STATUS_PERSONALIZATION_FAILED = 100;
            int STATUS_GENERAL_ERROR = 255;
            int STATUS_APP_IS_OUTDATED = 102;
            int STATUS_THREAT_DETECTION_TRIGGERED = 101;
        }

        /**
         * -1 is also STATUS_NONE among the status codes. A status value and an error value must be
         * kept in separate variables, because the same number can appear in both groups.
         */
        interface TerminalErrorCodes {
            int NONE = -1;
            int TERMINAL_INIT_FAILED = 2311;
            int TERMINAL_CONNECTION_FAILURE = 2312;
            int TERMINAL_LOW_BATTERY = 2310;
            int TERMINAL_SESSION_EXPIRED = 2327;
        }
    }

    /**
     * These values, 0 to 2, overlap the Actions codes (0 is also REGISTER_CLIENT), so use them
     * only where a transaction history request type is expected.
     */
    interface TransactionHistoryCommunication {
        int PAYMENTS_PER_TERMINALID = 0;
        int PAYMENTS_PER_MERCHANTID = 1;
        int REPORT_PER_TERMINALID = 2;
    }
}
