/*
 * Closes the global clean-up sheet, reports the freed space in a long toast and refreshes the main
 * screen's tabs; kind is stored but not read here.
 */
package app.report;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import app.main.Strings;
import app.prefs.PrefsHelper;

import com.belvifen.mifistatut.MainActivity;

/** Kind 3: the global clean-up is over; closes its sheet and tells how much space was freed. */
public final class ReportSender implements Runnable {
    public final Dialog sheet;
    public final Activity activity;
    public final long totalBytes;
    public final int kind;

    public ReportSender(Dialog sheet, Activity activity, long totalBytes, int kind) {
        this.sheet = sheet;
        this.activity = activity;
        this.totalBytes = totalBytes;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // A finishing screen is left alone: no dismiss, toast or refresh.
        if (activity.isFinishing()) return;
        // Any dismiss failure is swallowed so the toast and the refresh still run.
        try {
            sheet.dismiss();
        } catch (Exception ignored) {
        }
        // For example 3145728 bytes shows as "3.0 Mo" between the two translated parts.
        Toast.makeText(activity, Strings.translate("✓ Nettoyage terminé : ")
                + PrefsHelper.formatSize(totalBytes) + Strings.translate(" libérés"), Toast.LENGTH_LONG).show();
        if (activity instanceof MainActivity) ((MainActivity) activity).refreshFragments();
    }
}
