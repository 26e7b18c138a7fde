package app.runnables;

import android.content.Context;

/**
 * After a save attempt, on the UI thread: a free account's save counts toward its quota
 * (counted is true), then onDone runs.
 */
public final class DelayedToggleRunnable implements Runnable {
    public final boolean counted;
    public final Context context;
    public final Runnable onDone;

    public DelayedToggleRunnable(boolean counted, Context context, Runnable onDone) {
        this.counted = counted;
        this.context = context;
        this.onDone = onDone;
    }

    @Override
    public void run() {
        if (counted) app.main.StatusShareHelper.e++;
        if (onDone != null) onDone.run();
    }
}
