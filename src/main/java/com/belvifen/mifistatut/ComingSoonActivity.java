/*
 * Gates entry to MainActivity behind a countdown screen and a tester code. onCreate first reads a
 * saved flag; if the flag is set, it forwards to MainActivity and finishes without building any
 * view. Otherwise it builds the whole layout in code, keeps the four digit views and the input and
 * feedback views in fields, and starts a countdown timer toward launchTimeMillis. checkCode
 * compares the trimmed input with a fixed string: a match saves the flag and posts a delayed
 * switch, and a miss is counted and triggers a vibration. updateCountdown pushes new digit values
 * onto the UI thread, and onDestroy cancels any running timer.
 */
package com.belvifen.mifistatut;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.callbacks.ComingSoonCountdownTimer;
import app.callbacks.CountdownUpdater;

import app.status.ui.SwitchRunnable;

import androidx.appcompat.app.AppCompatActivity;

import app.main.Strings;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Écran affiché au lancement, avant que l'app ne soit accessible au public.
 *
 * ── Comment changer la date de lancement ─────────────────────────────────────
 *  Modifiez LAUNCH_YEAR, LAUNCH_MONTH, LAUNCH_DAY ci-dessous, puis relancez l'APK.
 *  "Africa/Abidjan" est le fuseau horaire de Côte d'Ivoire (UTC+0, pas de DST).
 *
 * ── Code testeur ──────────────────────────────────────────────────────────────
 *  Une fois validé, l'accès est mémorisé dans SharedPreferences ("tester_prefs").
 */
public class ComingSoonActivity extends AppCompatActivity {

    // ✏️ Changez cette date de lancement avant la publication finale
    private static final int LAUNCH_YEAR  = 2026;
    /**
     * Calendar months are zero-based, so this constant holds 11, and the static block passes it
     * straight to Calendar.set.
     */
    private static final int LAUNCH_MONTH = Calendar.DECEMBER; // janvier = Calendar.JANUARY
    private static final int LAUNCH_DAY   = 7;

    // ── Vues ─────────────────────────────────────────────────────────────────
    public TextView  daysView, hoursView, minutesView, secondsView;
    public TextView  feedbackView;
    public EditText  codeInput;

    public CountDownTimer countDownTimer;
    /**
     * Counts misses since this activity instance was created. It is not saved, so a recreated
     * screen starts again from zero.
     */
    public int           wrongAttempts = 0;

    /** Timestamp de lancement en millisecondes (calculé une seule fois au démarrage). */
    public static final long launchTimeMillis;

    static {
        // Runs once when the class loads, so every instance shares the same target instant:
        // midnight at the start of the launch day in this time zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Africa/Abidjan"));
        cal.set(LAUNCH_YEAR, LAUNCH_MONTH, LAUNCH_DAY, 0, 0, 0);
        // getInstance starts from the current time, and the six-argument set leaves milliseconds
        // untouched. Without this line the target would keep the load time's millisecond part,
        // anywhere from 0 to 999.
        cal.set(Calendar.MILLISECOND, 0);
        launchTimeMillis = cal.getTimeInMillis();
    }

