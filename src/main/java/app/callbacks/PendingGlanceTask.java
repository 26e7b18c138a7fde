/*
 * Guards turning off the last-glance setting in two steps. The checking task asks PrefsHelper
 * whether the stored expiry period has already passed. If it has not, the preference is switched
 * off at once. Otherwise a second instance goes to the UI thread and offers to wipe and turn off,
 * or keep the option, with one cancel handler used for both the button and dismissal.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.main.Strings;
import app.prefs.PrefsHelper;

import com.belvifen.mifistatut.SettingsActivity;

// Mode 0 checks whether statuses still wait for a last glance; mode 1 asks on the UI thread
// whether to clear them before the option is turned off.
public final class PendingGlanceTask implements Runnable {
    public final int mode;
    public final SettingsActivity activity;
    public final Context context;
    public final View[] views;

    /**
     * The argument order picks the mode: activity, context, views gives the checking task (mode
     * 0), while the constructor further down takes views before context and gives the dialog task
     * (mode 1).
     */
    public PendingGlanceTask(SettingsActivity settingsActivity, Context context, View[] viewArr) {
        this.mode = 0;
        this.activity = settingsActivity;
        this.context = context;
        this.views = viewArr;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        View[] viewArr = this.views;
        SettingsActivity settingsActivity = this.activity;
        Context context = this.context;
        switch (i) {
            case 0:
                String[][] strArr = SettingsActivity.fragmentOptions;
                settingsActivity.getClass();
                boolean z = false;
                // Any failure while reading the expiry leaves z false, so the option is then
                // turned off without asking.
                try {
                    z = PrefsHelper.isExpired(context, PrefsHelper.getExpiryDays(context));
                } catch (Exception unused) {
                }
                if (!z) {
                    // Nothing waits for a final look, so the preference is cleared directly.
                    PrefsHelper.putBoolean(context, "last_glance", false);
                    break;
                } else {
                    // Dialogs have to be shown on the UI thread, hence a separate mode-1 task
                    // rather than showing the dialog here.
                    settingsActivity.runOnUiThread(new PendingGlanceTask(settingsActivity, viewArr, context));
                    break;
                }
            default:
                String[][] strArr2 = SettingsActivity.fragmentOptions;
                // A finishing activity cannot show the dialog, so the switch is set back on, since
                // the option was not turned off.
                if (!settingsActivity.isFinishing()) {
                    // The same listener handles both the cancel button and dismissal
                    SettingsUpdateTask cancelListener = new SettingsUpdateTask(settingsActivity, viewArr, 0);
                    // The confirm button, tinted red, runs a mode-0 GlanceResetTask with the
                    // context; the cancel path goes to SettingsUpdateTask.
                    settingsActivity.showChoiceDialog(Strings.localize("👀 Derniers coups d'œil en attente"), Strings.localize("Des statuts ont déjà atteint la fin de leur délai et attendent votre dernier coup d'œil.\n\n") + Strings.localize("Pour désactiver cette option, ils doivent d'abord être effacés définitivement. ") + Strings.localize("Sauvegardez avant ceux que vous voulez garder."), Strings.localize("Tout effacer et désactiver"), Color.parseColor("#EF4444"), new GlanceResetTask(settingsActivity, context, 0), Strings.localize("Garder l'option"), cancelListener, cancelListener);
                    break;
                } else {
                    // Only the first view is used, so the array must hold at least one element.
                    SettingsActivity.bindSwitch(viewArr[0], true);
                    break;
                }
        }
    }

    public PendingGlanceTask(SettingsActivity settingsActivity, View[] viewArr, Context context) {
        this.mode = 1;
        this.activity = settingsActivity;
        this.views = viewArr;
        this.context = context;
    }
}
