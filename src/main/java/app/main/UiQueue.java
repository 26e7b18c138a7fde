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
     * True from process start and through the splash and first-run welcome; the main screen clears it
     * once the welcome is over, and server pop-ups wait for that.
     */
    public static volatile boolean resumed;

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
