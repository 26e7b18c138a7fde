/*
 * Applies a finished background count to the screen on the main thread. Each constructor fixes the
 * mode and stores its arguments in shared fields that run() casts back.
 */
package app.callbacks;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.main.FavoritesManager;
import app.main.Strings;

import java.util.Set;

/**
 * UI update posted to the main thread, chosen by mode:
 *   0     - hides the progress bar and shows the counts,
 *   other - reports the result of adding files to a favorites folder.
 */
public final class ProgressUiTask implements Runnable {

    public final int    mode;
    public final Object target;
    public final Object label;
    public final int    total;
    public final Object         extra;
    public final int      done;

    /**
     * Mode 0 stores parsed in total and percent in done. With parsed 40 and percent 25, the views
     * show "40" and "25 / 40".
     */
    public ProgressUiTask(ProgressBar bar, TextView text, int parsed,
                                 TextView percentText, int percent) {
        this.mode = 0;
        this.target = bar; this.label = text;
        this.total = parsed; this.extra = percentText; this.done = percent;
    }

    public ProgressUiTask(FavoritesManager manager, int total, int done, String folderName, Set set) {
        this.mode = 1;
        this.target = manager;
        this.total = total;
        this.done = done;
        this.label = folderName;
        this.extra = set;
    }

    @Override
    public final void run() {
        switch (mode) {

            case 0: {
                ProgressBar bar = (ProgressBar) target;
                TextView text    = (TextView) label;
                TextView percentText = (TextView) extra;
                bar.setVisibility(View.GONE);
                text.setText(String.valueOf(total));
                text.setVisibility(View.VISIBLE);
                percentText.setText(done + " / " + total);
                percentText.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                FavoritesManager fm = (FavoritesManager) target;
                String t = (String) label;
                Activity a = fm.activity;
                // Nothing runs, including the callback and resetState, once the activity is
                // finishing.
                if (!a.isFinishing()) {
                String msg;
                // The message depends on total first. Total 0 reports the done files as added; for
                // example, done 5 gives "5 fichier(s) ajouté(s) à" the folder. Otherwise, done 0
                // reports a failure and any other done reports a partial add.
                if (total == 0) msg = done + " fichier(s) ajouté(s) à " + t;
                else if (done == 0) msg = "Impossible d'ajouter ces fichiers aux favoris pour le moment. Réessayez plus tard.";
                else msg = done + " fichier(s) ajouté(s) à " + t + Strings.localize(". Certains n'ont pas pu l'être : réessayez plus tard.");
                Toast.makeText(a, msg, Toast.LENGTH_LONG).show();
                // The optional callback runs before the manager's state is reset.
                if (fm.callback != null) fm.callback.perform();
                fm.resetState();
                }
                break;
            }
        }
    }
}
