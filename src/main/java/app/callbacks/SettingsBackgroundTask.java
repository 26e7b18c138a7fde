/*
 * Runnable that clears cached data for the listed statuses off the main thread and then reports
 * back on the UI thread. Mode 0 only starts a new thread that runs a copy of this task in mode 1.
 * That copy walks both status listings and deletes one cached entry per status name. It then saves
 * a value derived from the expiry days and posts a DelayedToastRunnable, which carries the
 * completion callback, to the activity's UI thread.
 */
package app.callbacks;

import android.content.Context;

import app.main.FileFilters;
import app.prefs.PrefsHelper;
import app.main.StatusFileUtils;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.SettingsActivity;

import java.util.ArrayList;

public final class SettingsBackgroundTask implements Runnable {
    public final SettingsActivity activity;
    public final Context context;
    public final Runnable onDone;
    public final int mode;

    public SettingsBackgroundTask(int i, Context context, SettingsActivity activity, Runnable onDone) {
        this.mode = i;
        this.activity = activity;
        this.context = context;
        this.onDone = onDone;
    }

    // Mode 0 starts the cleanup on a worker thread; other modes run it
    @Override
    public final void run() {
        int i = 0;
        Runnable onDone = this.onDone;
        Context context = this.context;
        SettingsActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                new Thread(new SettingsBackgroundTask(1, context, activity, onDone)).start();
                return;
            default:
                Context appCtx = context.getApplicationContext();
                // Each flag value is passed in turn to listStatuses, so a single run clears both
                // listings.
                boolean[] modes = {false, true};
                while (i < 2) {
                    boolean statusMode = modes[i];
                    // A failure while listing or deleting skips only the rest of that listing; the
                    // loop still moves on to the next flag, and the save and UI post still run.
                    try {
                        ArrayList<Status> statuses = (ArrayList<Status>) StatusFileUtils.listStatuses(appCtx, statusMode);
                        for (Status status : statuses) {
                            FileFilters.deleteCached(appCtx, StatusFileUtils.getStatusName(status));
                        }
                    } catch (Exception ignored) {
                    }
                    i++;
                }
                PrefsHelper.saveValue(context, PrefsHelper.getExpiryDays(context));
                activity.runOnUiThread(new DelayedToastRunnable(0, context, onDone));
        }
    }
}
