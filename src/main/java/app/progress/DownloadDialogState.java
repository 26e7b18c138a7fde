package app.progress;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.callbacks.DispatchTask;
import app.main.DownloadCallback;

import com.belvifen.mifistatut.VideoMergeActivity;

import java.io.File;

/**
 * Progress dialog of the merge screen: progress and notes on its bar and label; the written file
 * (DispatchTask default) or the error (DispatchTask 11) closes it.
 */
public final class DownloadDialogState implements DownloadCallback {
    public final VideoMergeActivity activity;
    public final ProgressBar progressBar;
    public final TextView statusView;
    public final Dialog dialog;

    public DownloadDialogState(VideoMergeActivity activity, ProgressBar progressBar, TextView statusView, Dialog dialog) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.statusView = statusView;
        this.dialog = dialog;
    }

    @Override
    public void onMessage(String message) {
        activity.runOnUiThread(() -> statusView.setText(message));
    }

    @Override
    public void onHttpError(int progress, String message) {
        activity.runOnUiThread(() -> {
            progressBar.setProgress(progress);
            statusView.setText(progress + "% · " + message);
        });
    }

    /** A path of an existing file is the result; any other text is a note of the analysis. */
    @Override
    public void onFileSaved(String pathOrNote) {
        if (pathOrNote == null || !new File(pathOrNote).isFile()) {
            onMessage(pathOrNote);
            return;
        }
        activity.runOnUiThread(new DispatchTask(this, dialog, pathOrNote, 12));
    }

    @Override
    public void onException(Exception e) {
        activity.runOnUiThread(new DispatchTask(this, dialog, e, 11));
    }
}
