/*
 * Sends merge progress to two places at once. It posts an update of the progress bar and status
 * text to the activity's main thread, and writes the same value into a notification that it
 * reposts under a fixed id.
 */
package app.callbacks;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import app.tasks.ListUpdateTask;

import com.belvifen.mifistatut.MainActivity;

public final class MergeProgressReporter {
    private final MainActivity activity;
    private final ProgressBar progressBar;
    private final TextView statusView;
    private final NotificationManager notifier;
    private final NotificationCompat.Builder builder;

    public MergeProgressReporter(MainActivity activity, ProgressBar progressBar, TextView statusView, NotificationManager notifier, NotificationCompat.Builder builder) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.notifier = notifier;
        this.builder = builder;
    }

    /**
     * Expects a percentage in 0..100, because the notification's maximum is fixed at 100. For
     * example, 42 gives a bar 42% full and the text "42%".
     */
    public final void updateProgress(int percent) {
        // Views may only be changed on the UI thread, so the update is queued there rather than
        // applied on the caller's thread.
        this.activity.runOnUiThread(new ListUpdateTask(this.progressBar, percent, this.statusView, 10));
        this.builder.setProgress(100, percent, false);
        this.builder.setContentText(String.valueOf(percent) + "%");
        Notification notif = this.builder.build();
        // Id 1002 is also used by VoiceMergeTask for its final and cancelled states, so each call
        // replaces the previous notification instead of adding a new one.
        this.notifier.notify(1002, notif);
    }
}
