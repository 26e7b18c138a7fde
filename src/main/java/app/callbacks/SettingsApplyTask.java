/*
 * Rewrites a set of feature preferences in wa_statut_prefs and then closes the dialog. It passes
 * the first string to AccessManager.activateSubscription and the other three to
 * ViewUtils.saveSubscription. Finally it recreates the settings activity so its screen is rebuilt
 * from the new values. Both branches share this closing sequence and differ only in the values
 * written and how the editor is saved.
 */
package app.callbacks;

import android.content.SharedPreferences;

import app.main.AccessManager;
import app.prefs.PrefsHelper;
import app.ui.SheetDialog;
import app.util.ViewUtils;

import com.belvifen.mifistatut.SettingsActivity;

public final class SettingsApplyTask implements Runnable {
    private final SettingsActivity activity;
    private final SheetDialog dialog;
    /**
     * Passed unchanged to AccessManager.activateSubscription in both modes.
     */
    private final String firstValue;
    private final int mode;
    /**
     * secondValue, thirdValue and fourthValue go, in that order, to ViewUtils.saveSubscription.
     */
    private final String secondValue;
    private final String thirdValue;
    private final String fourthValue;

    public SettingsApplyTask(SettingsActivity activity, SheetDialog dialog, String firstValue, String secondValue, String thirdValue, String fourthValue, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    @Override
    public void run() {
        // Mode 0 turns the extra features on; any other mode turns them off.
        switch (this.mode) {
            case 0: {
                // The 0 is Context.MODE_PRIVATE.
                SharedPreferences.Editor editor = this.activity.getSharedPreferences("wa_statut_prefs", 0).edit();
                editor.putString("shortcut_1", "Message rapide");
                editor.putString("shortcut_2", "Association magique");
                editor.putString("fragment_shortcut_1", "statuts_enregistres");
                editor.putString("fragment_shortcut_2", "studio_statut");
                editor.putBoolean("favori_enabled", true);
                editor.putBoolean("show_hide_btn", true);
                editor.putBoolean("statut_expire_on", true);
                editor.putInt("statut_expire_days", 3);
                editor.putBoolean("last_glance", true);
                editor.putBoolean("expired_zone_enabled", false);
                // commit writes synchronously, so the values are on disk before the activity is
                // recreated below. The other branch uses apply, which updates memory at once but
                // only queues the disk write.
                editor.commit();
                // The same key is set again through PrefsHelper after the commit. Which store that
                // call touches is decided inside PrefsHelper.
                PrefsHelper.putBoolean(this.activity, "statut_expire_on", true);
                this.dialog.dismiss();
                AccessManager.activateSubscription(this.activity, this.firstValue);
                ViewUtils.saveSubscription(this.activity, this.secondValue, this.thirdValue, this.fourthValue);
                // Recreation comes last so the rebuilt screen reads the preferences and
                // subscription data written above.
                this.activity.recreateActivity();
                return;
            }
            default: {
                SharedPreferences.Editor editor = this.activity.getSharedPreferences("wa_statut_prefs", 0).edit();
                editor.putString("shortcut_1", "Aucun");
                editor.putString("shortcut_2", "Aucun");
                // The fragment shortcuts get the same values as in mode 0; only the two quick
                // shortcuts become "Aucun".
                editor.putString("fragment_shortcut_1", "statuts_enregistres");
                editor.putString("fragment_shortcut_2", "studio_statut");
                // Only favori_enabled and show_hide_btn are switched off. The expiry, last_glance
                // and expired_zone_enabled keys keep whatever values they had.
                editor.putBoolean("favori_enabled", false);
                editor.putBoolean("show_hide_btn", false);
                editor.apply();
                this.dialog.dismiss();
                AccessManager.activateSubscription(this.activity, this.firstValue);
                ViewUtils.saveSubscription(this.activity, this.secondValue, this.thirdValue, this.fourthValue);
                this.activity.recreateActivity();
                return;
            }
        }
    }
}
