package app.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

public abstract class UiQueue {
    /**
     * Raw list drained one task per DispatchTask of kind 0.
     */
    public static final LinkedList queue = new LinkedList();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static volatile boolean active = true;

    /**
     * Runs synchronously on the caller's thread. A null or finishing activity skips it.
     */
    public static synchronized void runIfAlive(Activity activity, Runnable runnable) {
        if (activity != null ) {
            if (!activity.isFinishing()) {
                runnable.run();
            }
        }
    }
}
