/*
 * Schedules the transaction screen on a Handler after a delay and lets the pending launch be
 * cancelled. When the delay elapses it asks the callback whether the screen is still wanted and
 * for a Context, then hands those with the application id to MapiTerminalFactory.
 */
package com.calderex.phoneposapi.transactionapi.impl;

import android.os.Handler;

import com.calderex.phoneposapi.logging.PhonePosApiLogging;
import com.calderex.phoneposapi.transactionapi.api.TransactionUiHandler;
import com.calderex.phoneposapi.transactionapi.utils.MapiTerminalFactory;

public class TransactionScreenLauncher implements TransactionUiHandler {

    private final String targetApplicationId;
    /**
     * Created with the instance, so it posts to the Looper of the thread that constructed the
     * launcher.
     */
    private final Handler terminalScreenLaunchHandler = new Handler();

    /**
     * Holds only the latest launch; cancel removes that one, and a launch scheduled before it
     * stays queued.
     */
    private Runnable terminalScreenLaunchRunnable;


    public TransactionScreenLauncher(String phonePosApplicationId) {
        this.targetApplicationId = phonePosApplicationId;
    }

    @Override
    public void launch(long delayMillisScreenLaunch, Callback screenLauncherCallback) {
        terminalScreenLaunchRunnable = () -> startTransactionScreen(screenLauncherCallback);
        terminalScreenLaunchHandler.postDelayed(terminalScreenLaunchRunnable, delayMillisScreenLaunch);
    }

    @Override
    public void cancel() {
        terminalScreenLaunchHandler.removeCallbacks(terminalScreenLaunchRunnable);
    }

    private void startTransactionScreen(Callback screenLauncherCallback) {
        PhonePosApiLogging.log("TransactionScreenLauncher","starting transaction screen");
        // A null callback, or one answering false, skips the launch without error.
        if(screenLauncherCallback != null && screenLauncherCallback.shouldLaunchTransactionScreen()) {
            PhonePosApiLogging.log("TransactionScreenLauncher", "launching transaction screen");
            MapiTerminalFactory.startTransactionScreen(targetApplicationId, screenLauncherCallback.provideContext());
        }
    }
}
