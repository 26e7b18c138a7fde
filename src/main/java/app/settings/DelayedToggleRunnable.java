/*
 * Applies a theme choice from the settings dialog: stores theme_dark in wa_statut_prefs, closes
 * the dialog, then switches AppCompat's default night mode; kind is stored but not read.
 */
package app.settings;

import android.app.Dialog;

import androidx.appcompat.app.AppCompatDelegate;

import com.belvifen.mifistatut.SettingsActivity;

/** Applies the theme chosen with the settings switch (kind 2). */
public final class DelayedToggleRunnable implements Runnable {
    public final SettingsActivity activity;
    public final Dialog dialog;
    public final boolean dark;
    public final int kind;

    public DelayedToggleRunnable(SettingsActivity activity, Dialog dialog, boolean dark, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.dark = dark;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Stored first; apply updates the in-memory prefs at once and writes to disk in the
        // background.
        activity.getSharedPreferences("wa_statut_prefs", 0).edit().putBoolean("theme_dark", dark).apply();
        dialog.dismiss();
        // AppCompat rebuilds the open screens in the new theme.
        AppCompatDelegate.setDefaultNightMode(dark ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }
}
