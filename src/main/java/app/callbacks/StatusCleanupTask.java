/*
 * Counts and hides statuses that are past the retention period, in three modes that chain
 * together. Mode 0 counts expired statuses in the two sources for the proposed number of days and
 * hands the counts to ExpiryDaysTask on the UI thread. Mode 1 is the confirm action of that task's
 * dialog and starts a new thread running mode 2. Mode 2 hides every expired status in both
 * sources, then posts DelayedToastRunnable with onDone to the UI thread.
 */
package app.callbacks;

import android.content.Context;

import app.main.ExpiryBadgeHelper;
import app.main.FileFilters;
import app.main.StatusFileUtils;

import com.belvifen.mifistatut.Models.Status;
import com.belvifen.mifistatut.SettingsActivity;

public final class StatusCleanupTask implements Runnable {

    public final SettingsActivity settings;
    public final Context context;
    public final int days;
    public final Runnable onDone;
    public final int mode;

    public StatusCleanupTask(SettingsActivity settings, Context ctx, int newDays, Runnable onDone, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.context = ctx;
        this.days = newDays;
        this.onDone = onDone;
    }

    @Override
    public final void run() {
        Context ctx = context;
        switch (mode) {
            case 0 -> {
                int newDays = days;
                Runnable onDone = this.onDone;
                settings.getClass();
                Context appCtx = ctx.getApplicationContext();
                int waCount = 0, btCount = 0;
                try {
                    // false and true select the two sources; a status counts as expired when its
                    // remaining time for newDays is zero or less.
                    for (Status s : StatusFileUtils.listStatuses(appCtx, false)) {
                        if (ExpiryBadgeHelper.getRemainingMillis(appCtx, s, newDays) <= 0) ++waCount;
                    }
                } catch (Exception ignored) {}
                try {
                    for (Status s : StatusFileUtils.listStatuses(appCtx, true)) {
                        if (ExpiryBadgeHelper.getRemainingMillis(appCtx, s, newDays) <= 0) ++btCount;
                    }
                } catch (Exception ignored) {}
                int[] counts = {waCount, btCount};
                // This ExpiryDaysTask constructor sets mode 1, which either runs onDone or asks
                // for confirmation.
                settings.runOnUiThread(new ExpiryDaysTask(settings, counts, onDone, newDays, ctx));
            }
            case 1 -> {
                int newDays = days;
                Runnable onDone = this.onDone;
                settings.getClass();
                // The hiding is moved to its own thread because mode 1 runs as the dialog's
                // confirm action.
                new Thread(new StatusCleanupTask(settings, ctx, newDays, onDone, 2)).start();
            }
            default -> {
                int newDays = days;
                settings.getClass();
                Context appCtx = ctx.getApplicationContext();
                // Masquer les statuts des deux sources dont le délai est écoulé (en arrière-plan)
                for (boolean isBusiness : new boolean[]{false, true}) {
                    try {
                        for (Status s : StatusFileUtils.listStatuses(appCtx, isBusiness)) {
                            // Each expired status is hidden by its name.
                            if (ExpiryBadgeHelper.getRemainingMillis(appCtx, s, newDays) <= 0)
                                FileFilters.hide(appCtx, StatusFileUtils.getStatusName(s));
                        }
                    } catch (Exception ignored) {
                    }
                }
                // The toast runnable receives onDone, so the caller's follow-up passes through it.
                settings.runOnUiThread(new DelayedToastRunnable(1, ctx, onDone));
            }
        }
    }
}
