/*
 * Reads the status-expiry preferences and posts the result to the UI thread through
 * LastGlanceRunnable. If "statut_expire_on" is set, PrefsHelper.isExpired decides using
 * "statut_expire_days", defaulting to 7 days. The three flags given to the constructor go to
 * LastGlanceRunnable unchanged.
 */
package app.callbacks;

import android.content.SharedPreferences;

import com.belvifen.mifistatut.MainActivity;

import app.prefs.PrefsHelper;

public final class ExpiryCheckTask implements Runnable {
    public final MainActivity activity;
    public final boolean expireOnly;
    public final boolean showDialog;
    public final boolean useCache;

    public ExpiryCheckTask(MainActivity activity, boolean useCache, boolean showDialog, boolean expireOnly) {
        this.activity = activity;
        this.useCache = useCache;
        this.showDialog = showDialog;
        this.expireOnly = expireOnly;
    }

    @Override
    public final void run() {
        boolean useCache = this.useCache;
        boolean showDialog = this.showDialog;
        boolean expireOnly = this.expireOnly;
        boolean magicFusionMode = MainActivity.isMagicFusionMode;
        MainActivity mainActivity = activity;
        SharedPreferences prefs = PrefsHelper.getPrefs(mainActivity);
        // Stays false when expiry is switched off, so the UI is then never told the status has
        // expired.
        boolean isExpired = false;
        if (prefs.getBoolean("statut_expire_on", false)) {
            isExpired = PrefsHelper.isExpired(mainActivity, prefs.getInt("statut_expire_days", 7));
        }
        activity.runOnUiThread(new LastGlanceRunnable(mainActivity, isExpired, useCache, showDialog, expireOnly));
    }
}
