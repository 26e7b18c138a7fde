/*
 * Shows the outcome of a batch save on the UI thread, in one of two forms chosen by constructor.
 * Mode 0 follows a share into the app: it closes the progress dialog, toasts the saved and failed
 * counts and finishes the share activity. Mode 1 follows a status download. It calls
 * CallbackSlot.show when something was saved and closes the download dialog. Unless the user
 * cancelled, it then toasts the counts and broadcasts REFRESH_STATUS_LIST locally.
 */
package app.callbacks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.download.DownloadDialogState;
import app.main.CallbackSlot;
import app.main.Strings;

import com.belvifen.mifistatut.ShareReceiverActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ShareResultTask implements Runnable {

    public final Activity activity;
    /**
     * Holds the ProgressDialog in mode 0 and the DownloadDialogState in mode 1.
     */
    public final Object holder;
    public final int count;
    public final int failures;
    public final int mode;

    public ShareResultTask(ShareReceiverActivity activity, ProgressDialog pd, int saved, int failed) {
        this.mode = 0;
        this.activity = activity;
        this.holder = pd;
        this.count = saved;
        this.failures = failed;
    }

    public ShareResultTask(int savedCount, Activity activity, DownloadDialogState state, int failCount) {
        this.mode = 1;
        this.count = savedCount;
        this.activity = activity;
        this.holder = state;
        this.failures = failCount;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                ShareReceiverActivity host = (ShareReceiverActivity) activity;
                ProgressDialog pd = (ProgressDialog) holder;
                host.getClass();
                pd.dismiss();

                // For count 5 and failures 2 the toast shows a tick, 5 and the saved text, then 2
                // with the failure text in brackets; with no failures the brackets are left out.
                String msg = "\u2713 " + count + Strings.text(" fichier(s) enregistré(s) dans DCIM/") + "MifiStatut";
                if (failures > 0) {
                    msg += " (" + failures + Strings.text(" échec(s))");
                }
                // The application context is used because the activity finishes on the next line.
                Toast.makeText(host.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                host.finish();
            }
            default -> {
                DownloadDialogState state = (DownloadDialogState) holder;
                if (count > 0) CallbackSlot.show(activity, count);
                // The dialog may be absent or already closed, so it is dismissed only while it is
                // showing.
                if (state.dialog != null && ((Dialog) state.dialog).isShowing()) ((Dialog) state.dialog).dismiss();
                // After a cancel the toast and refresh broadcast are skipped, but the callback
                // above has still run for any saved files.
                if (!((AtomicBoolean) state.cancelled).get()) {
                    String msg = "\u2713 " + count + Strings.text(" statut(s) dans Téléchargements/") + "Tous status";
                    if (failures > 0) msg += " (" + failures + Strings.text(" échec(s))");
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                    try {
                        // Any exception from the broadcast is ignored, and the toast has already
                        // been shown.
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("REFRESH_STATUS_LIST"));
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }
}
