/*
 * Picks the first screen of a launch. It reads the stored push list, and an active item of type 2
 * replaces the whole screen with a blocking page that has no way onward. Otherwise, while the
 * onboarding flag is unset, screens are built in code inside contentFrame, starting with the
 * welcome screen, and click listeners built with this activity and an int code are attached to
 * their buttons. Once onboarding is done, the layout splash animates and three delayed tasks are
 * posted. A reinstall check and an optional background subscription check also run.
 * openMainActivity is the single exit: it drops pending posts and guards against starting the main
 * screen twice.
 */
package com.belvifen.mifistatut;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;

import app.callbacks.DispatchTask;
import app.callbacks.FolderPickCallback;
import app.callbacks.SplashClickListener;
import app.callbacks.SplashTaskRunnable;
import app.callbacks.SlotButtonStyler;

import androidx.activity.result.contract.ActivityResultContracts;

import app.status.ui.ClickActionListener;

import androidx.appcompat.app.AppCompatActivity;

import app.main.AccessManager;
import app.main.PushHelper;
import app.main.Strings;
import app.main.SubscriptionPrefs;
import app.main.UiQueue;
import app.main.WhatsAppPaths;

import com.airbnb.lottie.LottieAnimationView;
import app.anim.ColorAnimationListener;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.utils.AppUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    /**
     * Code passed to the first SplashTaskRunnable, the one posted 1100 ms after the splash starts.
     */
    public static final int NONE = 0;
    /**
     * Opaque form of the same #1E293B used as the version picker's background and button text.
     */
    public static final int SETTINGS_PRIMARY_COLOR = 0xFF1E293B;
    /**
     * Every delayed task in onCreate is posted here, so openMainActivity can cancel all of them
     * with one call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once by openMainActivity and never cleared in this class, so only the first of the
     * delayed tasks or the subscription callback actually starts the main screen.
     */
    public boolean launching = false;

    /**
     * Read by createVersionOption when the options are drawn, so with the default of 1 the Classic
     * option starts highlighted.
     */
    public int selectedOption = 1; // 1 = classic, 2 = business, 3 = les deux
    /**
     * Only created on the onboarding path; animateBackground and both show methods dereference it,
     * so they must not run on the normal splash path, where it stays null.
     */
    public FrameLayout contentFrame;

    /**
     * AndroidX requires registration before the activity reaches STARTED, which is why this is
     * done in the constructor and not on a click. Results go to FolderPickCallback.
     */
    public final ActivityResultLauncher activityResultLauncher;

    public SplashActivity() {
        super();
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        activityResultLauncher = registerForActivityResult(contract, new FolderPickCallback(SplashActivity.this));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BLEM", "SplashActivity - Lancement");
        // The first screen of a start: the language choice and the English table are read from here on.
        Strings.init(this);

        // =========================================================
        // VÉRIFICATION PUSH — Mise à jour forcée
        // On lit le dernier push stocké, si type=2 et active=true
        // → page de blocage immédiate, aucun accès possible
        // =========================================================
        String pushJson = getSharedPreferences("wa_push_prefs", Context.MODE_PRIVATE).getString("push_data", "");
        // An empty string is the default when no push was ever stored.
        JsonArray pushArray = PushHelper.parseMessages(pushJson);
        JsonObject forcedUpdate = null;
        // A null result from parseMessages, including for an empty stored string, means no block.
        // Only the first item with type 2 and active true is used.
        if (pushArray != null) {
            Iterator iterator = pushArray.iterator();
            while (iterator.hasNext()) {
                // getAsJsonObject and getAsInt throw on values of another kind, so each stored
                // item must be a JSON object with a numeric type.
                JsonObject item = ((JsonElement) iterator.next()).getAsJsonObject();
                if (item.has("type") && item.get("type").getAsInt() == 2
                        && item.has("active") && item.get("active").getAsBoolean()) {
                    forcedUpdate = item;
                    break;
                }
            }
        }
        if (forcedUpdate != null) {
            // Missing title or content keys fall back to fixed French text.
            String updateTitle = forcedUpdate.has("title") ? forcedUpdate.get("title").getAsString() : "Mise à jour requise";
            String updateContent = forcedUpdate.has("content") ? forcedUpdate.get("content").getAsString()
                    : "Veuillez mettre à jour l'application.";
            // Pixel sizes are dp times density; at density 2.0 the 36 dp side padding becomes 72
            // px and the 84 dp logo becomes 168 px.
            float dp = getResources().getDisplayMetrics().density;
            int bgColor = Color.parseColor("#0F172A");
            int subColor = Color.parseColor("#94A3B8");

            FrameLayout blockFrame = new FrameLayout(this);
            blockFrame.setBackgroundColor(bgColor);

            LinearLayout blockRoot = new LinearLayout(this);
            blockRoot.setOrientation(LinearLayout.VERTICAL);
            blockRoot.setGravity(Gravity.CENTER_HORIZONTAL);
            blockRoot.setPadding((int) (36 * dp), 0, (int) (36 * dp), 0);
            // The column wraps its height and is centred in a full-screen frame, so the logo,
            // title and text sit in the vertical middle.
            FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootParams.gravity = Gravity.CENTER;
            blockRoot.setLayoutParams(rootParams);

            ImageView logo = new ImageView(this);
            logo.setImageResource(R.drawable.ic_logo);
            int logoSize = (int) (dp * 84);
            LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
            logoParams.gravity = Gravity.CENTER_HORIZONTAL;
            logoParams.bottomMargin = (int) (28 * dp);
            logo.setLayoutParams(logoParams);
            blockRoot.addView(logo);

            TextView titleView = new TextView(this);
            titleView.setText(updateTitle);
            titleView.setTextSize(22);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setTextColor(Color.WHITE);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.gravity = Gravity.CENTER_HORIZONTAL;
            titleParams.bottomMargin = (int) (dp * 16);
            titleView.setLayoutParams(titleParams);
            blockRoot.addView(titleView);

            TextView contentView = new TextView(this);
            contentView.setText(updateContent);
            contentView.setTextSize(15);
            contentView.setTextColor(subColor);
            contentView.setGravity(Gravity.CENTER);
            contentView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            contentView.setLineSpacing(0, 1.5f);
            blockRoot.addView(contentView);

            blockFrame.addView(blockRoot);
            setContentView(blockFrame);
            // Immersive sticky mode hides the status and navigation bars. The page adds no button
            // or listener, so the user cannot continue from it.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // The current push is still requested before returning. Everything after this,
            // including WhatsAppPaths.loadMode, is skipped for this launch.
            PushHelper.fetchActivePush(this);
            return;
        }

        // The WhatsApp mode is loaded before either path, so both onboarding and splash see it.
        WhatsAppPaths.loadMode(this);
        PushHelper.fetchActivePush(this);

        // Vérifier si l'onboarding a déjà été fait
        SharedPreferences prefs = getSharedPreferences("splash_prefs", Context.MODE_PRIVATE);
        // Fresh installs and cleared data have no flag, so the default of false sends them to
        // onboarding.
        boolean onboardingDone = prefs.getBoolean("onboarding_complete", false);

        if (!onboardingDone) {
            Log.d("BLEM", "SplashActivity - Lancement Onboarding 3 étapes. PURGE TOTALE DES ANCIENS CACHES.");
            // These two files are cleared on every launch that takes this path, not just the first
            // one, until onboarding_complete turns true.
            getSharedPreferences("rating_prefs_v_final", Context.MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("onboarding_prefs_v3", Context.MODE_PRIVATE).edit().clear().apply();
            contentFrame = new FrameLayout(this);
            // A plain colour gives a ColorDrawable, which animateBackground reads as its start
            // colour.
            contentFrame.setBackgroundColor(android.graphics.Color.parseColor("#128C7E")); // Vert WhatsApp
            setContentView(contentFrame);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Entry into the onboarding screens; later screens are reached through the click
            // listeners.
            showWelcomeScreen();

        } else {
            Log.d("BLEM", "SplashActivity - Lancement Splash normal");
            setContentView(R.layout.activity_splash);
            // Each view is null-checked before it animates, so a layout without one of these ids
            // still runs.
            View logoCard = findViewById(R.id.logoCard);
            TextView title = findViewById(R.id.splashTitle);
            TextView tagline = findViewById(R.id.splashTagline);
            // The locale hooks come later, with the main screen: the tagline takes the language here.
            Strings.applyLocale(getWindow().getDecorView());

            // Animation logo
            AnimationSet animSet = new AnimationSet(true);
            // The logo fades in and grows from 85% around its own centre over 1000 ms; fillAfter
            // keeps the final state instead of snapping back.
            animSet.setInterpolator(new DecelerateInterpolator());
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(1000);
            ScaleAnimation scaleIn = new ScaleAnimation(0.85f, 1f, 0.85f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleIn.setDuration(1000);
            animSet.addAnimation(fadeIn);
            animSet.addAnimation(scaleIn);
            animSet.setFillAfter(true);
            if (logoCard != null) logoCard.startAnimation(animSet);

            AnimationSet sub1 = new AnimationSet(true);
            sub1.setInterpolator(new DecelerateInterpolator());
            AlphaAnimation f2 = new AlphaAnimation(0, 1);
            f2.setDuration(800);
            // The offset is 40 pixels, not dp, so the slide is shorter on dense screens. The title
            // starts 200 ms after the logo.
            TranslateAnimation slideUp = new TranslateAnimation(0, 0, 40, 0);
            slideUp.setDuration(800);
            sub1.addAnimation(f2);
            sub1.addAnimation(slideUp);
            sub1.setStartOffset(200);
            sub1.setFillAfter(true);
            if (title != null) title.startAnimation(sub1);

            AlphaAnimation f3 = new AlphaAnimation(0, 1);
            f3.setDuration(800);
            // With offsets of 0, 200 and 400 ms, logo, title and tagline appear one after another,
            // and all finish by 1200 ms.
            f3.setStartOffset(400);
            f3.setFillAfter(true);
            if (tagline != null) tagline.startAnimation(f3);

            // The first task runs 1100 ms in, just after the 1000 ms logo animation ends.
            mainHandler.postDelayed(new SplashTaskRunnable(SplashActivity.this, NONE), 1100L);

            UiQueue.resumed = true;

            // ---- Détection réinstallation ----
            try {
                // Files in the no-backup directory are not restored by Android auto backup, so a
                // missing marker after a restore or reinstall marks the app as newly installed.
                File installMarker = new File(getNoBackupFilesDir(), "install_ok");
                if (!installMarker.exists()) {
                    installMarker.createNewFile();
                    // Subscription data left over from a backup is dropped, and first_launch_done
                    // is reset so the welcome flow shows again.
                    SubscriptionPrefs.getPrefs(SplashActivity.this).edit().clear().apply();
                    getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE)
                            .edit().putBoolean("first_launch_done", false).apply();
                    UiQueue.resumed = true;
                    Log.i("SubscriptionValidator", "[REINSTALL] Détecté → données stales nettoyées, welcome activé");
                }
            } catch (Exception ex) {
                // A failure here is only logged; the next marker check still decides whether the
                // subscription check runs.
                Log.e("SubscriptionValidator", "[REINSTALL] Erreur détection : " + ex.getMessage());
            }

            // ---- Vérification silencieuse abonnement (thread) ----
            Runnable startMain = new SplashTaskRunnable(SplashActivity.this, 1);

            boolean subscriptionEnabled = true;

            try {
                // The marker is checked again: if createNewFile failed above, the file is absent
                // and the check is skipped. The default of true only holds if exists itself
                // throws.
                File installMarker = new File(getNoBackupFilesDir(), "install_ok");
                subscriptionEnabled = installMarker.exists();
            } catch (Exception ignored) {
            }

            if (!subscriptionEnabled) {
                Log.d("SubscriptionValidator", "[STARTUP] Skip — réinstall non encore traité");
            } else if (AccessManager.isSubscriptionActive(SplashActivity.this) &&
                    AppUtils.isNetworkAvailable(SplashActivity.this)) {

                boolean onboarded = getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE)
                        .getBoolean("first_launch_done", false);

                // Trace of a reinstall: the marker is created above, so this check passes, but
                // first_launch_done was just reset to false, so the validation is skipped on that
                // launch.
                if (!onboarded) {
                    Log.d("SubscriptionValidator", "[STARTUP] Skip — onboarding pas encore terminé");
                } else {

                    String savedCode = AccessManager.getSubCode(SplashActivity.this);

                    // A null or whitespace-only code means there is nothing to validate.
                    if (savedCode != null && !savedCode.isBlank()) {
                        Log.d("SubscriptionValidator", "[STARTUP] Vérification du code d'abonnement");

                        // shutdown lets the one queued DispatchTask finish and then ends the
                        // thread; the executor takes no other work.
                        ExecutorService exec = Executors.newSingleThreadExecutor();
                        exec.execute(new DispatchTask(savedCode, SplashActivity.this, startMain, 9));
                        exec.shutdown();
                    }
                }
            }
            // Later fallback tasks with codes 2 and 3 at 2.5 s and 4 s. All three are removed
            // together once openMainActivity runs.
            mainHandler.postDelayed(new SplashTaskRunnable(SplashActivity.this, 2), 2500L);
            mainHandler.postDelayed(new SplashTaskRunnable(SplashActivity.this, 3), 4000L);
        }
    }

    // Anime la couleur de fond du conteneur vers la couleur cible
    public final void animateBackground(int targetColor) {
        // Starts from the frame's current colour when it is a ColorDrawable, or from the
        // onboarding green otherwise. For example, the first call from showWelcomeScreen animates
        // green to green, so nothing visibly changes.
        int currentColor = contentFrame.getBackground() instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) contentFrame.getBackground()).getColor()
                : Color.parseColor("#128C7E");
        
        // ofArgb interpolates each ARGB channel. ColorAnimationListener with code 4 receives every
        // frame of the 500 ms run.
        android.animation.ValueAnimator colorAnimation = android.animation.ValueAnimator.ofArgb(currentColor, targetColor);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new ColorAnimationListener(4, SplashActivity.this));
        colorAnimation.start();
    }

    // ---- ÉCRAN 2 : CHOIX DE LA VERSION ----
    public final void showVersionPicker() {
        animateBackground(Color.parseColor("#1E293B")); // Gris/Bleu foncé pour le sélecteur

        // The previous screen's views are dropped; the background colour is animated separately
        // above.
        contentFrame.removeAllViews();

        float dp = getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setPadding((int) (30 * dp), (int) (30 * dp), (int) (30 * dp), (int) (30 * dp));

        // Espaceur haut
        View topSpacer = new View(this);
        // Equal-weight spacers above the animation and below the options push the two buttons to
        // the bottom edge and centre the rest.
        root.addView(topSpacer, new LinearLayout.LayoutParams(0, 0, 1f));

        // --- ANIMATION LOTTIE ---
        try {
            LottieAnimationView lottieView = new LottieAnimationView(this);
            lottieView.setAnimation(R.raw.whatsappdeux);
            lottieView.playAnimation();
            // A repeat count of -1 loops the animation with no end.
            lottieView.setRepeatCount(-1);

            int size = (int) (150 * dp);
            LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size, size);
            root.addView(lottieView, imgParams);
        } catch (Exception e) {
        }
        // ------------------

        // Question
        TextView question = new TextView(this);
        question.setText(Strings.translate("Quelle version utilisez-vous ?"));
        question.setTextSize(20);
        question.setTypeface(null, Typeface.BOLD);
        question.setTextColor(Color.WHITE);
        question.setGravity(Gravity.CENTER);
        question.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        question.setPadding(0, (int) (24 * dp), 0, (int) (24 * dp));
        root.addView(question);

        // Options
        LinearLayout optionsContainer = new LinearLayout(this);
        optionsContainer.setOrientation(LinearLayout.VERTICAL);

        // Every option gets the same container as its parent, so its styler works over all three
        // options. The Business label is passed without translation.
        TextView option1 = createVersionOption(Strings.translate("WhatsApp Classic"), 1, dp, optionsContainer);
        TextView option2 = createVersionOption("WhatsApp Business", 2, dp, optionsContainer);
        TextView option3 = createVersionOption(Strings.translate("Les Deux"), 3, dp, optionsContainer);

        optionsContainer.addView(option1);
        optionsContainer.addView(option2);
        optionsContainer.addView(option3);
        root.addView(optionsContainer);

        // Espaceur bas
        View spacer = new View(this);
        root.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1f));

        // Bouton de sélection du dossier
        TextView nextBtn = createPrimaryButton(Strings.translate("Sélectionner le dossier"), dp, "#1E293B");
        // Codes 3 and 4 tell the shared SplashClickListener which action each button triggers.
        nextBtn.setOnClickListener(new SplashClickListener(SplashActivity.this, 3));
        root.addView(nextBtn);

        // Bouton retour
        TextView backBtn = createSecondaryButton(Strings.translate("Retour"), dp);
        backBtn.setOnClickListener(new SplashClickListener(SplashActivity.this, 4));
        root.addView(backBtn);

        contentFrame.addView(root);

        // Animation
        root.setAlpha(0f);
        // The new screen starts invisible and fades in over 400 ms while the background colour
        // moves.
        root.animate().alpha(1f).setDuration(400).start();
    }

    // ---- OPTION DE VERSION CLIQUABLE ----
    public final TextView createVersionOption(String text, int value, float dp, LinearLayout parent) {
        TextView option = new TextView(this);
        option.setText(text);
        option.setTextSize(16);
        option.setTypeface(null, Typeface.BOLD);
        option.setGravity(Gravity.CENTER);
        option.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        option.setPadding(0, (int) (16 * dp), 0, (int) (16 * dp));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = (int) (12 * dp);
        option.setLayoutParams(params);

        // Style stocké
        GradientDrawable bg = new GradientDrawable();
        // The 16 dp corners are set once; only the fill colour differs between selected and
        // unselected options.
        bg.setCornerRadius((int) (16 * dp));
        
        SlotButtonStyler styleUpdater = new SlotButtonStyler(this, parent, dp);
        // The option's number is kept as the view tag and is also given to ClickActionListener,
        // together with the styler for the whole group.
        option.setTag(value);
        option.setOnClickListener(new ClickActionListener(SplashActivity.this, value, styleUpdater, 4));
        
        // Appliquer l'état initial
        if (value == selectedOption) {
            bg.setColor(Color.WHITE);
            option.setTextColor(Color.parseColor("#1E293B"));
        } else {
            bg.setColor(Color.parseColor("#33FFFFFF")); // White with 20% alpha
            option.setTextColor(Color.WHITE);
        }
        option.setBackground(bg);

        return option;
    }

    // ---- BOUTONS DES ÉCRANS ----
    public final TextView createSecondaryButton(String text, float dp) {
        // Text-only button with no background and a fixed 48 dp height; callers attach the
        // listener.
        TextView btn = new TextView(this);
        btn.setText(text);
        btn.setTextSize(15);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(Color.parseColor("#94A3B8"));
        btn.setGravity(Gravity.CENTER);
        btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp)));
        return btn;
    }

    /**
     * White pill whose 28 dp radius is half its 56 dp height, so its ends are fully round. Callers
     * pass their screen's background colour as the text colour.
     */
    public final TextView createPrimaryButton(String text, float dp, String hexColor) {
        TextView btn = new TextView(this);
        btn.setText(text);
        btn.setTextSize(16);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setTextColor(Color.parseColor(hexColor));
        btn.setGravity(Gravity.CENTER);
        btn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(Color.WHITE);
        btnBg.setCornerRadius((int) (28 * dp));
        btn.setBackground(btnBg);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (56 * dp));
        btnParams.bottomMargin = (int) (12 * dp);
        btn.setLayoutParams(btnParams);
        return btn;
    }

    // ---- LANCEMENT DE L'APP ----
    public final void openMainActivity() {
        // Protects against a second start, since several delayed tasks and the subscription
        // callback can all reach this method.
        if (launching)
            return;
        launching = true;
        // A null token removes every pending callback and message on this handler, so no splash
        // task posted earlier can still fire.
        mainHandler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // The transition animation is turned off, and finish removes the splash from the back
        // stack.
        overridePendingTransition(0, 0);
        finish();
    }

    // ---- ÉCRAN 1 : BIENVENUE ----
    public final void showWelcomeScreen() {
        // Returning here from the version picker animates from its dark colour back to green.
        animateBackground(Color.parseColor("#128C7E")); // Vert WhatsApp
        
        contentFrame.removeAllViews();
        float dp = getResources().getDisplayMetrics().density;
        
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setPadding((int)(30*dp), (int)(30*dp), (int)(30*dp), (int)(30*dp));

        // Espaceur haut
        View top = new View(this);
        // The two weighted spacers centre the animation, title and description, and push the Next
        // button to the bottom.
        root.addView(top, new LinearLayout.LayoutParams(0, 0, 1));

        // --- ANIMATION LOTTIE ---
        try {
            LottieAnimationView lottieView = new LottieAnimationView(this);
            lottieView.setAnimation(R.raw.whatsappun);
            lottieView.playAnimation();
            lottieView.setRepeatCount(-1);
            
            int size = (int)(200 * dp);
            root.addView(lottieView, new LinearLayout.LayoutParams(size, size));
        } catch (Exception e) {
        }
        // ------------------

        TextView title = new TextView(this);
        title.setText(Strings.translate("Bienvenue sur MifiStatut"));
        title.setTextSize(24);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        title.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        title.setPadding(0, (int)(24*dp), 0, (int)(16*dp));
        root.addView(title);
        
        TextView desc = new TextView(this);
        // The French sentence is the key given to Strings.translate, so changing its wording
        // changes the lookup.
        String descText = "L'application créée pour que vous ne ratiez plus jamais aucun statut WhatsApp.\n\nSauvegardez vos souvenirs en un clic !";
        desc.setText(Strings.translate(descText));
        desc.setTextSize(16);
        desc.setTextColor(Color.parseColor("#E2E8F0"));
        desc.setGravity(Gravity.CENTER);
        desc.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        desc.setLineSpacing(0, 1.4f);
        root.addView(desc);
        
        View spacer = new View(this);
        root.addView(spacer, new LinearLayout.LayoutParams(0, 0, 1));
        
        TextView nextBtn = createPrimaryButton(Strings.translate("Suivant"), dp, "#128C7E");
        // Code 0 is the Next action of this screen.
        nextBtn.setOnClickListener(new SplashClickListener(SplashActivity.this, 0));
        root.addView(nextBtn);
        
        contentFrame.addView(root);
        // Fades in over 500 ms, the same length as the background animation.
        root.setAlpha(0f);
        root.animate().alpha(1f).setDuration(500).start();
    }
}
