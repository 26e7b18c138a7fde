/*
 * Handles two steps of changing how many days saved statuses are kept, with the step chosen by
 * constructor. The form taking views stores the chosen option and restyles the three radio
 * choices. The form taking a Runnable receives counts of already-expired statuses from
 * StatusCleanupTask and either continues at once or asks for confirmation. Fields are shared
 * between the two modes, so counts, days, payload and extra mean different things depending on
 * mode.
 */
package app.callbacks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.main.Strings;
import app.prefs.PrefsHelper;

import com.belvifen.mifistatut.SettingsActivity;

public final class ExpiryDaysTask implements Runnable {

    public final SettingsActivity settings;
    /**
     * In mode 0 this holds one day value per option; in mode 1 it holds the expired counts for the
     * two sources at index 0 and 1.
     */
    public final int[] counts;
    public final int days;
    public final Object payload;
    public final Object extra;
    public final int mode;

    public ExpiryDaysTask(SettingsActivity settings, int[] counts, int days, View[] radioCircles, TextView[] radioLabels) {
        this.mode = 0;
        this.settings = settings;
        this.counts = counts;
        this.days = days;
        this.payload = radioCircles;
        this.extra = radioLabels;
    }

    public ExpiryDaysTask(SettingsActivity settings, int[] counts, Runnable onDone, int days, Context ctx) {
        this.mode = 1;
        this.settings = settings;
        this.counts = counts;
        this.payload = onDone;
        this.days = days;
        this.extra = ctx;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                View[] radioCircles = (View[]) payload;
                TextView[] radioLabels = (TextView[]) extra;
                settings.getClass();
                // Stores counts[days], so with counts {7, 14, 30} and days 1 the stored value is
                // 14; the timestamp under "expiry_settings_version" changes on every save, and
                // commit() writes synchronously before the restyling below.
                PrefsHelper.getPrefs(settings).edit().putInt("statut_expire_days", counts[days]).putLong("expiry_settings_version", System.currentTimeMillis()).commit();
                // Exactly three options are restyled, so both view arrays need at least three
                // entries; only the option whose index equals days gets the primary colour and
                // bold text.
                for (int i = 0; i < 3; i++) {
                    boolean active = (i == days);
                    settings.styleRadio(radioCircles[i], active);
                    radioLabels[i].setTextColor(active ? settings.textPrimary : settings.textSecondary);
                    radioLabels[i].setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
                }
            }
            default -> {
                Runnable onDone = (Runnable) payload;
                // While the screen is finishing nothing runs, not even onDone.
                if (!settings.isFinishing()) {
                    // With no expired status in either source the change needs no confirmation.
                    if (counts[0] + counts[1] == 0) {
                        onDone.run();
                    } else {
                        // Confirming runs StatusCleanupTask in mode 1, which hides the expired
                        // statuses on a new thread; the cancel action is null.
                        settings.showChoiceDialog(Strings.text("⚠️ Réduire le délai à ") + days + Strings.text(" jours ?"), SettingsActivity.describeStatuses(counts[0], counts[1]) + Strings.text(" ont déjà dépassé ce délai ") + Strings.text("(24 h WhatsApp + ") + days + " jours).\n\n" + Strings.text("Si vous validez, elles seront supprimées définitivement. ") + Strings.text("Sauvegardez avant celles que vous voulez garder."), Strings.text("Supprimer et réduire"), Color.parseColor("#EF4444"), new StatusCleanupTask(settings, (Context) extra, days, onDone, 1), Strings.text("Annuler"), null, null);
                    }
                }
            }
        }
    }
}
