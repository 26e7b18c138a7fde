/*
 * Click handler for a confirm button in a settings sheet. It closes the sheet and, when a report
 * id is set, sends that report on a new background thread along with an anonymous id from
 * AccessManager.
 */
package app.callbacks;

import app.ui.SheetDialog;
import android.view.View;

import app.main.AccessManager;
import app.tasks.ReportSender;
import com.belvifen.mifistatut.SettingsActivity;

public final class ConfirmClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final SheetDialog dialog;
    public final long reportId;

    public ConfirmClickListener(SettingsActivity activity, SheetDialog dialog, long reportId) {
        this.activity = activity;
        this.dialog   = dialog;
        this.reportId = reportId;
    }

    @Override
    public final void onClick(View v) {
        SettingsActivity a = activity;
        dialog.dismiss();
        // With a negative reportId such as -1 the sheet only closes and no thread starts; 0 and
        // above are sent.
        if ((reportId >= 0L)) {
            final long rid = reportId;
            // The anonymous id is fetched on the calling thread before the thread starts, so
            // ReportSender receives a ready string.
            final String anon = AccessManager.getOrCreateAnonId(a);
            new Thread(new ReportSender(a, rid, anon)).start();
        }
    }
}
