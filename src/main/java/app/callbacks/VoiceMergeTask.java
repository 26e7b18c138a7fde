/*
 * Merges voice files and reports the outcome. It calls Strings.mergeVoiceFiles with a
 * MergeProgressReporter as the progress callback, so the dialog's bar, its text and notification
 * 1002 follow along. It then saves the result through Strings.saveToMusic, deletes the merged
 * file, puts the notification in a finished state and passes the dialog to a BackgroundTask on the
 * UI thread. Any failure cancels the notification. A CancellationException only dismisses the
 * dialog, while other errors are reported and handed to a UiTask.
 */
package app.callbacks;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.main.BugReporter;
import app.main.Strings;
import app.media.BackgroundTask;
import androidx.core.app.NotificationCompat;
import app.status.ui.DialogDismissRunnable;
import app.tasks.UiTask;

import com.belvifen.mifistatut.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

public final class VoiceMergeTask implements Runnable {
    private final MainActivity activity;
    private final Context context;
    /**
     * Raw list passed as is to Strings.mergeVoiceFiles, which decides its element type.
     */
    private final ArrayList files;
    private final boolean includeVideo;
    private final NotificationCompat.Builder builder;
    private final Dialog dialog;
    private final TextView statusView;
    private final ProgressBar progressBar;
    private final NotificationManager notifier;

    public VoiceMergeTask(MainActivity activity, Context context, ArrayList files, boolean includeVideo, ProgressBar progressBar, TextView statusView, NotificationManager notifier, NotificationCompat.Builder builder, Dialog dialog) {
        this.activity = activity;
        this.context = context;
        this.files = files;
        this.includeVideo = includeVideo;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.notifier = notifier;
        this.builder = builder;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        Context ctx = this.context;
        ArrayList mediaFiles = this.files;
        boolean withVideo = this.includeVideo;
        ProgressBar bar = this.progressBar;
        TextView textView = this.statusView;
        NotificationManager notificationManager = this.notifier;
        NotificationCompat.Builder notificationBuilder = this.builder;
        Dialog progressDialog = this.dialog;
        try {
            // The method reference binds one new reporter, so every progress value the merge
            // reports goes to its updateProgress.
            File mergedFile = Strings.mergeVoiceFiles(ctx, mediaFiles, withVideo, new MergeProgressReporter(this.activity, bar, textView, notificationManager, notificationBuilder)::updateProgress);
            boolean saved = Strings.saveToMusic(ctx, mergedFile, withVideo);
            // Deleted whether saving succeeded or not.
            mergedFile.delete();
            // Clearing ongoing and setting progress to 0, 0 removes the bar and lets the
            // notification be swiped away.
            notificationBuilder.setOngoing(false);
            notificationBuilder.setProgress(0, 0, false);
            notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            notificationBuilder.setContentTitle(Strings.localize(saved ? "Vocal fusionné ✅" : "Fusion terminée"));
            notificationBuilder.setContentText(Strings.localize(saved ? "Enregistré dans Musique/MifiStatut_Audio" : "Enregistrement impossible, réessayez"));
            // Uses the same id as the progress updates, so this final state replaces the running
            // one.
            notificationManager.notify(1002, notificationBuilder.build());
            this.activity.runOnUiThread(new BackgroundTask(this.activity, progressDialog, saved, ctx));
        } catch (Throwable error) {
            // Throwable is caught so errors as well as exceptions reach this handler. A
            // non-Exception is wrapped before BugReporter.report receives it.
            notificationManager.cancel(1002);
            // A CancellationException is not reported; only the dialog is dismissed.
            if (error instanceof CancellationException) {
                this.activity.runOnUiThread(new DialogDismissRunnable(progressDialog, 7));
            } else {
                BugReporter.report("voice.merge", error instanceof Exception ? (Exception) error : new Exception(error));
                // Views may only be touched on the UI thread, so the error handling is posted
                // there as well.
                this.activity.runOnUiThread(new UiTask(progressDialog, 22, ctx));
            }
        }
    }
}
