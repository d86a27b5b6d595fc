package eu.elnerex.mapi.core.machine;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the library's delegate callbacks one after another, in the order they were posted. In an
 * Android process they are posted to the main looper; where no main looper exists (a plain JVM)
 * they run on one daemon thread named "MAPI main loop".
 */
public final class AndroidMainLoopScheduler {

    private static volatile AndroidMainLoopScheduler instance;

    private final Handler mainHandler;
    private final ExecutorService fallback;

    private AndroidMainLoopScheduler() {
        Looper mainLooper = mainLooper();
        this.mainHandler = mainLooper != null ? new Handler(mainLooper) : null;
        this.fallback = mainLooper != null ? null : Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "MAPI main loop");
            thread.setDaemon(true);
            return thread;
        });
    }

    public static AndroidMainLoopScheduler instance() {
        if (instance == null) {
            synchronized (AndroidMainLoopScheduler.class) {
                if (instance == null) {
                    instance = new AndroidMainLoopScheduler();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        } else {
            fallback.execute(runnable);
        }
    }

    private static Looper mainLooper() {
        try {
            return Looper.getMainLooper();
        } catch (Throwable notOnAndroid) {
            return null;
        }
    }
}
