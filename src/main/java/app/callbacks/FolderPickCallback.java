/*
 * Handles the result of the folder picker that handleIntent launches through the activity's
 * launcher. When the result is OK and carries an Intent, it keeps a persistent read and write
 * grant on the chosen tree URI and saves that URI with WhatsAppPaths. It then replaces the
 * activity's content frame with a confirmation screen that fades in. Every other outcome, whether
 * a cancel or an OK without data, falls through to a long toast asking the user to pick the
 * folder. The callback depends on the activity's contentFrame, its button factory methods and its
 * activityResultLauncher.
 */
package app.callbacks;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.airbnb.lottie.LottieAnimationView;
import app.main.IntentHandler;
import app.main.Strings;
import app.main.WhatsAppPaths;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.SplashActivity;

public final class FolderPickCallback implements ActivityResultCallback, IntentHandler {
    private final SplashActivity activity;

    public FolderPickCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Object result) {
        final SplashActivity activity = this.activity;
        ActivityResult res = (ActivityResult) result;

        // Only an OK result with a non-null Intent builds the confirmation screen; that branch
        // returns early, so the toast at the end runs only for the other outcomes.
        if (res.getResultCode() == SplashActivity.RESULT_OK) {
            Intent data = res.getData();
            if (data != null) {
                Uri treeUri = data.getData();
                // Le système a accepté, on conserve l'autorisation d'accès au dossier
                activity.getContentResolver().takePersistableUriPermission(treeUri, 
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // Enregistrement de l'URI du dossier accordé
                WhatsAppPaths.saveGrantedUri(activity.getApplicationContext(), treeUri);
                android.util.Log.d("BLEM", "SplashActivity - Dossier accordé avec succès !");
                
                // On vide l'écran et on affiche la confirmation
                activity.animateBackground(Color.parseColor("#0F172A"));
                // Removing the current views first makes the confirmation replace the previous
                // screen instead of stacking on top of it.
                activity.contentFrame.removeAllViews();
                
                // Density turns dp values into pixels for every size below; at a density of 2.0
                // the 30 dp padding becomes 60 px.
                float d = activity.getResources().getDisplayMetrics().density;
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setGravity(Gravity.CENTER_HORIZONTAL);
                layout.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                layout.setPadding((int)(30*d), (int)(30*d), (int)(30*d), (int)(30*d));

                // This zero-size view has weight 1 and pairs with the one added after the texts,
                // so the spare height is split evenly, centring the animation and texts and
                // pushing the buttons to the bottom.
                layout.addView(new View(activity), new LinearLayout.LayoutParams(0, 0, 1));

                // If the animation cannot be loaded, the error is only logged and the screen is
                // built without it.
                try {
                    LottieAnimationView lottieView = new LottieAnimationView(activity);
                    lottieView.setAnimation(R.raw.whatsapptrois);
                    lottieView.playAnimation();
                    // A repeat count of -1 is Lottie's infinite value, so the animation loops for
                    // as long as the screen is shown.
                    lottieView.setRepeatCount(-1);
                    layout.addView(lottieView, new LinearLayout.LayoutParams((int)(200*d), (int)(200*d)));
                } catch (Exception e) {
                    android.util.Log.e("BLEM", "Lottie whatsapptrois.json introuvable", e);
                }

                TextView titleText = new TextView(activity);
                titleText.setText(Strings.localize("Tout est prêt !"));
                titleText.setTextSize(26); titleText.setTypeface(null, Typeface.BOLD);
                titleText.setTextColor(Color.WHITE); titleText.setGravity(Gravity.CENTER);
                titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                titleText.setPadding(0, (int)(24*d), 0, (int)(16*d));
                layout.addView(titleText);

                TextView successText = new TextView(activity);
                successText.setText(Strings.localize("Le dossier a été lié avec succès.\n\nAmusez-vous bien !"));
                successText.setTextSize(16); successText.setTextColor(Color.parseColor("#94A3B8"));
                successText.setGravity(Gravity.CENTER); successText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                successText.setLineSpacing(0, 1.4f);
                layout.addView(successText);

                layout.addView(new View(activity), new LinearLayout.LayoutParams(0, 0, 1));

                View startBtn = activity.createPrimaryButton("Commencer", d, "#0F172A");
                // Both buttons share one listener class and are told apart by their codes, 1 here
                // and 2 for the back button.
                startBtn.setOnClickListener(new SplashClickListener(activity, 1));
                layout.addView(startBtn);

                View exitBtn = activity.createSecondaryButton(Strings.localize("Retour"), d);
                exitBtn.setOnClickListener(new SplashClickListener(activity, 2));
                layout.addView(exitBtn);

                activity.contentFrame.addView(layout);
                // The layout is attached first and then faded from alpha 0 to 1 over 400 ms.
                layout.setAlpha(0f); 
                layout.animate().alpha(1f).setDuration(400).start();
                return;
            }
        }
        
        // Si l'utilisateur a annulé
        Toast.makeText(activity, Strings.localize("Vous devez sélectionner le dossier pour continuer."), Toast.LENGTH_LONG).show();
    }

    @Override
    public void handleIntent(Intent intent) {
        // The picker Intent is passed to the activity's launcher, which returns the result
        // asynchronously.
        activity.activityResultLauncher.launch(intent);
    }
}
