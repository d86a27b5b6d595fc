package com.calderex.phoneposapi.personalisationapi;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calderex.phoneposapi.personalisationapi.callbacks.DeviceCompatibilityCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.OptionUpdateCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.PersonalisationCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.PersonalisationResetCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.PersonalisationStatusCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.SdkInfoCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.SetSessionTokenCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.SubmitTerminalLogsCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.TerminalRecoveryCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.ThemeUpdateCallback;
import com.calderex.phoneposapi.personalisationapi.callbacks.UserExistenceCallback;
import com.calderex.phoneposapi.personalisationapi.data.PersonalisationOptions;
import com.calderex.phoneposapi.personalisationapi.data.PhonePosTheme;

/**
 * This is the single entry point for personalising the PhonePos solution and for querying,
 * updating or resetting its state. Results arrive through the callback interfaces rather than
 * return values; showStatusAndSettings is the only method that returns a value. Because the
 * interface extends ActivityResultCallback<ActivityResult>, an implementation can be registered
 * directly with an activity result launcher. Those results only matter when the default UI was
 * used. For them to be routed back after recreation, reattachToPersonalisationProcess must run in
 * onCreate before startPersonalisation.
 */
public interface ConfigurationApi extends ActivityResultCallback<ActivityResult> {

    /**
     * Starts the process of personalising the PhonePos solution. Depending on the data provider,
     * a headless flow or a flow where the user has to enter credentials in the default UI is triggered.
     *
     * @param dataProvider Personalisation data provider, can be created using {@link PersonalisationDataProvider} / {@link DataProviderFactory}.
     * @param activity Component activity only needed for default UI
     * @param callback Callback, to retrieve the result of the headless personalisation flow
     */
    void startPersonalisation(PersonalisationDataProvider dataProvider, @Nullable ComponentActivity activity, @Nullable PersonalisationCallback callback);

    /**
     * Call to reattach to personalisation process must happen in onCreate of the activity and before calling startPersonalisation.
     * Error handling is not supported when personalisation was started headless.
     * Result codes are delivered as activity result.
     *
     * @param activity Activity
     * @param personalisationCallback Result callback
     */
    void reattachToPersonalisationProcess(ComponentActivity activity, @Nullable PersonalisationCallback personalisationCallback);

    /**
     * This method checks whether the user you want to attempt to personalise your app with already exists or not.
     *
     * @deprecated user will be informed about the existence of the user and be asked if it should be created again, because user
     *             update is not supported anymore
     *
     * @param context Context
     * @param dataProvider PersonalisationData to initialise or personalise the app
     * @param userExistenceCallback Callback containing a boolean stating whether a user exists or not
     */
    @Deprecated
    void checkIfUserExists(PersonalisationDataProvider dataProvider, @NonNull Context context, UserExistenceCallback userExistenceCallback);

    /**
     * This method forwards the result for a personalised app to a callback.
     *
     * @param context Context
     * @param personalisationResultCallback Callback to receive the result
     */
    void getStatus(@NonNull Context context, PersonalisationStatusCallback personalisationResultCallback);



    /**
     * Creates a report indicating the compatibility status of the device.
     *
     * @param context Context
     * @param deviceCompatibilityReportCallback Callback to receive the {@link DeviceCompatibilityReport}
     */
    void getDeviceCompatibilityReport(@NonNull Context context, DeviceCompatibilityCallback deviceCompatibilityReportCallback);

    /**
     * Resets the SDK to its default state. This action has the following impact:
     *
     * <ul>
     *     <li>Any active PhonePos client users are logged out.</li>
     *     <li>Persistent logs are cleared.</li>
     *     <li>The personalisation status of PhonePos is reset.</li>
     * </ul>
     *
     * @param context The application context
     * @param personalisationResetCallback Callback to receive the reset status.
     */
    void reset(@NonNull final Context context, @Nullable final PersonalisationResetCallback personalisationResetCallback);

    /**
     * Retrieves information about the PhonePos API, including version number, log level, and more.
     * The result is provided through a callback.
     *
     * @param context The application context
     * @param sdkInfoCallback provides the SDK info.
     */
    void getSdkInfo(@NonNull final Context context, SdkInfoCallback sdkInfoCallback);

    /**
     * onActivityResult implementation that can be passed to external activity result launcher or called directly. Results are only relevant for when the default UI was used.
     * @param result Activity result
     */
    void onActivityResult(ActivityResult result);

    /**
     * Updates the default UI theme with the provided parameters. The background image will only be processed if the theme and params were updated successfully.
     *
     * {@link PhonePosTheme}
     *
     * @deprecated Using the default UI is deprecated
     *
     * @param phonePosTheme params for new theme
     * @param themeUpdateCallback result callback
     */
    @Deprecated
    void updateTheme(PhonePosTheme phonePosTheme, ThemeUpdateCallback themeUpdateCallback);

    /**
     * Updates the server URL and log level for the currently used server. New options are persisted until they are changed again or the app is uninstalled.
     *
     * {@link PersonalisationOptions}
     *
     * @param personalisationOptions new options
     * @param optionUpdateCallback result callback
     */
    void updateOptions(PersonalisationOptions personalisationOptions, OptionUpdateCallback optionUpdateCallback);

    /**
     * This lifecycle hook takes the Context the other calls were made with. It returns nothing and
     * takes no callback, so the caller cannot observe when it finishes.
     */
    void onDestroy(Context context);

    /**
     * Submits terminal logs to the OPI server for troubleshooting purposes.
     *
     * @param submitTerminalLogsCallback The callback to handle the submission response. It provides notifications for successful submissions, rate limit reached cases, and submission failures.
     */
    void submitTerminalLogs(SubmitTerminalLogsCallback submitTerminalLogsCallback);

    /**
     * Recovery reports through a callback with the same TerminalState and TerminalErrorMessage
     * pair as PersonalisationStatusCallback, so one handler shape serves both. Unlike the other
     * methods, the callback comes before the Context here.
     */
    void recoverTerminal(TerminalRecoveryCallback recoveryCallback,@NonNull final Context context);

    /**
     * Shows the status and settings screen for PhonePos configuration.
     *
     * @param context The application context.
     *
     * @return `true` if the settings are successfully displayed, `false` otherwise.
     */
    boolean showStatusAndSettings(@NonNull final Context context);

    /**
     * Sets the session token and retrieves associated information.
     * The returned information can be used to correlate the session with other operations, such as a payment session.
     *
     * @param token                     The session token to be set.
     * @param setSessionTokenCallback   The callback to handle the session token status.
     * @param context                   The application context.
     */
    void setSessionToken(@NonNull final String token,final SetSessionTokenCallback setSessionTokenCallback,@NonNull final Context context);
}
