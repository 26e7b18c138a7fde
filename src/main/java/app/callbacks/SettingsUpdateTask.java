/*
 * Wraps a settings change as a Runnable so it can be posted or run later. Only the first entry of
 * views is used, so the array must not be empty.
 */
package app.callbacks;

import android.view.View;

import com.belvifen.mifistatut.SettingsActivity;

import app.prefs.PrefsHelper;

/**
 * Settings screen task: switches the first given view on. The default mode also
 * stores "expired_zone_enabled" first.
 */
public final class SettingsUpdateTask implements Runnable {

    public final int          mode;
    public final SettingsActivity settings;
    public final View[] views;

    public SettingsUpdateTask(SettingsActivity s, View[] v, int m) {
        settings = s;
        views    = v;
        mode     = m;
    }

    @Override
    public final void run() {
        switch (mode) {

            case 0:
                SettingsActivity.bindSwitch(views[0], true);
                break;

            case 1:
                SettingsActivity.bindSwitch(views[0], true);
                break;

            default:
                SettingsActivity a3 = settings;
                // The preference is written before the switch is bound, so the stored value is
                // already true when the switch shows it.
                PrefsHelper.putBoolean(a3, "expired_zone_enabled", true);
                SettingsActivity.bindSwitch(views[0], true);
                break;
        }
    }
}
