/*
 * Gates access to the hidden-files screen behind an active subscription and a PIN, and offers
 * fingerprint unlock when the device supports weak biometrics. onCreate checks the subscription,
 * builds the whole screen in code, keeps the PIN field and status line in public fields, and
 * starts the biometric prompt once the view is set. Button clicks, the keyboard action key, the
 * biometric result and delayed steps go to listener, callback and runnable objects that each
 * receive this activity and an integer. verifyPin either saves a first PIN or checks an existing
 * one against the lock timer and failure count, and showStatus and showLockout report the outcome
 * in the status line.
 */
package com.belvifen.mifistatut;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.os.ExecutorCompat;

import app.callbacks.BiometricUnlockCallback;
import app.callbacks.EditorActionListener;
import app.callbacks.PasswordClickListener;
import app.callbacks.PasswordTaskRunnable;
import app.main.AccessManager;
import app.main.Strings;
import app.main.SubscriptionPrefs;

import java.util.concurrent.Executor;

import app.util.AppUtils;

public class PasswordActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE;
    /**
     * Created in onCreate only after the subscription check passes, so it stays null if the
     * activity finishes early; showLockout guards for that.
     */
    public EditText pinInput;
    /**
     * Single line used for every progress, success and error message; showStatus ignores calls
     * made while it is still null.
     */
    public TextView statusText;

    static {
        DEFAULT_MODE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any view is built: without an active subscription the user sees a long
        // toast and the activity finishes with no content set.
        if (!AccessManager.isSubscriptionActive(this)) {
            Toast.makeText(this, Strings.translate("Fonctionnalité réservée aux abonnés Premium."),
                Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setTitle(Strings.translate("Fichiers cachés"));

        // ── Root layout ─────────────────────────────────────────────────
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Padding is given in dp and converted, e.g. 32 dp on a screen of density 2.0 becomes 64
        // px.
        root.setPadding(dpToPx(32), dpToPx(48), dpToPx(32), dpToPx(32));
        root.setBackground(new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{ Color.parseColor("#0F172A"), Color.parseColor("#1E293B") }
        ));

        // ── Fingerprint icon ─────────────────────────────────────────────
        TextView fpIcon = new TextView(this);
        fpIcon.setText("");
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_st_fingerprint);
        if (icon != null) {
            // mutate gives this drawable its own state, so setting bounds here does not change
            // other drawables loaded from the same resource, such as the button icon below.
            icon = icon.mutate();
            icon.setBounds(0, 0, dpToPx(72), dpToPx(72));
            // setCompoundDrawablesRelative draws with the bounds already set on the drawable, so
            // without setBounds above the icon would not get its 72 dp size.
            fpIcon.setCompoundDrawablesRelative(null, icon, null, null);
        }
        fpIcon.setTextSize(52);
        fpIcon.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        iconLp.bottomMargin = dpToPx(8);
        iconLp.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(fpIcon, iconLp);

        // ── Title ────────────────────────────────────────────────────────
        TextView title = new TextView(this);
        title.setText(Strings.translate("Fichiers cachés"));
        title.setTextSize(22);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        titleLp.bottomMargin = dpToPx(6);
        root.addView(title, titleLp);

        // ── Subtitle ──────────────────────────────────────────────────────
        boolean pinSet = SubscriptionPrefs.getPrefs(this).getBoolean("pin_set", false);
        TextView subtitle = new TextView(this);
        // Three possible texts: with no PIN stored it asks for one to be defined; with a PIN, the
        // wording depends on whether weak biometrics can authenticate right now.
        subtitle.setText(pinSet
            ? (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS
                ? Strings.translate("Utilisez votre empreinte ou votre code PIN")
                : Strings.translate("Entrez votre code PIN pour accéder à vos fichiers"))
            : Strings.translate("Définissez un code PIN (4 chiffres minimum)"));
        subtitle.setTextSize(14);
        subtitle.setTextColor(Color.parseColor("#94A3B8"));
        subtitle.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        subLp.bottomMargin = dpToPx(32);
        root.addView(subtitle, subLp);

        /* Biometric button — only if biometric authentication is available */
        boolean canUseBio = BiometricManager.from(this).canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_WEAK
        ) == BiometricManager.BIOMETRIC_SUCCESS;

        // The fingerprint button and the "ou" divider are added only when biometrics are usable;
        // otherwise the PIN label follows the subtitle directly.
        if (canUseBio) {
            Button fpBtn = new Button(this);
            fpBtn.setText(Strings.translate("  Utiliser l'empreinte digitale"));
            Drawable fpBtnIcon = ContextCompat.getDrawable(this, R.drawable.ic_st_fingerprint);
            if (fpBtnIcon != null) {
                fpBtnIcon = fpBtnIcon.mutate();
                fpBtnIcon.setBounds(0, 0, dpToPx(22), dpToPx(22));
                fpBtn.setCompoundDrawablesRelative(fpBtnIcon, null, null, null);
            }
            fpBtn.setAllCaps(false);
            fpBtn.setTextColor(Color.WHITE);
            fpBtn.setTextSize(15);
            GradientDrawable gdBio = new GradientDrawable();
            gdBio.setShape(GradientDrawable.RECTANGLE);
            gdBio.setColor(Color.parseColor("#1565C0"));
            gdBio.setCornerRadius(dpToPx(12));
            fpBtn.setBackground(gdBio);
            fpBtn.setPadding(dpToPx(24), dpToPx(14), dpToPx(24), dpToPx(14));
            // The listener gets this activity and 0, while the submit button and the keyboard
            // action listener get 1.
            fpBtn.setOnClickListener(new PasswordClickListener(this, 0));
            LinearLayout.LayoutParams fpBtnLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            fpBtnLp.bottomMargin = dpToPx(16);
            root.addView(fpBtn, fpBtnLp);

            // ── "ou" divider ──────────────────────────────────────────────
            LinearLayout divRow = new LinearLayout(this);
            divRow.setOrientation(LinearLayout.HORIZONTAL);
            divRow.setGravity(Gravity.CENTER_VERTICAL);
            LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            divLp.bottomMargin = dpToPx(16);
            View leftLine = new View(this);
            leftLine.setBackgroundColor(Color.parseColor("#334155"));
            // Zero width with weight 1 on both lines makes them split the space left beside the
            // label equally.
            leftLine.setLayoutParams(new LinearLayout.LayoutParams(0, dpToPx(1), 1));
            divRow.addView(leftLine);
            TextView ouLabel = new TextView(this);
            ouLabel.setText("  ou  ");
            ouLabel.setTextColor(Color.parseColor("#64748B"));
            ouLabel.setTextSize(13);
            divRow.addView(ouLabel);
            View rightLine = new View(this);
            rightLine.setBackgroundColor(Color.parseColor("#334155"));
            rightLine.setLayoutParams(new LinearLayout.LayoutParams(0, dpToPx(1), 1));
            divRow.addView(rightLine);
            root.addView(divRow, divLp);
        }

        // ── PIN label ─────────────────────────────────────────────────────
        TextView pinLabel = new TextView(this);
        // Label and button text switch between creating a PIN and entering one, based on the same
        // pin_set flag read above.
        pinLabel.setText(Strings.translate(pinSet ? "Code PIN" : "Nouveau code PIN"));
        pinLabel.setTextSize(12);
        pinLabel.setTypeface(null, Typeface.BOLD);
        pinLabel.setTextColor(Color.parseColor("#94A3B8"));
        pinLabel.setAllCaps(true);
        pinLabel.setLetterSpacing(0.08f);
        LinearLayout.LayoutParams labelLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        labelLp.bottomMargin = dpToPx(6);
        root.addView(pinLabel, labelLp);

        // ── PIN input ─────────────────────────────────────────────────────
        pinInput = new EditText(this);
        // Numeric keyboard with the password variation, so typed digits are masked.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setTextColor(Color.WHITE);
        pinInput.setHintTextColor(Color.parseColor("#475569"));
        pinInput.setHint("• • • •");
        pinInput.setTextSize(22);
        pinInput.setGravity(Gravity.CENTER);
        pinInput.setLetterSpacing(0.3f);
        GradientDrawable pinBg = new GradientDrawable();
        pinBg.setShape(GradientDrawable.RECTANGLE);
        pinBg.setColor(Color.parseColor("#1E293B"));
        pinBg.setStroke(dpToPx(2), Color.parseColor("#334155"));
        pinBg.setCornerRadius(dpToPx(12));
        pinInput.setBackground(pinBg);
        pinInput.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(16));
        // Recolours the same GradientDrawable set as background just above; the cast depends on
        // setBackground(pinBg) staying in place.
        pinInput.setOnFocusChangeListener((v, hasFocus) -> {
            GradientDrawable focusBg = (GradientDrawable) pinInput.getBackground();
            if (hasFocus) {
                focusBg.setStroke(dpToPx(2), Color.parseColor("#1565C0"));
                focusBg.setColor(Color.parseColor("#0F172A"));
            } else {
                focusBg.setStroke(dpToPx(2), Color.parseColor("#334155"));
                focusBg.setColor(Color.parseColor("#1E293B"));
            }
        });
        LinearLayout.LayoutParams pinLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        pinLp.bottomMargin = dpToPx(16);
        root.addView(pinInput, pinLp);

        // ── Submit button ─────────────────────────────────────────────────
        Button submitBtn = new Button(this);
        submitBtn.setText(Strings.translate(pinSet ? "Valider le PIN" : "Définir le PIN"));
        submitBtn.setAllCaps(false);
        submitBtn.setTextColor(Color.WHITE);
        submitBtn.setTextSize(15);
        submitBtn.setTypeface(null, Typeface.BOLD);
        GradientDrawable submitBg = new GradientDrawable();
        submitBg.setShape(GradientDrawable.RECTANGLE);
        submitBg.setColor(Color.parseColor("#0D47A1"));
        submitBg.setCornerRadius(dpToPx(12));
        submitBtn.setBackground(submitBg);
        submitBtn.setPadding(dpToPx(24), dpToPx(14), dpToPx(24), dpToPx(14));
        submitBtn.setOnClickListener(new PasswordClickListener(this, 1));
        // Keyboard Enter key also submits
        pinInput.setOnEditorActionListener(new EditorActionListener(this, 1));
        LinearLayout.LayoutParams btnPinLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        btnPinLp.bottomMargin = dpToPx(20);
        root.addView(submitBtn, btnPinLp);

        // ── Status text ───────────────────────────────────────────────────
        statusText = new TextView(this);
        statusText.setText("");
        statusText.setTextSize(13);
        statusText.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );
        root.addView(statusText, statusLp);

        // The view must be set before the prompt starts below, because startBiometricAuth writes
        // to statusText right away.
        setContentView(root);

        AppUtils.applyFlags(this);

        // Launches the prompt automatically on entry when biometrics are available; the PIN form
        // is already built beneath it as the alternative.
        if (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS) startBiometricAuth();
    }

    public final int dpToPx(int dp) {
        // Scales by screen density and truncates toward zero, e.g. 12 dp at density 2.625 gives
        // 31.5, returned as 31.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final void openHiddenFiles() {
        // Opens the hidden files screen with a fade, then finishes so that Back from there does
        // not return to the PIN screen.
        startActivity(new Intent(this, HiddenFilesActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    // ── PIN helpers ───────────────────────────────────────────────────────────

    public final void showStatus(String msg, String colorHex) {
        // colorHex must be a string Color.parseColor accepts, such as #RRGGBB, or the call throws.
        if (statusText != null) {
            statusText.setText(msg);
            statusText.setTextColor(Color.parseColor(colorHex));
        }
    }

    // ── Biometric authentication ───────────────────────────────────────────────

    public final void startBiometricAuth() {
        showStatus(Strings.translate("Posez votre doigt sur le lecteur d'empreinte…"), "#1565C0");

        BiometricPrompt.PromptInfo.Builder builder = new BiometricPrompt.PromptInfo.Builder();
        builder.setTitle(Strings.translate("Fichiers cachés"));
        builder.setSubtitle(Strings.translate("Utilisez votre empreinte pour accéder à vos fichiers"));
        builder.setDescription(Strings.translate("Authentification requise"));
        // Without device credentials allowed, PromptInfo.Builder.build throws if no negative
        // button text is set, so this line is required; the button offers PIN entry instead.
        builder.setNegativeButtonText(Strings.translate("Utiliser le code PIN"));
        BiometricPrompt.PromptInfo promptInfo = builder.build();

        // Prompt callbacks arrive on the main thread either way: API 28 and up use the context's
        // main executor, older versions wrap a Handler on the main looper.
        Executor executor = Build.VERSION.SDK_INT >= 28
            ? ContextCompat.getMainExecutor(this)
            : ExecutorCompat.create(new Handler(getMainLooper()));

        // The prompt is created on each call, so every call to this method starts a fresh
        // authentication with a callback given 1 and this activity.
        BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricUnlockCallback(1, this));
        biometricPrompt.authenticate(promptInfo);
    }

    public final void showLockout(long remaining) {
        // Rounds the remaining milliseconds up to whole seconds: 1500 ms gives 2 s, and 1000 ms
        // gives 1 s.
        long seconds = (remaining + 999) / 1000;
        // From 60 s on, only whole minutes are shown, truncated: 150 s reads as 2 min.
        String wait = seconds >= 60 ? (seconds / 60) + " min" : seconds + " s";
        showStatus(Strings.translate("Pour votre sécurité, réessayez dans ") + wait + ".", "#B91C1C");
        // The field is cleared and disabled while locked; the runnable built with 2 below fires
        // once the remaining milliseconds have passed.
        if (pinInput != null) {
            pinInput.setText("");
            pinInput.setEnabled(false);
        }
        new Handler(Looper.getMainLooper()).postDelayed(
            new PasswordTaskRunnable(this, 2), remaining);
    }

    public final void verifyPin() {
        // Leading and trailing spaces are dropped before any check, so only the trimmed value is
        // saved or compared.
        String pin = pinInput.getText().toString().trim();
        if (pin.isEmpty()) {
            showStatus(Strings.translate("Entrez votre code PIN"), "#94A3B8");
            return;
        }
        int DEFAULT_MODE = AccessManager.DEFAULT_MODE;
        boolean pinSet = SubscriptionPrefs.getPrefs(this).getBoolean("pin_set", false);
        // With no PIN stored, this submission defines one; fewer than 4 characters is refused and
        // nothing is saved.
        if (!pinSet) {
            if (pin.length() < 4) {
                showStatus(Strings.translate("Le code PIN doit avoir au moins 4 chiffres"), "#D97706");
                return;
            }
            AccessManager.savePin(this, pin);
            showStatus(Strings.translate("Code PIN défini avec succès ✓"), "#16A34A");
            // Waits 600 ms so the success message is visible before the runnable built with 0
            // runs.
            new Handler(Looper.getMainLooper()).postDelayed(
                new PasswordTaskRunnable(this, 0), 600);
        } else {
            // The lock is checked before comparing, so while it lasts no entered PIN is evaluated
            // at all.
            long lockRemaining = AccessManager.getPinLockRemaining(this);
            if (lockRemaining > 0) {
                showLockout(lockRemaining);
                return;
            }
            if (AccessManager.checkPin(this, pin)) {
                showStatus(Strings.translate("Code PIN correct ✓"), "#16A34A");
                // The 400 ms delay leaves the confirmation on screen before the runnable built
                // with 1 runs.
                new Handler(Looper.getMainLooper()).postDelayed(
                    new PasswordTaskRunnable(this, 1), 400);
            } else {
                // Read again after a failed match so that a lock now in force is reported instead
                // of a tries-left count.
                long postRemaining = AccessManager.getPinLockRemaining(this);
                if (postRemaining > 0) {
                    showLockout(postRemaining);
                } else {
                    int fails = SubscriptionPrefs.getPrefs(this)
                        .getInt("hidden_pin_fails", 0);
                    // Tries left within the current block of five: 0 stored failures gives 5, 3
                    // gives 2, and 7 gives 3.
                    int left = 5 - (fails % 5);
                    showStatus(Strings.translate("Code incorrect. ")
                        + left + Strings.translate(" tentative(s) restante(s)."), "#D97706");
                    pinInput.setText("");
                }
            }
        }
    }
}
