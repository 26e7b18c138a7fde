/*
 * Runs deferred work for the splash screen, chosen by an action code. LOCK adds a spinner that
 * fades in near the bottom of the window content, and AVIS shows a dialog saying the subscription
 * has expired. TELECHARGEMENT, PREMIER_LANCEMENT and any other code open the main activity.
 */
package app.callbacks;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import app.main.Strings;
import com.belvifen.mifistatut.SplashActivity;

public final class SplashTaskRunnable implements Runnable {
    private final int action;
    private final SplashActivity activity;

    public SplashTaskRunnable(SplashActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    static final int LOCK = 0, AVIS = 1, TELECHARGEMENT = 2, PREMIER_LANCEMENT = 3;

    @Override
    public void run() {
        switch(action){
            case LOCK:
                // Adding views to a finishing or destroyed activity is skipped, because the work
                // would be wasted or could fail.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                try {
                    android.view.View decorView = activity.getWindow().getDecorView();
                    FrameLayout root = decorView.findViewById(android.R.id.content);
                    if (root != null) {
                        ProgressBar spinner = new ProgressBar(activity);
                        float d = activity.getResources().getDisplayMetrics().density;
                        // The spinner is 44 dp square and sits 72 dp above the bottom; at a
                        // density of 3 that is 132 px with a 216 px margin.
                        FrameLayout.LayoutParams spLp = new FrameLayout.LayoutParams((int)(44*d), (int)(44*d));
                        spLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                        spLp.bottomMargin = (int)(72*d);
                        spinner.setLayoutParams(spLp);
                        
                        if (spinner.getIndeterminateDrawable() != null) {
                            // SRC_IN tints the indeterminate drawable teal while keeping its
                            // shape.
                            spinner.getIndeterminateDrawable().setColorFilter(Color.parseColor("#14B8A6"), PorterDuff.Mode.SRC_IN);
                        }
                        
                        // Apparition en fondu
                        spinner.setAlpha(0f);
                        root.addView(spinner);
                        spinner.animate().alpha(1f).setDuration(400).start();
                    }
                } catch (Exception ignored) {}
                break;

            case AVIS:
                // Showing a dialog on an activity that is finishing or destroyed can throw, so
                // this action also returns early.
                if (activity.isFinishing() || activity.isDestroyed()) return;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(Strings.localize("Souscription expirée"));
                String message = Strings.localize("Votre code de souscription n'est plus actif.\n\n" + "Votre accès Premium a été désactivé.");
                builder.setMessage(message);
                // With a null listener, the button only closes the dialog.
                builder.setPositiveButton("Compris", null);
                builder.setCancelable(true);
                builder.create().show();
                break;

            case TELECHARGEMENT:
                activity.openMainActivity();
                break;

            // PREMIER_LANCEMENT reaches this default and behaves the same as TELECHARGEMENT.
            default:
                activity.openMainActivity();
                break;
        }
    }
}
