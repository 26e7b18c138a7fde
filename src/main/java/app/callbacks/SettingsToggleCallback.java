/*
 * Handles a boolean toggle in one of two ways. Mode 0 shows a loading dialog and, half a second
 * later on the main thread, runs a DelayedToggleRunnable with the activity, dialog and new value.
 * Any other mode only saves show_hide_btn.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.main.Strings;
import app.settings.DelayedToggleRunnable;

import com.belvifen.mifistatut.SettingsActivity;

public final class SettingsToggleCallback implements BooleanCallback {
    /**
     * A SettingsActivity in mode 0 and SharedPreferences in any other mode. The wrong type throws
     * ClassCastException.
     */
    private final Object target;
    private final int mode;

    public SettingsToggleCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onResult(boolean enabled) {
        switch (this.mode) {
            case 0:
                SettingsActivity activity = (SettingsActivity) target;
                Dialog dialog = activity.createLoadingDialog(Strings.localize("Application du thème..."));
                dialog.show();
                // The dialog is shown before the delay so it stays on screen during the 500 ms
                // wait. The runnable receives it together with the new value and mode 2.
                new Handler(Looper.getMainLooper()).postDelayed(new DelayedToggleRunnable(activity, dialog, enabled, 2), 500);
                break;
            default:
                SharedPreferences prefs = (SharedPreferences) target;
                prefs.edit().putBoolean("show_hide_btn", enabled).apply();
                break;
        }
    }
}
