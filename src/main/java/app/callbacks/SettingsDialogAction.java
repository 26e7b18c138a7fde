/*
 * Runs a choice from the subscription sheet in SettingsActivity, and each branch first dismisses
 * the sheet. Code 0 then opens subscription management. Any other code asks for confirmation to
 * deactivate the subscription and hands the stored preferences to ComplaintStatusRunnable with
 * code 1, which runs on confirmation.
 */
package app.callbacks;

import android.content.SharedPreferences;

import com.belvifen.mifistatut.SettingsActivity;

import androidx.appcompat.app.AppCompatDialog;
import app.main.Strings;
import app.ui.SheetDialog;

final public class SettingsDialogAction implements Runnable {
    public final int action;
    public final SettingsActivity activity;
    public final SheetDialog dialog;
    /**
     * Preferences passed on unchanged to the confirmation action.
     */
    public final SharedPreferences preferences;

    public SettingsDialogAction(SettingsActivity activity, SheetDialog dialog, SharedPreferences preferences, int i) {
        this.action = i;
        this.activity = activity;
        this.dialog = dialog;
        this.preferences = preferences;
    }

    @Override
    public final void run() {
        int action = this.action;
        AppCompatDialog dialog = this.dialog;
        SettingsActivity settingsActivity = this.activity;
        switch (action) {
            case 0:
                dialog.dismiss();
                settingsActivity.openSubscriptionManagement();
                return;
            default:
                dialog.dismiss();
                settingsActivity.showConfirmation(Strings.localize("Désactiver la souscription"), new ComplaintStatusRunnable(settingsActivity, this.preferences, 1));
                return;
        }
    }
}
