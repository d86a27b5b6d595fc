/*
 * Builds the PhonePosApi and TransactionApi objects that consumers use. Each getPhonePosApi call
 * creates a new PhonePosInteractor. That constructor calls back into
 * getTransactionApiWithPhonePosStatus for its transaction API. Every transaction API starts as a
 * TransactionApiInteractor with new transaction and recovery wrappers and a new screen launcher on
 * each call. It is optionally wrapped in TransactionApiAdapterWithTerminalStatus. The only state
 * shared between calls is the local transaction history API, which is created once and handed to
 * every later interactor.
 */
package com.calderex.phoneposapi;

import android.content.Context;

import androidx.annotation.NonNull;

import com.calderex.phoneposapi.personalisationapi.data.PhonePosEnvironment;
import com.calderex.phoneposapi.serviceconnection.TerminalHelperServiceApi;
import com.calderex.phoneposapi.transactionapi.TransactionApi;
import com.calderex.phoneposapi.transactionapi.api.LocalTransactionHistoryApi;
import com.calderex.phoneposapi.transactionapi.api.MApiTransactionWrapper;
import com.calderex.phoneposapi.transactionapi.api.MapiRecoveryWrapper;
import com.calderex.phoneposapi.transactionapi.api.TransactionUiHandler;
import com.calderex.phoneposapi.transactionapi.impl.LocalTransactionHistoryInteractor;
import com.calderex.phoneposapi.transactionapi.impl.MApiRecoveryWrapperImpl;
import com.calderex.phoneposapi.transactionapi.impl.MApiTransactionWrapperImpl;
import com.calderex.phoneposapi.transactionapi.impl.TransactionApiAdapterWithTerminalStatus;
import com.calderex.phoneposapi.transactionapi.impl.TransactionApiInteractor;
import com.calderex.phoneposapi.transactionapi.impl.TransactionScreenLauncher;

public class PhonePosFactory {
    /**
     * Set on the first getLocalTransactionHistoryApi call using that call's Context and then kept
     * for the life of the class, so Contexts passed in later calls are not used to build it.
     */
    private static LocalTransactionHistoryApi localTransactionHistoryApi;

    @Deprecated
    public static PhonePosApi getPhonePosApi(String phonePosApplicationId, Context context) {
        // Uses the one-argument getEnvironment, so the environment carries the application id with
        // a null key and a null secret.
        return new PhonePosInteractor(getEnvironment(phonePosApplicationId),context);
    }

    public static PhonePosApi getPhonePosApi(@NonNull PhonePosEnvironment environment, Context context) {
        return new PhonePosInteractor(environment, context);
    }

    /**
     * The parameter order differs from the constructor's: applicationId comes first here but is
     * passed last to PhonePosEnvironment, after apiKey and apiSecret.
     */
    public static PhonePosEnvironment getEnvironment(String applicationId, String apiKey, String apiSecret) {
        return new PhonePosEnvironment(apiKey,apiSecret,applicationId);
    }

    public static PhonePosEnvironment getEnvironment(String applicationId) {
        // todo clarify whether we want leaving these two null would work
        return new PhonePosEnvironment(null,null,applicationId);
    }

    /**
     * @deprecated Prefer to use {@link #getTransactionApiWithoutStatus(String, Context)} instead
     */
    @Deprecated
    public static TransactionApi getTransactionApi(String phonePosApplicationId, Context context) {
        // Plain delegation, so callers of this deprecated method get an interactor without the
        // terminal-status adapter.
        return getTransactionApiWithoutStatus(phonePosApplicationId, context);
    }

    /**
     * Package-private, and called from the PhonePosInteractor constructor with the service API
     * that instance just created.
     */
    @NonNull
    static TransactionApi getTransactionApiWithPhonePosStatus(TerminalHelperServiceApi terminalHelperServiceApi, String phonePosApplicationId, Context context) {
        // The adapter wraps a status-free interactor built from the same application id and
        // Context, so the shared history and the new wrappers match the unwrapped path.
        return new TransactionApiAdapterWithTerminalStatus(phonePosApplicationId, terminalHelperServiceApi, getTransactionApiInteractorWithoutStatus(phonePosApplicationId, context));
    }

    public static TransactionApi getTransactionApiWithoutStatus(String phonePosApplicationId, Context context) {
        return getTransactionApiInteractorWithoutStatus(phonePosApplicationId, context);
    }

    @NonNull
    private static TransactionApiInteractor getTransactionApiInteractorWithoutStatus(String phonePosApplicationId, Context context) {
        // The wrappers and the UI handler are new on every call. Only the history API is reused,
        // so two transaction APIs built from different Contexts still share the first one's
        // history.
        return new TransactionApiInteractor(phonePosApplicationId, getLocalTransactionHistoryApi(context), getMApiTransactionWrapper(), getMApiRecoveryWrapper(), getTransactionUiHandler(phonePosApplicationId));
    }

    @NonNull
    private static TransactionUiHandler getTransactionUiHandler(String phonePosApplicationId) {
        return new TransactionScreenLauncher(phonePosApplicationId);
    }

    @NonNull
    private static MapiRecoveryWrapper getMApiRecoveryWrapper() {
        return new MApiRecoveryWrapperImpl();
    }

    @NonNull
    private static MApiTransactionWrapper getMApiTransactionWrapper() {
        return new MApiTransactionWrapperImpl();
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot both see null and
     * create two history instances; without it, one of them would be lost.
     */
    private static synchronized LocalTransactionHistoryApi getLocalTransactionHistoryApi(Context context) {
        if (localTransactionHistoryApi == null) {
            localTransactionHistoryApi = new LocalTransactionHistoryInteractor(context);
        }
        return localTransactionHistoryApi;
    }
}
