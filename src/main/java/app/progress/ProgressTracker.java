package app.progress;

import android.app.Activity;

/**
 * Runs when a flow tied to a screen ends, chosen by mode: 1 the voice player opened for the
 * isolated voice screen was closed, so that screen closes too; 4 a download-all was cancelled,
 * which is told to the user.
 */
public final class ProgressTracker implements Runnable {
    public final Activity activity;
    public final int mode;

    public ProgressTracker(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 1:
                if (activity != null && !activity.isFinishing()) activity.finish();
                return;
            case 4:
                android.widget.Toast.makeText(activity, app.main.Strings.translate("Téléchargement annulé"),
                        android.widget.Toast.LENGTH_SHORT).show();
                return;
            default:
                return;
        }
    }
}
