package app.callbacks;

import android.app.NotificationManager;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.main.DownloadCallback;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.Utils.MergeKeepAliveService;

import java.io.File;

/**
 * Outcome of a magic video fusion started from the main screen: progress and notes go to the
 * progress dialog and the notification; the written file is copied to the gallery; an error is
 * shown. The end of the fusion clears the merge flag and stops the keep-alive service.
 */
public final class MagicFusionCallback implements DownloadCallback {
    public final MainActivity activity;
    public final NotificationCompat.Builder builder;
    public final NotificationManager manager;
    public final int notifId;
    public final String name;

    public MagicFusionCallback(MainActivity activity, NotificationCompat.Builder builder, NotificationManager manager,
                int notifId, String name) {
        this.activity = activity;
        this.builder = builder;
        this.manager = manager;
        this.notifId = notifId;
        this.name = name;
    }

    @Override
    public void onMessage(String message) {
        activity.runOnUiThread(new ExportFileTask(0, this, message));
    }

    @Override
    public void onHttpError(int progress, String message) {
        MainActivity.mergeProgress = progress;
        activity.runOnUiThread(new ExportFileTask(0, this, progress + "% · " + message));
        if (manager != null && builder != null) {
            builder.setProgress(100, progress, false).setContentText(progress + "%");
            manager.notify(notifId, builder.build());
        }
    }

    /** A path of an existing file is the result; any other text is a note of the analysis. */
    @Override
    public void onFileSaved(String pathOrNote) {
        if (pathOrNote == null || !new File(pathOrNote).isFile()) {
            onMessage(pathOrNote);
            return;
        }
        finish();
        new Thread(new ExportFileTask(1, this, pathOrNote)).start();
    }

    @Override
    public void onException(Exception e) {
        finish();
        activity.runOnUiThread(new ExportErrorTask(this, e, 0));
    }

    private void finish() {
        MainActivity.isMergeInProgress = false;
        if (manager != null) manager.cancel(notifId);
        try {
            activity.getApplicationContext().stopService(new Intent(activity.getApplicationContext(), MergeKeepAliveService.class));
        } catch (Exception ignored) {
        }
    }
}