    // ─────────────────────────────────────────────────────────────────────────
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ── Vérifier si le testeur a déjà un accès ────────────────────────────
        SharedPreferences prefs = getSharedPreferences("tester_prefs", MODE_PRIVATE);
        // A tester who already entered the right code skips this screen. The flag is read before
        // any view is built, and returning here leaves countDownTimer null.
        if (prefs.getBoolean("tester_unlocked", false)) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
            return;
        }

        // ── Construire l'interface programmatiquement ─────────────────────────
        ScrollView scrollView = new ScrollView(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding values go through dp so the spacing scales with screen density rather than being
        // raw pixels.
        root.setPadding(dp(28), dp(64), dp(28), dp(40));

        // Fond dégradé turquoise → violet MifiStatut
        GradientDrawable gradBg = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{ Color.parseColor("#0D9B87"), Color.parseColor("#6B21A8") }
        );
        root.setBackground(gradBg);

        // ── Icône ─────────────────────────────────────────────────────────────
        ImageView iconView = new ImageView(this);
        iconView.setImageResource(R.mipmap.ic_launcher_round);
        LinearLayout.LayoutParams iconP = new LinearLayout.LayoutParams(dp(90), dp(90));
        iconP.bottomMargin = dp(12);
        iconP.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(iconView, iconP);

        // ── Titre ──────────────────────────────────────────────────────────────
        TextView titleView = new TextView(this);
        titleView.setText("MifiStatut");
        titleView.setTextSize(28);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, createLayoutParams(dp(12)));

        // ── Sous-titre ────────────────────────────────────────────────────────
        TextView subtitleView = new TextView(this);
        subtitleView.setText(Strings.localize("🔒  L'application n'est pas encore\naccessible au grand public."));
        subtitleView.setTextSize(16);
        subtitleView.setTextColor(Color.parseColor("#B2F5EA"));
        subtitleView.setGravity(Gravity.CENTER);
        subtitleView.setLineSpacing(dp(4), 1.0f);
        root.addView(subtitleView, createLayoutParams(dp(32)));

        // ── Date de lancement ──────────────────────────────────────────────────
        TextView dateLabel = new TextView(this);
        dateLabel.setText(Strings.localize("Lancement prévu le"));
        dateLabel.setTextSize(13);
        dateLabel.setTextColor(Color.parseColor("#81E6D9"));
        dateLabel.setGravity(Gravity.CENTER);
        root.addView(dateLabel, createLayoutParams(dp(6)));

        TextView dateView = new TextView(this);
        dateView.setText("07 Septembre 2026");
        dateView.setTextSize(20);
        dateView.setTypeface(null, Typeface.BOLD);
        dateView.setTextColor(Color.WHITE);
        dateView.setGravity(Gravity.CENTER);
        root.addView(dateView, createLayoutParams(dp(32)));

        // ── Compte à rebours ──────────────────────────────────────────────────
        LinearLayout timerRow = new LinearLayout(this);
        timerRow.setOrientation(LinearLayout.HORIZONTAL);
        timerRow.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams timerRowP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        timerRow.setLayoutParams(timerRowP);

        // Each call appends one equal-width box and returns its digit view, which later countdown
        // updates fill. The pieces between the boxes are plain colons.
        daysView    = addTimeUnit(timerRow, "JOURS");
        addSeparator(timerRow);
        hoursView   = addTimeUnit(timerRow, "HEURES");
        addSeparator(timerRow);
        minutesView = addTimeUnit(timerRow, "MIN");
        addSeparator(timerRow);
        secondsView = addTimeUnit(timerRow, "SEC");

        root.addView(timerRow, createLayoutParams(dp(40)));

        // ── Séparateur label accès testeur ────────────────────────────────────
        TextView labelTesteur = new TextView(this);
        labelTesteur.setText(Strings.localize("───  Accès testeur  ───"));
        labelTesteur.setTextSize(12);
        labelTesteur.setTextColor(Color.parseColor("#80E8D5"));
        labelTesteur.setGravity(Gravity.CENTER);
        root.addView(labelTesteur, createLayoutParams(dp(20)));

        // ── Champ code testeur ────────────────────────────────────────────────
        codeInput = new EditText(this);
        codeInput.setHint(Strings.localize("Code d'accès testeur"));
        codeInput.setHintTextColor(Color.parseColor("#4DB6AC"));
        codeInput.setTextColor(Color.WHITE);
        codeInput.setTextSize(16);
        codeInput.setGravity(Gravity.CENTER);
        codeInput.setInputType(
                android.text.InputType.TYPE_CLASS_TEXT
                        | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        );
        codeInput.setLetterSpacing(0.15f);

        GradientDrawable inputBg = new GradientDrawable();
        inputBg.setShape(GradientDrawable.RECTANGLE);
        inputBg.setCornerRadius(dp(14));
        inputBg.setColor(Color.parseColor("#1A6B60"));
        inputBg.setStroke(dp(2), Color.parseColor("#4DB6AC"));
        codeInput.setBackground(inputBg);
        codeInput.setPadding(dp(20), dp(16), dp(20), dp(16));

        // Only the Done action is consumed and checked. Returning false for any other action lets
        // the default editor handling run.
        codeInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                checkCode();
                return true;
            }
            return false;
        });

        LinearLayout.LayoutParams inputLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        inputLP.bottomMargin = dp(14);
        root.addView(codeInput, inputLP);

        // ── Message de feedback ───────────────────────────────────────────────
        feedbackView = new TextView(this);
        feedbackView.setText("");
        feedbackView.setTextSize(13);
        feedbackView.setGravity(Gravity.CENTER);
        // Keeps the feedback slot at least dp(36) tall even while its text is empty, so space is
        // already reserved below the input for messages.
        feedbackView.setMinHeight(dp(36));
        root.addView(feedbackView, createLayoutParams(dp(14)));

        // ── Bouton d'accès ────────────────────────────────────────────────────
        Button btnEnter = new Button(this);
        btnEnter.setText(Strings.localize("Accéder à l'application"));
        btnEnter.setAllCaps(false);
        btnEnter.setTextSize(15);
        btnEnter.setTypeface(null, Typeface.BOLD);
        btnEnter.setTextColor(Color.parseColor("#0D9B87"));

        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setShape(GradientDrawable.RECTANGLE);
        btnBg.setCornerRadius(dp(14));
        btnBg.setColor(Color.WHITE);
        btnEnter.setBackground(btnBg);

        btnEnter.setPadding(dp(24), dp(14), dp(24), dp(14));
        btnEnter.setOnClickListener(v -> checkCode());

        LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        root.addView(btnEnter, btnLP);

        // ── Assembler et afficher ──────────────────────────────────────────────
        scrollView.addView(root);
        setContentView(scrollView);

        // ── Démarrer le compte à rebours ──────────────────────────────────────
        long timeUntilLaunch = launchTimeMillis - System.currentTimeMillis();
        // Zero or a negative value means the launch instant has passed. The digits are then set to
        // zero once and no timer is created, which is why onDestroy checks for null.
        if (timeUntilLaunch <= 0) {
            updateCountdown(0, 0, 0, 0);
        } else {
            countDownTimer = new ComingSoonCountdownTimer(this, timeUntilLaunch).start();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from touching the views of a destroyed activity. The
        // field is null when the tester flag redirected early or when the launch had already
        // passed.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Constructeur de layout params
    // ─────────────────────────────────────────────────────────────────────────

    public static LinearLayout.LayoutParams createLayoutParams(int bottomMarginPx) {
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        p.bottomMargin = bottomMarginPx;
        return p;
    }

    // ─────────────────────────────────────────────────────────────────────────
    //  Méthodes utilitaires
    // ─────────────────────────────────────────────────────────────────────────

    public final int dp(int value) {
        // Multiplies by the display density and truncates toward zero. At density 2.75, dp(28)
        // gives 77 and dp(14) gives 38, because 38.5 is cut down.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Ajoute un séparateur ":" entre les unités du compte à rebours. */
    public final void addSeparator(LinearLayout parent) {
        TextView sep = new TextView(this);
        sep.setText(":");
        sep.setTextSize(28);
        sep.setTypeface(null, Typeface.BOLD);
        sep.setTextColor(Color.parseColor("#4DB6AC"));
        sep.setGravity(Gravity.CENTER);
        sep.setPadding(dp(4), 0, dp(4), 0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        parent.addView(sep, lp);
    }

    /**
     * Ajoute une boîte JOURS/HEURES/MIN/SEC et retourne le TextView des chiffres.
     */
    public final TextView addTimeUnit(LinearLayout parent, String label) {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);

        // Zero width with weight 1 makes the four boxes share the row's leftover width equally,
        // once the wrap-content separators have been measured.
        LinearLayout.LayoutParams boxLP = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f
        );
        boxLP.setMargins(dp(4), 0, dp(4), 0);
        box.setLayoutParams(boxLP);

        GradientDrawable boxBg = new GradientDrawable();
        boxBg.setShape(GradientDrawable.RECTANGLE);
        boxBg.setCornerRadius(dp(14));
        boxBg.setColor(Color.parseColor("#1A6B60"));
        boxBg.setStroke(dp(1), Color.parseColor("#4DB6AC"));
        box.setBackground(boxBg);
        box.setPadding(dp(8), dp(12), dp(8), dp(10));

        TextView number = new TextView(this);
        // Shows 00 until the first countdown update replaces it.
        number.setText("00");
        number.setTextSize(32);
        number.setTypeface(null, Typeface.BOLD);
        number.setTextColor(Color.WHITE);
        number.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams numLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        box.addView(number, numLP);

        TextView unit = new TextView(this);
        unit.setText(label);
        unit.setTextSize(9);
        unit.setTextColor(Color.parseColor("#80E8D5"));
        unit.setGravity(Gravity.CENTER);
        unit.setLetterSpacing(0.08f);
        LinearLayout.LayoutParams unitLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        box.addView(unit, unitLP);

        parent.addView(box);
        return number;
    }

    /** Met à jour les chiffres du compte à rebours sur le thread UI. */
    public final void updateCountdown(long d, long h, long m, long s) {
        // runOnUiThread runs the updater at once when called on the main thread and posts it
        // otherwise. This lets both onCreate and timer callbacks call this method.
        runOnUiThread(new CountdownUpdater(this, d, h, m, s));
    }

    /** Vérifie le code saisi et ouvre l'application si correct. */
    public final void checkCode() {
        // Surrounding spaces are trimmed before comparing, so a code typed with a trailing space
        // still matches. An empty entry only shows a prompt and is not counted as a miss.
        String entered = codeInput.getText().toString().trim();

        if (entered.isEmpty()) {
            feedbackView.setText(Strings.localize("Entrez le code d'accès testeur"));
            feedbackView.setTextColor(Color.parseColor("#FF6B6B"));
            return;
        }

        // apply writes the flag asynchronously. From then on, onCreate forwards straight to
        // MainActivity on each launch for as long as the preference stays set.
        if (entered.equals("TESTER_ACCESS_CODE")) {
            // ✅ Code correct → mémoriser l'accès et ouvrir l'app
            getSharedPreferences("tester_prefs", MODE_PRIVATE)
                    .edit().putBoolean("tester_unlocked", true).apply();

            feedbackView.setText(Strings.localize("✓ Code validé ! Bienvenue dans MifiStatut."));
            feedbackView.setTextColor(Color.parseColor("#00B894"));

            // The switch is posted 800 ms later, so the success message stays visible briefly
            // before it runs.
            codeInput.postDelayed(new SwitchRunnable(2, this), 800);

        } else {
            // ❌ Code incorrect
            wrongAttempts++;
            // From the third miss onward the message includes the count. For example, the third
            // wrong entry reports 3 attempts and asks the user to contact the developer, while the
            // first two misses show a plain retry message.
            String msg = (wrongAttempts >= 3)
                    ? Strings.localize("Code incorrect (") + wrongAttempts
                    + Strings.localize(" tentatives).\nℹ️ Contactez le développeur.")
                    : Strings.localize("Code incorrect. Réessayez.");

            feedbackView.setText(msg);
            feedbackView.setTextColor(Color.parseColor("#FF6B6B"));
            // The field is cleared after each miss, so the next attempt starts from an empty
            // input.
            codeInput.setText("");

            // Vibration courte
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // If the vibrator service is unavailable, the vibration is skipped instead of causing
            // a failure.
            if (vibrator != null) vibrator.vibrate(200);
        }
    }
}
