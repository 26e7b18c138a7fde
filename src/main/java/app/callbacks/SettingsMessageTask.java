/*
 * Turns a mode number into one step on the settings screen, run through runOnUiThread by its
 * callers. Mode 0 closes the screen and 1 hands it to ViewUtils.launchFrom. Modes 2 and 7 show a
 * toast and recreate the screen, and every other mode shows a toast only. SettingsActionTask, for
 * example, posts 7 after a complaint is sent and 8 when sending fails.
 */
package app.callbacks;

import app.main.Strings;
import app.view.ViewUtils;

import com.belvifen.mifistatut.SettingsActivity;

// Runs a settings screen follow-up on the UI thread, selected by mode.
public final class SettingsMessageTask implements Runnable {

    public final int mode;
    public final SettingsActivity activity;

    /**
     * No checks are made on mode; any value outside 0 to 7 runs the default branch.
     */
    public SettingsMessageTask(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;            
    }

    @Override
    public final void run() {
        switch (mode) {

            case 0: {

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                {
                    // Closes the settings screen.
                    activity.finish();
                }

                return;
            }

            case 1: {

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                {
                    activity.getClass();
                    ViewUtils.launchFrom(activity);
                }

                return;
            }

            case 2: {

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                {
                    activity.getClass();
                activity.showToast(Strings.localize("Réclamation supprimée."));
                activity.recreateActivity();
                }

                return;
            }

            case 3: {

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                {
                    activity.getClass();
                    activity.showToast(Strings.localize("Erreur suppression."));
                }

                return;
            }

            case 4: {

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                {
                    activity.showToast("Connexion échouée.");
                }

                return;
            }

            case 5: {

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                {
                    activity.getClass();
                activity.showToast(Strings.localize("⚠️ Erreur de mise à jour. Réessayez."));
                }

                return;
            }

            case 6: {

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                {
                    activity.getClass();
                activity.showToast(Strings.localize("⚠️ Connexion échouée."));
                }

                return;
            }

            case 7: {

                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                {
                    activity.getClass();
                activity.showToast(Strings.localize("✅ Réclamation envoyée ! Réponse sous 24h."));
                // Recreation comes after SettingsActionTask has already written the complaint
                // record to wa_complaint_prefs, so the rebuilt screen starts from the saved
                // values.
                activity.recreateActivity();
                }

                return;
            }

            default: {

                // Also reached for any unlisted mode; SettingsActionTask uses 8 for this retry
                // message.
                String[][] fragmentOptions = SettingsActivity.fragmentOptions;
                {
                    activity.getClass();
                    activity.showToast(Strings.localize("⚠️ Connexion échouée. Réessayez."));
                }

                return;
            }

        }
    }
}
