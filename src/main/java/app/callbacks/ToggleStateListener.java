/*
 * A BooleanCallback for the settings switch that enables the expired-status options. On true it
 * writes the preferences synchronously, shows the two option rows and sets the first on and off
 * switch views. On false it starts a mode 2 DispatchTask on a new thread and passes it an
 * ExpiryDisableHandler that holds a mode 0 DispatchTask built from the two rows.
 */
package app.callbacks;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.belvifen.mifistatut.SettingsActivity;

public final class ToggleStateListener implements BooleanCallback {
    public final SettingsActivity activity;
    public final LinearLayout expiredRow;
    public final LinearLayout lastGlanceRow;
    public final View[] onViews;
    public final View[] offViews;
    public final View[] pendingViews;
    public ToggleStateListener(SettingsActivity activity, LinearLayout expiredRow, LinearLayout lastGlanceRow, View[] asList, View[] asList2, View[] asList3) {
        this.activity = activity; this.expiredRow = expiredRow; this.lastGlanceRow = lastGlanceRow;
        this.onViews = asList; this.offViews = asList2; this.pendingViews = asList3;
    }

    @Override public final void onResult(boolean on) {
        SettingsActivity a = activity;
        LinearLayout er = expiredRow, lg = lastGlanceRow;
        if (on) {
            // commit writes synchronously on the UI thread, so all three values are stored before
            // the rows appear, with expired_zone_enabled switched off in the same edit.
            app.prefs.PrefsHelper.getPrefs(a).edit()
                .putBoolean("statut_expire_on", true)
                .putBoolean("last_glance", true)
                .putBoolean("expired_zone_enabled", false)
                .commit();
            app.prefs.PrefsHelper.putBoolean(a, "statut_expire_on", true);
            er.setVisibility(View.VISIBLE); lg.setVisibility(View.VISIBLE);
            // Only the first element of onViews and offViews is bound, so each array needs at
            // least one view.
            SettingsActivity.bindSwitch(onViews[0], true);
            SettingsActivity.bindSwitch(offViews[0], false);
        } else {
            // Turning the option off changes no preference here. It starts DispatchTask mode 2
            // on a background thread and hands it an ExpiryDisableHandler that wraps the row-restoring
            // mode 0 task.
            DispatchTask restoreUi = new DispatchTask(a, er, lg, 0);
            Context c = a.getApplicationContext();
            // pendingViews goes only to the handler; this listener never touches those views
            // itself.
            ExpiryDisableHandler doOp = new ExpiryDisableHandler(a, restoreUi, c, pendingViews);
            Context c2 = a.getApplicationContext();
            // The disable work runs off the UI thread. The row-restoring task is only constructed
            // here, not run.
            new Thread(new DispatchTask(a, c2, doOp, 2)).start();
        }
    }
}
