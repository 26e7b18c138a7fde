/*
 * Runs settings actions from a sheet in SettingsActivity, chosen by code. Code 0 forgets the saved
 * folder access and asks for it again. Code 1 saves the player style as stylish, and every other
 * code saves it as simple; both then refresh the player style.
 */
package app.callbacks;

import com.belvifen.mifistatut.SettingsActivity;

import androidx.appcompat.app.AppCompatDialog;
import app.main.WhatsAppPaths;
import app.media.DelegatingCallback;
import app.ui.SheetDialog;
import app.util.AppUtils;

final public class SettingsResetAction implements Runnable {
    public final int action;
    public final SettingsActivity activity;
    public final SheetDialog dialog;

    public SettingsResetAction(SettingsActivity activity, SheetDialog dialog, int i) {
        this.action = i;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        int action = this.action;
        AppCompatDialog dialog = this.dialog;
        SettingsActivity settingsActivity = this.activity;
        switch (action) {
            case 0:
                dialog.dismiss();
                // Forget the stored folder access for the current WhatsApp mode, then ask again
                settingsActivity.getSharedPreferences("status_saver_prefs", 0).edit().remove("granted_uri_mode_" + WhatsAppPaths.whatsAppMode).remove("direct_path_mode_" + WhatsAppPaths.whatsAppMode).apply();
                AppUtils.requestFolderAccess(settingsActivity, new DelegatingCallback(5, settingsActivity));
                return;
            case 1:
                // The style is written before refreshPlayerStyle runs. apply updates the in-memory
                // preferences at once, so the refresh reads the new value.
                settingsActivity.getSharedPreferences("player_prefs", 0).edit().putString("style", "stylish").apply();
                dialog.dismiss();
                settingsActivity.refreshPlayerStyle();
                return;
            default:
                settingsActivity.getSharedPreferences("player_prefs", 0).edit().putString("style", "simple").apply();
                dialog.dismiss();
                settingsActivity.refreshPlayerStyle();
                return;
        }
    }
}
