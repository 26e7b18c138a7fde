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
    /** The "Dossier vide" tips were queued in this process. */
    public static boolean emptyTipsQueued;

    /**
     * A status list loaded empty: the tips (DispatchTask 2) wait for the main screen's next resume,
     * once, and never after "Ne plus afficher".
     */
    public static synchronized void queueEmptyTips(android.content.Context context) {
        if (emptyTipsQueued || context.getSharedPreferences("onboarding_prefs", 0).getBoolean("hide_empty_tips", false)) return;
        emptyTipsQueued = true;
        queue.add(new DispatchTask(2));
    }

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
