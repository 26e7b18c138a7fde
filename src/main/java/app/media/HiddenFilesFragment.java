/*
 * Shows the user's hidden files in a two-column grid that stays covered by a full-screen lock
 * overlay until it is unlocked with a biometric or device-credential prompt or a four-digit PIN
 * keypad dialog. onViewCreated builds the grid, an optional back button and the overlay, and
 * always ends locked; onResume and setUserVisibleHint then call authenticate while needsAuth is
 * false. When needsAuth is true, onStop clears it, empties the file list and shows the overlay
 * again. loadFiles fills the list on a worker thread, and setLockedState switches between overlay
 * and grid.
 */
package app.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.core.os.ExecutorCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.main.Strings;
import app.main.SubscriptionPrefs;
import app.player.EmptyStateHelper;
import app.status.ui.ActionClickListener;
import app.tasks.UiTask;
import app.util.ToastHelper;

import com.belvifen.mifistatut.IsolatedActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HiddenFilesFragment extends Fragment {

    public static final int INITIAL_STATE;

    static {
        INITIAL_STATE = 0;
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Gates the unlock flow: authenticate is only triggered while it is false, and onStop only
     * relocks and clears the list while it is true.
     */
    public boolean needsAuth = false;
    public RecyclerView filesRecyclerView;
    public MediaListAdapter filesAdapter;
    public final ArrayList<File> files = new ArrayList<>();
    public ProgressBar progressBar;
    public EmptyStateHelper emptyStateView;
    public SwipeRefreshLayout swipeRefresh;
    public FrameLayout lockLayout;

    /**
     * Asks for confirmation before a permanent delete and shows nothing once the fragment has no
     * activity; the positive button hands the fragment and file to FileDeleteListener, the
     * negative one just dismisses.
     */
    public static void showDeleteDialog(HiddenFilesFragment fragment, File file) {
        if (fragment.getActivity() != null) {
            new AlertDialog.Builder(fragment.getActivity()).setTitle(Strings.localize("Supprimer définitivement")).setMessage(Strings.localize("Ce fichier sera supprimé pour toujours."))
                    .setPositiveButton("Supprimer", new FileDeleteListener(fragment, file, 0)).setNegativeButton(Strings.localize("Annuler"), null).show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.belvifen.mifistatut.R.layout.fragment_saved_files, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // No prompt while needsAuth is already true, so coming back does not ask again until
        // onStop has cleared the flag.
        if (!this.needsAuth) {
            View view = getView();
            // Only prompt while the fragment is attached, shown on screen and visible to the user
            if (isVisible() && getUserVisibleHint()) {
                authenticate();
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Relocks only when needsAuth is true; clearing it here lets the next onResume or
        // visibility change prompt again.
        if (this.needsAuth) {
            this.needsAuth = false;
            // The list is emptied and the adapter notified before the overlay returns, so the grid
            // holds no rows once locked.
            files.clear();
            if (this.filesAdapter != null) {
                this.filesAdapter.notifyDataSetChanged();
            }
            setLockedState(true);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.filesRecyclerView = view.findViewById(com.belvifen.mifistatut.R.id.recyclerViewFiles);
        this.swipeRefresh = view.findViewById(com.belvifen.mifistatut.R.id.swipeRefreshLayoutFiles);
        this.progressBar = view.findViewById(com.belvifen.mifistatut.R.id.progressBar);
        this.emptyStateView = new EmptyStateHelper(12, 0);

        emptyStateView.bind((ViewGroup) view, view.findViewById(com.belvifen.mifistatut.R.id.no_files_found), Strings.localize("Aucun fichier caché.\nAppuyez sur 🙈 dans les statuts pour cacher un fichier."));
        
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeColors(Color.parseColor("#14B8A6"));
            // Pull-to-refresh goes through DelegatingCallback with code 2; setLockedState disables
            // it while locked.
            swipeRefresh.setOnRefreshListener(new DelegatingCallback(2, this));
        }

        this.filesRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        this.filesRecyclerView.setLayoutManager(gridLayoutManager);
        this.filesAdapter = new MediaListAdapter(this);
        this.filesRecyclerView.setAdapter(this.filesAdapter);

        this.lockLayout = createLockLayout(view.getContext());

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Added as the root's last child, so it is drawn above the grid.
            group.addView(this.lockLayout);
            
            // Only inside an IsolatedActivity: a floating back button is placed at the top left
            // (gravity 51 is TOP|LEFT) and raised with 40dp elevation above the other children.
            if (getActivity() instanceof IsolatedActivity) {
                RecyclerView comp = this.filesRecyclerView;
                Strings.localize("Fichiers cachés");
                
                if (getContext() != null) {
                    LinearLayout backButton = createBackButton(getContext());
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                    params.gravity = 51;
                    params.setMargins(toPx(12), toPx(14), 0, 0);
                    backButton.setLayoutParams(params);
                    backButton.setElevation(toPx(40));
                    group.addView(backButton);
                    
                    if (comp != null) {
                        // The grid's top padding becomes 56dp so its first row starts below the
                        // back button, which sits 14dp from the top.
                        comp.setPadding(comp.getPaddingLeft(), toPx(56), comp.getPaddingRight(), comp.getPaddingBottom());
                    }
                }
            }
        }
        
        // The screen always starts locked, whatever state a previous view had.
        setLockedState(true);
    }

    /**
     * For pagers that report visibility through this hint: it prompts when the page becomes
     * visible, needsAuth is false and the fragment is attached.
     */
    @Override
    public final void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && !this.needsAuth && isAdded()) {
            authenticate();
        }
    }

    /**
     * Prompts for unlock with BiometricPrompt, accepting a strong biometric or the device screen
     * lock, and returns without prompting when the activity is gone or finishing or there is no
     * context. The result goes to PinUnlockCallback, built with this fragment and the context.
     */
    public final void authenticate() {
        if (getActivity() == null || getActivity().isFinishing()) return;
        Context ctx = getContext();
        if (ctx == null) return;
        BiometricManager bm = BiometricManager.from(ctx);
        int canAuth = bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        boolean biometricOk = (canAuth == BiometricManager.BIOMETRIC_SUCCESS);
        // When neither authenticator is usable, only a toast pointing to the PIN is shown; the
        // overlay's PIN button remains the way in.
        if (!biometricOk) {
            ToastHelper.show("Utilisez votre code PIN pour accéder à vos fichiers cachés.", ctx, 1);
            return;
        }
        BiometricPrompt.PromptInfo.Builder promptInfo = new BiometricPrompt.PromptInfo.Builder();
        promptInfo.setTitle(Strings.localize("🔒 Fichiers cachés"));
        promptInfo.setSubtitle(Strings.localize("Utilisez votre empreinte ou PIN pour accéder"));
        // The allowed set matches the canAuthenticate check above. No negative button is set,
        // since BiometricPrompt rejects one when device credential is allowed.
        promptInfo.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL);
        BiometricPrompt.PromptInfo builtPromptInfo = promptInfo.build();
        // Callbacks must arrive on the main thread to touch views: API 28 and up use the context's
        // main executor, older versions wrap a main-looper Handler in an Executor.
        Executor executor = Build.VERSION.SDK_INT >= 28 ? ContextCompat.getMainExecutor(ctx) : ExecutorCompat.create(new Handler(ctx.getMainLooper()));
        PinUnlockCallback callback = new PinUnlockCallback(this, ctx);
        new BiometricPrompt(this, executor, callback).authenticate(builtPromptInfo);
    }

    /**
     * Builds the lock overlay: a full-size FrameLayout in the bg_dark color holding a centered
     * column with a 72dp fingerprint icon, a title, a subtitle and the unlock buttons. Sizes are
     * dp values times the screen density, e.g. 72dp at density 3.0 gives 216px.
     */
    public final FrameLayout createLockLayout(Context context) {
        float d = context.getResources().getDisplayMetrics().density;
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        wrapper.setBackgroundColor(ContextCompat.getColor(context, com.belvifen.mifistatut.R.color.bg_dark));
        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(1);
        inner.setGravity(17);
        inner.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        TextView iconText = new TextView(context);
        iconText.setText("");
        Drawable fp = ContextCompat.getDrawable(context, com.belvifen.mifistatut.R.drawable.ic_st_fingerprint);
        if (fp != null) {
            // mutate gives this view its own drawable state, so changes here do not affect other
            // users of the same resource.
            Drawable fpD = fp.mutate();
            int s = (int) (72.0f * d);
            fpD.setBounds(0, 0, s, s);
            iconText.setCompoundDrawablesRelative(null, fpD, null, null);
        }
        iconText.setGravity(17);
        LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(-2, -2);
        iconLp.bottomMargin = (int) (16.0f * d);
        iconText.setLayoutParams(iconLp);
        inner.addView(iconText);
        TextView titleText = new TextView(context);
        titleText.setText(Strings.localize("Fichiers cachés"));
        titleText.setTextSize(20.0f);
        titleText.setTypeface(null, 1);
        titleText.setTextColor(-1);
        titleText.setGravity(17);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-2, -2);
        titleLp.bottomMargin = (int) (6.0f * d);
        titleText.setLayoutParams(titleLp);
        inner.addView(titleText);
        TextView subtitleText = new TextView(context);
        subtitleText.setText(Strings.localize("Authentification requise"));
        subtitleText.setTextSize(13.0f);
        subtitleText.setTextColor(Color.parseColor("#94A3B8"));
        subtitleText.setGravity(17);
        LinearLayout.LayoutParams subLp = new LinearLayout.LayoutParams(-2, -2);
        subLp.bottomMargin = (int) (28.0f * d);
        subtitleText.setLayoutParams(subLp);
        inner.addView(subtitleText);
        BiometricManager bm = BiometricManager.from(context);
        boolean biometricOk = (bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS);
        // The fingerprint button only exists when the same strong-biometric-or-credential check
        // used by authenticate passes; its click goes to ToolbarClickListener with code 0.
        if (biometricOk) {
            TextView fpBtn = createButton(context, Strings.localize("  Déverrouiller avec empreinte"), Color.parseColor("#14B8A6"), Color.parseColor("#0F172A"));
            LinearLayout.LayoutParams fpLp = new LinearLayout.LayoutParams((int) (240.0f * d), (int) (50.0f * d));
            fpLp.bottomMargin = (int) (10.0f * d);
            fpBtn.setLayoutParams(fpLp);
            applyFingerprintIcon(fpBtn, context);
            fpBtn.setOnClickListener(new ToolbarClickListener(this, 0));
            inner.addView(fpBtn);
        }
        // The pin_set preference picks the PIN button's label, enter an existing PIN or define
        // one, and counts as unset without a context; the button's click goes to
        // ToolbarClickListener with code 1.
        boolean pinSet = (getContext() != null) && SubscriptionPrefs.getPrefs(getContext()).getBoolean("pin_set", false);
        TextView pinBtn = createButton(context, Strings.localize(pinSet ? "🔢  Utiliser un code PIN" : "🔑  Définir un code PIN"), Color.parseColor("#1E3A4A"), Color.parseColor("#14B8A6"));
        LinearLayout.LayoutParams pinLp = new LinearLayout.LayoutParams((int) (240.0f * d), (int) (50.0f * d));
        pinBtn.setLayoutParams(pinLp);
        pinBtn.setOnClickListener(new ToolbarClickListener(this, 1));
        inner.addView(pinBtn);
        wrapper.addView(inner);
        if (getActivity() instanceof IsolatedActivity) wrapper.addView(createBackButton(context));
        return wrapper;
    }

    /**
     * Converts dp to pixels by the display density, truncating toward zero: at density 2.75,
     * toPx(12) = 33 and toPx(1) = 2. It needs the fragment attached, since getResources requires a
     * context.
     */
    public final int toPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the spinner and hides the empty-state view, then hands UiTask code 12, with this
     * fragment and the context, to a fresh single-thread executor so the work runs off the UI
     * thread. Does nothing without a context.
     */
    public final void loadFiles() {
        Context ctx = getContext();
        if (ctx == null)
            return;
        ProgressBar pb = this.progressBar;
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        }

        emptyStateView.setEmpty(false);

        ExecutorService loader = Executors.newSingleThreadExecutor();
        loader.execute(new UiTask(this, 12, ctx));
        // shutdown still runs the queued task, then lets the worker thread end instead of idling.
        loader.shutdown();
    }

    /**
     * Builds a pill-shaped back control: a teal arrow and a localized label in a horizontal row
     * over a translucent dark fill with a thin teal border and 20dp corners. It sits at the top
     * left with 40dp elevation, and its click goes to ToolbarClickListener with code 2.
     */
    public final LinearLayout createBackButton(Context ctx) {
        LinearLayout button = new LinearLayout(ctx);
        button.setOrientation(LinearLayout.HORIZONTAL);
        button.setGravity(16);
        button.setPadding(toPx(10), toPx(8), toPx(14), toPx(8));
        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(new ToolbarClickListener(this, 2));
        GradientDrawable backBg = new GradientDrawable();
        backBg.setColor(Color.parseColor("#D00F172A"));
        backBg.setStroke(toPx(1), Color.parseColor("#6614B8A6"));
        backBg.setCornerRadius(toPx(20));
        button.setBackground(backBg);
        TextView arrow = new TextView(ctx);
        arrow.setText("‹");
        arrow.setTextSize(22.0f);
        arrow.setTypeface(null, 1);
        arrow.setTextColor(Color.parseColor("#14B8A6"));
        arrow.setPadding(0, 0, toPx(3), toPx(1));
        button.addView(arrow);
        TextView label = new TextView(ctx);
        label.setText(Strings.localize("Retour"));
        label.setTextSize(13.0f);
        label.setTypeface(null, 1);
        label.setTextColor(Color.parseColor("#14B8A6"));
        button.addView(label);
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-2, -2);
        p.gravity = 51;
        p.setMargins(toPx(12), toPx(14), 0, 0);
        button.setLayoutParams(p);
        button.setElevation((float) toPx(40));
        // View.post queues UiTask code 11 to run on the UI thread once the button is attached to a
        // window.
        button.post(new UiTask(this, 11, button));
        return button;
    }

    /**
     * Shared style for the overlay buttons: a bold 14sp centered label on a rounded fill of 14dp
     * radius, made clickable and focusable; callers set size, margins and click listener.
     */
    public static TextView createButton(Context ctx, String text, int bgColor, int textColor) {
        float d = ctx.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(ctx);
        tv.setText(text);
        tv.setGravity(17);
        tv.setTextSize(14.0f);
        tv.setTypeface(null, 1);
        tv.setTextColor(textColor);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius((int) (14.0f * d));
        tv.setBackground(bg);
        tv.setClickable(true);
        tv.setFocusable(true);
        return tv;
    }

    /**
     * Puts a 20dp fingerprint icon at the start of the text and tints it with the button's current
     * text color, so call it after setTextColor. The button stays unchanged when the drawable
     * cannot be loaded.
     */
    public static void applyFingerprintIcon(TextView btn, Context ctx) {
        Drawable fp = ContextCompat.getDrawable(ctx, com.belvifen.mifistatut.R.drawable.ic_st_fingerprint);
        if (fp == null) {
            return;
        }
        Drawable fpD = fp.mutate();
        int sz = (int) (20.0f * ctx.getResources().getDisplayMetrics().density);
        fpD.setBounds(0, 0, sz, sz);
        btn.setCompoundDrawablesRelative(fpD, null, null, null);
        btn.setCompoundDrawableTintList(ColorStateList.valueOf(btn.getCurrentTextColor()));
    }

    /**
     * Locked shows the overlay, removes the grid from layout and disables pull-to-refresh;
     * unlocked does the reverse. Each of these three views is skipped while null.
     */
    public final void setLockedState(boolean locked) {
        FrameLayout frameLayout = this.lockLayout;
        if (frameLayout != null) {
            frameLayout.setVisibility(locked ? View.VISIBLE : View.GONE);
        }
        RecyclerView recyclerView = this.filesRecyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(locked ? View.GONE : View.VISIBLE);
        }
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setEnabled(!locked);
        }
        // The no-files message is hidden while locked so it never shows together with the overlay;
        // unlocking leaves it unchanged.
        if (locked) {
            emptyStateView.setEmpty(false);
        }
    }

    /**
     * Shows a custom dialog with four dots and a three-column keypad for a four-digit PIN;
     * isCreate chooses the create or enter title and hint. Returns early when the activity is gone
     * or finishing or there is no context.
     */
    public final void showPinDialog(final boolean isCreate) {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        final Context ctx = getContext();
        if (ctx == null)
            return;
        final float d = ctx.getResources().getDisplayMetrics().density;
        // Digits typed so far, shared by every key listener and the dot refresher so all of them
        // act on one entry.
        final StringBuilder typed = new StringBuilder();
        final TextView[] dots = new TextView[4];
        // One-element array so the key listeners can store and read a first PIN across clicks; it
        // starts null.
        final String[] firstPin = { null };
        Dialog dialog = new Dialog(getActivity());
        // Feature 1 is FEATURE_NO_TITLE and ColorDrawable(0) is transparent, so only the rounded
        // panel shows, full width and centered.
        dialog.requestWindowFeature(1);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.getWindow().setLayout(-1, -2);
            dialog.getWindow().setGravity(17);
        }
        dialog.setCancelable(true);

        LinearLayout panel = new LinearLayout(ctx);
        panel.setOrientation(1);
        int pad = (int) (22.0f * d);
        panel.setPadding(pad, pad, pad, (int) (20.0f * d));
        GradientDrawable panelBg = new GradientDrawable();
        panelBg.setColor(Color.parseColor("#1E293B"));
        panelBg.setCornerRadius(pad);
        panel.setBackground(panelBg);
        FrameLayout.LayoutParams panelLp = new FrameLayout.LayoutParams(-1, -2);
        panelLp.setMargins((int) (20.0f * d), 0, (int) (20.0f * d), 0);
        panel.setLayoutParams(panelLp);

        TextView title = new TextView(ctx);
        title.setText(Strings.localize(isCreate ? "🔑 Créer un code PIN" : "🔢 Code PIN"));
        title.setTextSize(17.0f);
        title.setTypeface(null, 1);
        title.setTextColor(-1);
        title.setGravity(1);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(-1, -2);
        titleLp.bottomMargin = (int) (6.0f * d);
        title.setLayoutParams(titleLp);
        panel.addView(title);

        final TextView hintTv = new TextView(ctx);
        hintTv.setText(Strings.localize(isCreate ? "Choisissez un code à 4 chiffres" : "Entrez votre code PIN"));
        hintTv.setTextSize(12.0f);
        hintTv.setTextColor(Color.parseColor("#94A3B8"));
        hintTv.setGravity(1);
        LinearLayout.LayoutParams hintLp = new LinearLayout.LayoutParams(-1, -2);
        hintLp.bottomMargin = (int) (18.0f * d);
        hintTv.setLayoutParams(hintLp);
        panel.addView(hintTv);

        LinearLayout dotsRow = new LinearLayout(ctx);
        dotsRow.setOrientation(0);
        dotsRow.setGravity(1);
        LinearLayout.LayoutParams dotsLp = new LinearLayout.LayoutParams(-1, -2);
        dotsLp.bottomMargin = pad;
        dotsRow.setLayoutParams(dotsLp);
        for (int i = 0; i < 4; i++) {
            TextView dot = new TextView(ctx);
            dot.setTextSize(28.0f);
            dot.setText("○");
            dot.setTextColor(Color.parseColor("#475569"));
            int ds = (int) (40.0f * d);
            LinearLayout.LayoutParams dp = new LinearLayout.LayoutParams(ds, ds);
            dot.setGravity(17);
            dot.setLayoutParams(dp);
            dots[i] = dot;
            dotsRow.addView(dot);
        }
        panel.addView(dotsRow);

        // UiTask code 14 is built over the dots and the typed digits; it runs once after show and
        // is passed to each key listener.
        UiTask refreshDots = new UiTask(dots, 14, typed);

        GridLayout grid = new GridLayout(ctx);
        grid.setColumnCount(3);
        LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(-1, -2);
        int cell = (int) (12.0f * d);
        gridLp.bottomMargin = cell;
        grid.setLayoutParams(gridLp);
        // Read row by row into three columns: digits 1 to 9, then delete, 0 and confirm.
        String[] keys = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "⌫", "0", "✓" };
        for (String key : keys) {
            final String k = key;
            TextView btn = new TextView(ctx);
            btn.setText(k);
            btn.setTextSize(20.0f);
            btn.setTypeface(null, 1);
            btn.setGravity(17);
            boolean isDel = k.equals("⌫");
            boolean isOk = k.equals("✓");
            btn.setTextColor(isDel ? Color.parseColor("#EF4444") : (isOk ? Color.parseColor("#14B8A6") : -1));
            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setColor((isDel || isOk) ? Color.parseColor("#0F172A") : Color.parseColor("#1E3A4A"));
            btnBg.setCornerRadius(cell);
            btn.setBackground(btnBg);
            btn.setClickable(true);
            btn.setFocusable(true);
            // Integer.MIN_VALUE is GridLayout.UNDEFINED, so each key takes the next free cell, and
            // weight 1 on row and column spreads the keys evenly across the width.
            GridLayout.LayoutParams bp = new GridLayout.LayoutParams(GridLayout.spec(Integer.MIN_VALUE, 1.0f), GridLayout.spec(Integer.MIN_VALUE, 1.0f));
            int m = (int) (4.0f * d);
            bp.setMargins(m, m, m, m);
            bp.height = (int) (52.0f * d);
            btn.setLayoutParams(bp);
            // Each key gets its own listener carrying its text and delete or confirm role plus the
            // shared state: typed digits, firstPin, hint, dialog, dots and refresher.
            btn.setOnClickListener(new PinKeypadListener(this, isDel, typed, isOk, isCreate, firstPin, hintTv, dialog, ctx, dots, k, refreshDots));
            grid.addView(btn);
        }
        panel.addView(grid);

        BiometricManager bm2 = BiometricManager.from(ctx);
        boolean fpAvail = (bm2.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS);
        // Entering an existing PIN offers a fingerprint shortcut when the biometric-or-credential
        // check passes; creating a PIN never does. Its click goes to ActionClickListener with code
        // 7 and the dialog.
        if (!isCreate && fpAvail) {
            TextView fpAlt = new TextView(ctx);
            fpAlt.setText(Strings.localize(" Utiliser l'empreinte à la place"));
            fpAlt.setTextSize(12.0f);
            fpAlt.setTextColor(Color.parseColor("#14B8A6"));
            applyFingerprintIcon(fpAlt, ctx);
            fpAlt.setGravity(1);
            fpAlt.setPadding(0, (int) (10.0f * d), 0, 0);
            fpAlt.setClickable(true);
            fpAlt.setFocusable(true);
            fpAlt.setOnClickListener(new ActionClickListener(this, 7, dialog));
            panel.addView(fpAlt);
        }
        dialog.setContentView(panel);
        dialog.show();
        // Run after show to draw the dots for the current, at first empty, entry.
        refreshDots.run();
    }
}
