/*
 * Saves a chosen string setting from a sheet dialog and restarts the settings screen, but only
 * when enabled is false; with enabled true run does nothing. Both modes run the same steps.
 */
package app.callbacks;

import android.content.SharedPreferences;

import app.ui.SheetDialog;

import com.belvifen.mifistatut.SettingsActivity;

public final class PreferenceSaveRunnable implements Runnable {
    public final int mode;

    public PreferenceSaveRunnable(SettingsActivity activity, boolean enabled, SharedPreferences preferences, String key, String[] data, SheetDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.enabled = enabled;
        this.preferences = preferences;
        this.key = key;
        this.data = data;
        this.dialog = dialog;
    }

    public final SettingsActivity activity;
    public final String[] data;
    public final boolean enabled;
    public final String key;
    public final SharedPreferences preferences;
    public final SheetDialog dialog;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final SettingsActivity activity2 = this.activity;
                if (!this.enabled) {
                    // data is a one-slot holder read at run time, so the stored value is whatever
                    // slot 0 holds when the action fires, not when it was built.
                    this.preferences.edit().putString(this.key, this.data[0]).apply();
                    // apply updates the in-memory preferences at once, so the recreated activity
                    // already sees the new value even if the disk write is still pending.
                    this.dialog.dismiss();
                    activity2.recreateActivity();
                    break;
                }
                break;
            default:
                final SettingsActivity settingsActivity = this.activity;
                if (!this.enabled) {
                    this.preferences.edit().putString(this.key, this.data[0]).apply();
                    this.dialog.dismiss();
                    settingsActivity.recreateActivity();
                    break;
                }
                break;
        }
    }
}
