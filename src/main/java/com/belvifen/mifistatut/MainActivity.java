/*
 * Builds the main screen in code: a header with action buttons, and a tab strip over a ViewPager
 * holding the Images and Videos pages plus up to two configurable ones. It adds two floating
 * shortcut buttons and a splash overlay that is removed after a delay. Static fields carry state
 * that other screens and callbacks read, chiefly the video fusion picks and the merge progress;
 * instance fields keep the views, the pager's keys and the voice notes copied for merging. Every
 * incoming intent, first or new, goes through handleIntent, and onResume rereads preferences so
 * that changes to tabs and shortcuts take effect.
 */
package com.belvifen.mifistatut;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.callbacks.DismissHandler;
import app.callbacks.ExpiryCheckTask;
import app.callbacks.FolderPickerResultHandler;
import app.callbacks.MainFabClickListener;
import app.callbacks.MainStartupTask;
import app.callbacks.MenuClickHandler;
import app.callbacks.ViewRemovalRunnable;
import app.callbacks.VoiceExportClickListener;
import app.callbacks.WhatsAppOpenListener;
import app.main.AccessManager;
import app.main.ActivityHooks;
import app.main.ActivityWatcher;
import app.main.BugReporter;
import app.main.CrashHandler;
import app.main.Strings;
import app.main.UiQueue;
import app.main.WhatsAppPaths;
import app.media.DialogClickListener;
import app.media.FavoritesFragment;
import app.media.HiddenFilesFragment;
import app.media.ImagesFragment;
import app.media.SavedFilesFragment;
import app.media.SavedFilesFragment2;
import app.media.StatusTabsFragment;
import app.media.StudioFragment;
import app.media.VideosFragment;
import app.media.VideosFragment2;
import app.player.BackgroundTask;
import app.status.ui.TabPagerAdapter;
import app.theme.ThemeColors;
import app.ui.SheetDialog;
import app.util.AppUtils;

/**
 * The main screen: Images and Videos tabs plus the two tabs the user picks, the main menu, the FAB
 * shortcuts, and the state the status lists, the fusion and the sheets share.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean NAV_SAVED;
    public static boolean IS_ADMIN;
    /** The one bottom sheet shown at a time. */
    public static Dialog activeSheet;
    /** The "last glance" sheet was already shown. */
    public static boolean isReloadRequested;
    /**
     * Set by the fusion shortcut and cleared by cancelFusion.
     */
    public static boolean isMagicFusionMode;
    /**
     * Cleared by cancelFusion together with the picked paths.
     */
    public static boolean isAwaitingFormat;
    public static boolean isMultiSelectMode;
    /**
     * handleIntent reopens the progress dialog only while this is true.
     */
    public static boolean isMergeInProgress;
    public static boolean isMergeProgressShown;
    /**
     * Read once, when the progress dialog is built, and shown followed by a percent sign.
     */
    public static int mergeProgress;
    /** Bumped when a fusion session ends, so the lists drop their pick order. */
    public static int fusionSessionCount;
    /**
     * These three are reset to null by cancelFusion.
     */
    public static String firstVideoPath;
    public static String secondVideoPath;
    public static String outputPath;

    /**
     * Raised while the fusion format sheet is up; cancelFusion lowers it.
     */
    public boolean isUiBusy;
    public int savedTabPosition = -1;
    /**
     * Kept so that showMergeProgressDialog refuses to build a second dialog while this one is
     * showing.
     */
    public Dialog progressDialog;
    /**
     * Replaced with a new view each time the progress dialog is built.
     */
    public TextView progressText;
    public Dialog loadingDialog;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public FloatingActionButton fab1;
    public FloatingActionButton fab2;
    public TabPagerAdapter pagerAdapter;
    /**
     * The mode that was in force before toggleWhatsAppVariant switched it.
     */
    public int previousWhatsAppMode;
    /**
     * The keys the pager was last built with. onResume compares them with the stored ones to
     * decide whether to rebuild.
     */
    public String shortcutKey1;
    public String shortcutKey2;
    /**
     * Absolute paths of cache copies, filled by receiveVoiceNotes and emptied by clearVoicePaths.
     */
    public final ArrayList<String> selectedVoiceNotes = new ArrayList<>();
    /**
     * onDestroy drops everything still queued on this handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public FrameLayout rootFrame;
    public TextView modeLabel;
    /**
     * Registered on the Application, which outlives this activity, so onDestroy must unregister
     * it.
     */
    public ActivityWatcher watcher;

    public final FolderPickerResultHandler folderPickerHandler = new FolderPickerResultHandler(this);
    /**
     * Registered in a field initializer so that registration happens at construction, before the
     * activity is started, as the activity result API requires.
     */
    public final ActivityResultLauncher<Intent> filePickerLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), folderPickerHandler);

    /** Lists changed elsewhere (download all): reload the tabs. */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFragments();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved night mode is applied before super.onCreate so the activity is created with
        // it. With no saved value, the default mode is left alone.
        SharedPreferences prefs = getSharedPreferences("wa_statut_prefs", MODE_PRIVATE);
        if (prefs.contains("theme_dark")) {
            AppCompatDelegate.setDefaultNightMode(prefs.getBoolean("theme_dark", true)
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        // Runs before any view is built, so Strings is initialised before the header labels are
        // localised.
        registerProcessHooks();
        // Loaded before loadBackground reads the mode's name into modeLabel.
        WhatsAppPaths.loadMode(this);

        rootFrame = new FrameLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // In these layout params, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        rootFrame.addView(column, new FrameLayout.LayoutParams(-1, -1));

        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(dpToPx(16), dpToPx(12), dpToPx(8), dpToPx(4));
        LinearLayout titles = new LinearLayout(this);
        titles.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("MifiStatut");
        title.setTextSize(20);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        titles.addView(title);
        modeLabel = new TextView(this);
        modeLabel.setTextColor(ThemeColors.getColor(this, R.color.text_muted));
        titles.addView(modeLabel);
        // Zero width with weight 1 lets the title column take the leftover width, which pushes the
        // buttons to the end.
        header.addView(titles, new LinearLayout.LayoutParams(0, -2, 1f));
        // The last argument is the action code that MenuClickHandler receives.
        header.addView(headerButton(R.drawable.ic_file_download_black, "Tout télécharger", 2));
        header.addView(headerButton(android.R.drawable.ic_menu_day, "Thème", 1));
        header.addView(headerButton(android.R.drawable.ic_menu_compass, "Site web", 4));
        header.addView(headerButton(android.R.drawable.ic_menu_sort_by_size, "Menu", 0));
        column.addView(header);

        tabLayout = new TabLayout(this);
        column.addView(tabLayout, new LinearLayout.LayoutParams(-1, -2));
        viewPager = new ViewPager(this);
        // Zero height with weight 1 gives the pager all the height left under the tabs.
        column.addView(viewPager, new LinearLayout.LayoutParams(-1, 0, 1f));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Posted rather than run here, so both tasks run in this order after the
                // tab-selection callback has returned.
                mainHandler.post(new MainStartupTask(MainActivity.this, 1));
                mainHandler.post(new MainStartupTask(MainActivity.this, 2));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        LinearLayout fabs = new LinearLayout(this);
        fabs.setOrientation(LinearLayout.VERTICAL);
        fab1 = new FloatingActionButton(this);
        fab2 = new FloatingActionButton(this);
        // fab2 is added first, so it sits above fab1 in the column.
        fabs.addView(fab2);
        fabs.addView(fab1);
        FrameLayout.LayoutParams fabParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END);
        fabParams.setMargins(0, 0, dpToPx(16), dpToPx(16));
        rootFrame.addView(fabs, fabParams);
        setContentView(rootFrame);

        // Needs rootFrame and modeLabel, so it comes after the views exist.
        loadBackground();
        // The defaults match those in onResume, so the first resume sees no change and does not
        // rebuild the pager.
        setupViewPager(prefs.getString("fragment_shortcut_1", "statuts_enregistres"),
                prefs.getString("fragment_shortcut_2", "studio_statut"));

        // The first visit shows the welcome and holds back server pop-ups until the next start.
        SharedPreferences onboarding = getSharedPreferences("onboarding_prefs", MODE_PRIVATE);
        boolean firstLaunch = !onboarding.getBoolean("first_launch_done", false);
        // The flag is saved before the welcome is shown, so any later start counts as a return.
        if (firstLaunch) onboarding.edit().putBoolean("first_launch_done", true).apply();
        UiQueue.resumed = firstLaunch;
        View overlay = createOverlay(firstLaunch);
        // Added last, so it covers the whole screen above the tabs and the buttons.
        rootFrame.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        // Example: the first start keeps the overlay for 2500 ms, and every later start for 700
        // ms.
        mainHandler.postDelayed(new ViewRemovalRunnable(this, overlay, rootFrame), firstLaunch ? 2500L : 700L);

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("REFRESH_STATUS_LIST"));
        checkSupportReply();
        // The launching intent takes the same path as the intents later delivered to onNewIntent.
        handleIntent(getIntent());
        // Runs only on a fresh start, not when the activity is recreated after a rotation or a
        // theme change, so recreations do not add to the launch count.
        if (savedInstanceState == null) showRatingDialog();
    }

    /** Hooks of the whole process, set once per application; the player watcher once per screen. */
    public final void registerProcessHooks() {
        Application app = getApplication();
        // The static field holds the Application once it is set, so a recreated main screen skips
        // this block and does not wrap the crash handler a second time.
        if (BugReporter.appContext != app) {
            BugReporter.appContext = app;
            // The previous default handler is handed to CrashHandler rather than discarded.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
            Strings.init(app);
            app.registerActivityLifecycleCallbacks(new ActivityHooks(0));
            app.registerActivityLifecycleCallbacks(new ActivityHooks(1));
        }
        // A new watcher for each instance; onDestroy removes it again.
        watcher = new ActivityWatcher(this, 1);
        app.registerActivityLifecycleCallbacks(watcher);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public final void handleIntent(Intent intent) {
        // A request to show the merge is ignored once no merge is running.
        if (intent != null && intent.getBooleanExtra("open_merge_progress", false) && isMergeInProgress) {
            showMergeProgressDialog();
        }
        if (intent != null && intent.getBooleanExtra("open_cleanup", false)) app.view.ViewUtils.setUp(this);
        // Both the single and the multiple share actions lead to the voice-note flow.
        if (intent != null && (Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()))) {
            receiveVoiceNotes(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shortcuts and tabs changed in Settings show as soon as the user comes back.
        SharedPreferences prefs = getSharedPreferences("wa_statut_prefs", MODE_PRIVATE);
        String key1 = prefs.getString("fragment_shortcut_1", "statuts_enregistres");
        String key2 = prefs.getString("fragment_shortcut_2", "studio_statut");
        // Rebuilds only when a key has changed, so ordinary resumes keep the current pages.
        if (!key1.equals(shortcutKey1) || !key2.equals(shortcutKey2)) setupViewPager(key1, key2);
        // Reapplied on every resume because the labels and the subscription state can change while
        // this screen is in the background.
        setupFabs();
        // The subscription state is read here, on the main thread, and passed to the task, which
        // runs on its own thread.
        new Thread(new ExpiryCheckTask(this, true, true, AccessManager.isSubscriptionActive(this))).start();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        if (watcher != null) getApplication().unregisterActivityLifecycleCallbacks(watcher);
        // Null removes every pending post, including the overlay removal and the tab tasks, so
        // none of them runs against a destroyed screen.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * When the user has sent a complaint, asks the backend in the background for its status and
     * the support's answer, and shows that answer if it is new.
     */
    public final void checkSupportReply() {
        SharedPreferences complaints = getSharedPreferences("wa_complaint_prefs", MODE_PRIVATE);
        // Without a stored complaint id, nothing is started.
        if (!complaints.contains("last_complaint_id")) return;
        // Runs on a new thread. The last stored answer defaults to an empty string when none was
        // kept.
        new Thread(new BackgroundTask(this, AccessManager.getOrCreateAnonId(this), complaints,
                complaints.getString("last_complaint_response", ""), 3)).start();
    }

    /** Counts the starts; from the third on, until the user has rated, offers to rate the app. */
    public final void showRatingDialog() {
        SharedPreferences rating = getSharedPreferences("rating_prefs_v_final", MODE_PRIVATE);
        // The count is saved before the checks, so every start counts, even after the user has
        // rated.
        int starts = rating.getInt("launch_count", 0) + 1;
        rating.edit().putInt("launch_count", starts).apply();
        // Example: starts 1 and 2 return here; the third start and each later one show the dialog
        // until user_has_rated is true.
        if (starts < 3 || rating.getBoolean("user_has_rated", false)) return;
        Dialog dialog = new Dialog(this);
        LinearLayout card = createCardLayout();
        addInfoRow(card, R.drawable.ic_st_rate, Strings.localize("Vous aimez MifiStatut ?"));
        View rate = createButton(ThemeColors.getColor(this, R.color.brand_teal), Color.parseColor("#111827"), Strings.localize("Noter l'application"));
        rate.setOnClickListener(new app.main.DialogClickListener(this, dialog));
        card.addView(rate);
        View later = createButton(Color.parseColor("#334155"), ThemeColors.getColor(this, R.color.text_muted), Strings.localize("Plus tard"));
        // A SheetAction with no intent only closes the dialog.
        later.setOnClickListener(new SheetAction(dialog, null));
        card.addView(later);
        dialog.setContentView(card);
        dialog.show();
    }

    public final View headerButton(int icon, String label, int action) {
        ImageButton button = new ImageButton(this);
        button.setImageResource(icon);
        // The localised label serves as the content description, since the button shows only an
        // icon.
        button.setContentDescription(Strings.localize(label));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(new MenuClickHandler(this, action));
        return button;
    }

    public final View createOverlay(boolean firstLaunch) {
        LinearLayout overlay = new LinearLayout(this);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setGravity(Gravity.CENTER);
        overlay.setBackgroundColor(Color.parseColor("#0F172A"));
        // Clickable, so touches stop at the overlay instead of reaching the tabs beneath it.
        overlay.setClickable(true);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.ic_logo);
        overlay.addView(logo, new LinearLayout.LayoutParams(dpToPx(84), dpToPx(84)));
        TextView text = new TextView(this);
        text.setText(firstLaunch ? Strings.localize("Bienvenue ! Vos statuts arrivent…") : "MifiStatut");
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        text.setPadding(dpToPx(24), dpToPx(16), dpToPx(24), 0);
        overlay.addView(text);
        return overlay;
    }

    public final int dpToPx(int dp) {
        // The cast truncates. At density 2.75, 16 dp gives 44 px, and 5 dp gives 13.75, which is
        // cut to 13.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    public final int dp(int dp) {
        return dpToPx(dp);
    }

    // ---- Tabs ----

    /** The fragment of a tab or menu key; null for an unknown key. */
    public static Fragment createFragment(String key) {
        // Switching on a null string throws, so callers check for null first. Each call returns a
        // new fragment.
        switch (key) {
            case "statuts_enregistres":
                return new SavedFilesFragment2();
            case "studio_statut":
                return new StudioFragment();
            case "fichiers_caches":
                return new HiddenFilesFragment();
            case "favoris":
                return new FavoritesFragment();
            case "video_magique_fusion":
                return new VideosFragment2();
            case "audio_fusion":
                return new SavedFilesFragment();
            case "zone_expires":
                return new StatusTabsFragment();
            default:
                return null;
        }
    }

    public static String tabTitle(String key) {
        switch (key) {
            case "statuts_enregistres":
                return "Enregistrés";
            case "studio_statut":
                return "Studio";
            case "fichiers_caches":
                return "Cachés";
            case "favoris":
                return "Favoris";
            case "video_magique_fusion":
                return "Fusions";
            case "audio_fusion":
                return "Vocaux";
            case "zone_expires":
                return "Expirés";
            default:
                // An unknown key is its own title; callers localise the result.
                return key;
        }
    }

    /** Images, Videos, the first chosen tab, and the second one for subscribers. */
    public final void setupViewPager(String key1, String key2) {
        // Stored first, so onResume compares against the keys actually in use.
        shortcutKey1 = key1;
        shortcutKey2 = key2;
        // A fresh id gives the new pages their own fragments.
        viewPager.setId(View.generateViewId());
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Images and Videos are always the first two pages, at positions 0 and 1, which updateFabs
        // relies on.
        adapter.addFragment(new ImagesFragment(), Strings.localize("Images"));
        adapter.addFragment(new VideosFragment(), Strings.localize("Vidéos"));
        // An unknown or null key adds no page, so there can be two, three or four tabs.
        Fragment third = key1 == null ? null : createFragment(key1);
        if (third != null) adapter.addFragment(third, Strings.localize(tabTitle(key1)));
        // The fourth tab depends on the subscription at build time. A later change shows only when
        // the pager is rebuilt, and onResume rebuilds only when a key changes.
        Fragment fourth = key2 == null || !AccessManager.isSubscriptionActive(this) ? null : createFragment(key2);
        if (fourth != null) adapter.addFragment(fourth, Strings.localize(tabTitle(key2)));
        pagerAdapter = adapter;
        // The limit equals the page count, so no page is torn down when the user moves away from
        // it.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        // Rebuilds the tabs from the adapter's titles.
        tabLayout.setupWithViewPager(viewPager);
        styleTabs(this);
    }

    public static void styleTabs(MainActivity activity) {
        TabLayout tabs = activity.tabLayout;
        // Guards against a call made before onCreate has created the tab strip.
        if (tabs == null) return;
        int accent = ThemeColors.getColor(activity, R.color.brand_teal);
        tabs.setBackgroundColor(ThemeColors.getColor(activity, R.color.bg_card));
        // Muted text for unselected tabs, and the accent for the selected tab and its indicator.
        tabs.setTabTextColors(ThemeColors.getColor(activity, R.color.text_muted), accent);
        tabs.setSelectedTabIndicatorColor(accent);
    }

    /** Reloads the lists of the tabs that are on screen. */
    public final void refreshFragments() {
        // There is nothing to reload before the first setupViewPager.
        if (pagerAdapter == null) return;
        // Pages come out as Object and are cast to Fragment.
        for (Object page : pagerAdapter.fragments) {
            Fragment fragment = (Fragment) page;
            // Pages that are not attached are skipped. Only the three list types below reload;
            // every other page is left as it is.
            if (!fragment.isAdded()) continue;
            if (fragment instanceof ImagesFragment) ((ImagesFragment) fragment).loadImages();
            else if (fragment instanceof VideosFragment) ((VideosFragment) fragment).loadStatuses();
            else if (fragment instanceof SavedFilesFragment2) ((SavedFilesFragment2) fragment).reloadFiles();
        }
    }

    /** Screen colour and the name of the WhatsApp whose statuses are shown. */
    public final void loadBackground() {
        rootFrame.setBackgroundColor(ThemeColors.getColor(this, R.color.bg_dark));
        // Uses the mode loaded in onCreate, so the label names the app whose statuses are listed.
        modeLabel.setText(WhatsAppPaths.getModeName());
    }

    // ---- Shortcuts ----

    public final void setupFabs() {
        SharedPreferences prefs = getSharedPreferences("wa_statut_prefs", MODE_PRIVATE);
        // The stored labels double as the keys that handleShortcut and fabIcon switch on, so they
        // are compared untranslated.
        String label1 = prefs.getString("shortcut_1", "Message rapide");
        String label2 = prefs.getString("shortcut_2", "Thème");
        fab1.setOnClickListener(new MainFabClickListener(this, label1, fab1, 0));
        fab2.setOnClickListener(new MainFabClickListener(this, label2, fab2, 1));
        fab1.setImageResource(fabIcon(label1));
        fab2.setImageResource(fabIcon(label2));
        fab1.setContentDescription(label1);
        fab2.setContentDescription(label2);
        int accent = ThemeColors.getColor(this, R.color.brand_teal);
        fab1.setBackgroundTintList(ColorStateList.valueOf(accent));
        fab2.setBackgroundTintList(ColorStateList.valueOf(accent));
        // Visibility follows the tab that is selected now.
        updateFabs(tabLayout.getSelectedTabPosition());
    }

    public static int fabIcon(String label) {
        switch (label) {
            case "Message rapide":
                return R.drawable.ic_send;
            case "Fichiers cachés":
                return R.drawable.ic_st_hidden;
            case "Favoris":
                return android.R.drawable.btn_star_big_on;
            case "Fusion vocal":
                return android.R.drawable.ic_btn_speak_now;
            case "Association magique":
                return android.R.drawable.ic_menu_gallery;
            default:
                // Any other label, including Thème, falls back to the day icon.
                return android.R.drawable.ic_menu_day;
        }
    }

    /** Shortcuts are for subscribers, on the Images and Videos tabs. */
    public final void updateFabs(int tabPosition) {
        SharedPreferences prefs = getSharedPreferences("wa_statut_prefs", MODE_PRIVATE);
        // Example: tab 0 or 1 shows the buttons to subscribers, and tab 2 hides them.
        // getSelectedTabPosition gives -1 when no tab is selected, and that also passes.
        boolean show = AccessManager.isSubscriptionActive(this) && tabPosition <= 1;
        // Each button is hidden on its own when its stored label is Aucun.
        fab1.setVisibility(show && !"Aucun".equals(prefs.getString("shortcut_1", "Message rapide")) ? View.VISIBLE : View.GONE);
        fab2.setVisibility(show && !"Aucun".equals(prefs.getString("shortcut_2", "Thème")) ? View.VISIBLE : View.GONE);
    }

    public final void handleShortcut(FloatingActionButton fab, String label) {
        switch (label) {
            case "Message rapide":
                // Checked again here, so a call made while not subscribed shows the Premium sheet
                // instead.
                if (AccessManager.isSubscriptionActive(this)) showQuickMessageDialog();
                else showPremiumDialog(Strings.localize("La Messagerie Rapide est une fonctionnalité Premium."));
                break;
            case "Thème":
                toggleTheme();
                break;
            case "Fichiers cachés":
                // The vault opens through the PIN screen, and only for subscribers.
                if (AccessManager.isSubscriptionActive(this)) startActivity(new Intent(this, PasswordActivity.class));
                else showPremiumDialog(getString(R.string.premium_locked_hidden));
                break;
            case "Favoris":
                openIsolated("favoris");
                break;
            case "Fusion vocal":
                openIsolated("audio_fusion");
                break;
            case "Association magique":
                // Fusion mode: the picks on the Videos tab go to the "Vidéos choisies" sheet.
                isMagicFusionMode = true;
                // The flag is raised before the page switch is posted, so it is already set when
                // the switch runs.
                mainHandler.post(new app.callbacks.PageSwitchRunnable(this, 1, 0));
                Toast.makeText(this, Strings.localize("✨ Association magique : choisissez 2 ou 3 vidéos."), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    /**
     * IsolatedActivity finishes at once if the key has no fragment; each key passed from this file
     * maps to one.
     */
    public final void openIsolated(String key) {
        Intent intent = new Intent(this, IsolatedActivity.class);
        intent.putExtra("fragment_key", key);
        startActivity(intent);
    }

    public final void toggleTheme() {
        // Reads the night bit of the configuration in force, whether it came from the saved choice
        // or from the system.
        boolean dark = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        // The opposite is saved so that onCreate reapplies it on the next start. Example: dark now
        // saves false and switches to MODE_NIGHT_NO.
        getSharedPreferences("wa_statut_prefs", MODE_PRIVATE).edit().putBoolean("theme_dark", !dark).apply();
        AppCompatDelegate.setDefaultNightMode(dark ? AppCompatDelegate.MODE_NIGHT_NO : AppCompatDelegate.MODE_NIGHT_YES);
    }

    /** WhatsApp <-> Business: the other app's status folder must be picked. */
    public final void toggleWhatsAppVariant() {
        previousWhatsAppMode = WhatsAppPaths.whatsAppMode;
        // Mode 1 becomes 0, and any other value becomes 1.
        WhatsAppPaths.setMode(this, previousWhatsAppMode == 1 ? 0 : 1);
        // The name is read after setMode, so it is the newly chosen app's name.
        Toast.makeText(this, Strings.localize("Choisissez le dossier .Statuses de ") + WhatsAppPaths.getModeName(), Toast.LENGTH_LONG).show();
        // The status folder is then requested, with folderPickerHandler receiving the result.
        AppUtils.requestAccess(this, folderPickerHandler);
    }

    // ---- Gates ----

    /** Runs a subscriber's action while the screen is still there. */
    public final void runWhenReady(Runnable action) {
        // The action runs at once on the calling thread, or not at all once the screen is
        // finishing or destroyed.
        if (!isFinishing() && !isDestroyed()) action.run();
    }

    public final void showPremiumDialog(String reason) {
        SheetDialog sheet = new SheetDialog(this);
        LinearLayout card = createCardLayout();
        TextView title = new TextView(this);
        title.setText("⭐ Premium");
        title.setTextSize(18);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(ThemeColors.getColor(this, R.color.brand_teal));
        card.addView(title);
        TextView text = new TextView(this);
        text.setText(reason);
        text.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        text.setPadding(0, dpToPx(12), 0, dpToPx(16));
        card.addView(text);
        View offer = createButton(ThemeColors.getColor(this, R.color.brand_teal), Color.parseColor("#111827"), Strings.localize("Voir l'offre"));
        // Closes the sheet, then opens the offer screen.
        offer.setOnClickListener(new SheetAction(sheet, new Intent(this, OffreActivity.class)));
        card.addView(offer);
        View later = createButton(Color.parseColor("#334155"), ThemeColors.getColor(this, R.color.text_muted), Strings.localize("Plus tard"));
        later.setOnClickListener(new SheetAction(sheet, null));
        card.addView(later);
        sheet.setContentView(card);
        sheet.show();
    }

    /** Closes a sheet, then opens intent when there is one. */
    public final class SheetAction implements View.OnClickListener {
        public final Dialog sheet;
        public final Intent intent;

        public SheetAction(Dialog sheet, Intent intent) {
            this.sheet = sheet;
            this.intent = intent;
        }

        @Override
        public void onClick(View v) {
            // Dismissed before the intent starts, so the sheet does not remain over this screen.
            sheet.dismiss();
            // A null intent means the action only closes the sheet.
            if (intent != null) startActivity(intent);
        }
    }

    // ---- Sheets ----

    public final LinearLayout createCardLayout() {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        // Shared by every sheet and dialog here: 20 dp padding and 24 dp rounded corners on the
        // card colour.
        card.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ThemeColors.getColor(this, R.color.bg_card));
        bg.setCornerRadius(dpToPx(24));
        card.setBackground(bg);
        return card;
    }

    public final View createButton(int bgColor, int textColor, String text) {
        // A TextView styled as a button, with a rounded coloured background and bold centred text.
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextColor(textColor);
        button.setTypeface(null, Typeface.BOLD);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, dpToPx(14), 0, dpToPx(14));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(bgColor);
        bg.setCornerRadius(dpToPx(14));
        button.setBackground(bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        // The bottom margin spaces out buttons stacked in a card.
        params.bottomMargin = dpToPx(8);
        button.setLayoutParams(params);
        return button;
    }

    public final void addMenuItem(LinearLayout parent, int iconRes, String label, View.OnClickListener listener, int color) {
        LinearLayout row = menuRow(iconRes, label, color);
        // The whole row is the click target.
        row.setOnClickListener(listener);
        parent.addView(row);
    }

    public final void addInfoRow(LinearLayout parent, int iconRes, String text) {
        LinearLayout row = menuRow(iconRes, text, ThemeColors.getColor(this, R.color.text_muted));
        // Dimmed and given no click listener, so it reads as information rather than an action.
        row.setAlpha(0.6f);
        parent.addView(row);
    }

    public final LinearLayout menuRow(int iconRes, String label, int color) {
        LinearLayout row = new LinearLayout(this);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dpToPx(8), dpToPx(12), dpToPx(8), dpToPx(12));
        ImageView icon = new ImageView(this);
        icon.setImageResource(iconRes);
        // The icon is tinted with the row colour, such as the red used for a cancel entry.
        icon.setColorFilter(color);
        row.addView(icon, new LinearLayout.LayoutParams(dpToPx(24), dpToPx(24)));
        TextView text = new TextView(this);
        // A sheet is not walked by Strings.applyLocale: its rows take the language here.
        text.setText(Strings.localize(label));
        text.setTextSize(15);
        text.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        text.setPadding(dpToPx(16), 0, 0, 0);
        row.addView(text);
        return row;
    }

    public final void showQuickMessageDialog() {
        SheetDialog sheet = new SheetDialog(this);
        SharedPreferences prefs = getSharedPreferences("wa_statut_prefs", MODE_PRIVATE);
        LinearLayout card = createCardLayout();
        TextView title = new TextView(this);
        title.setText(Strings.localize("Message sans contact"));
        title.setTextSize(18);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        card.addView(title);
        EditText country = sheetInput(card, Strings.localize("Indicatif (ex. +228)"), InputType.TYPE_CLASS_PHONE);
        // Prefilled with the last stored country code, or +228 when none is stored.
        country.setText(prefs.getString("last_country_code", "+228"));
        EditText phone = sheetInput(card, Strings.localize("Numéro"), InputType.TYPE_CLASS_PHONE);
        EditText message = sheetInput(card, Strings.localize("Message"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        View send = createButton(ThemeColors.getColor(this, R.color.brand_teal), Color.parseColor("#111827"), Strings.localize("Ouvrir dans WhatsApp"));
        // The listener receives the three fields, the preferences and the sheet.
        send.setOnClickListener(new WhatsAppOpenListener(this, country, phone, message, prefs, sheet));
        card.addView(send);
        sheet.setContentView(card);
        sheet.show();
    }

    public final EditText sheetInput(LinearLayout parent, String hint, int inputType) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        input.setHintTextColor(ThemeColors.getColor(this, R.color.text_muted));
        // Added to parent before it is returned, so callers only fill or read its text.
        parent.addView(input, new LinearLayout.LayoutParams(-1, -2));
        return input;
    }

    // ---- Video fusion ----

    /** Export format of the picked videos: both tracks or the sound only. */
    public final void showFormatDialog() {
        isUiBusy = true;
        SheetDialog sheet = new SheetDialog(this);
        LinearLayout card = createCardLayout();
        TextView title = new TextView(this);
        title.setText(Strings.localize("Format de la fusion"));
        title.setTextSize(18);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        card.addView(title);
        RadioGroup group = new RadioGroup(this);
        RadioButton both = new RadioButton(this);
        both.setText(Strings.localize("Vidéo et son"));
        both.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        RadioButton audioOnly = new RadioButton(this);
        audioOnly.setText(Strings.localize("Son seulement"));
        audioOnly.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        group.addView(both);
        group.addView(audioOnly);
        // Video and sound is the preselected choice.
        both.setChecked(true);
        card.addView(group);
        // An array is passed so both objects hold the same mutable cell; a plain boolean would be
        // copied.
        boolean[] handled = new boolean[1];
        View start = createButton(ThemeColors.getColor(this, R.color.brand_teal), Color.parseColor("#111827"), Strings.localize("Lancer la fusion"));
        // The start listener receives both radio buttons, the shared flag and the sheet.
        start.setOnClickListener(new DialogClickListener(this, both, audioOnly, handled, sheet));
        card.addView(start);
        // The dismiss handler, kind 0, gets the same flag, so it sees whatever the start listener
        // recorded before the sheet closed.
        sheet.setOnDismissListener(new DismissHandler(this, handled, 0));
        sheet.setContentView(card);
        sheet.show();
    }

    /** Leaves fusion mode and forgets the picked videos. */
    public final void cancelFusion() {
        // Every fusion flag and path goes back to its idle value, so the next session starts from
        // nothing.
        isMagicFusionMode = false;
        isAwaitingFormat = false;
        isUiBusy = false;
        firstVideoPath = null;
        secondVideoPath = null;
        outputPath = null;
        fusionSessionCount++;
        // Reloads the visible lists so they pick up the new session count.
        refreshFragments();
        Toast.makeText(this, Strings.localize("Fusion annulée."), Toast.LENGTH_SHORT).show();
    }

    public final void showMergeProgressDialog() {
        // At most one progress dialog is shown at a time.
        if (progressDialog != null && progressDialog.isShowing()) return;
        Dialog dialog = new Dialog(this);
        LinearLayout card = createCardLayout();
        progressText = new TextView(this);
        progressText.setText(Strings.localize("Fusion en cours… ") + mergeProgress + "%");
        progressText.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        progressText.setPadding(0, 0, 0, dpToPx(16));
        card.addView(progressText);
        View reduce = createButton(Color.parseColor("#334155"), ThemeColors.getColor(this, R.color.text_muted), Strings.localize("Réduire"));
        // The Réduire button goes through MenuClickHandler with action 3.
        reduce.setOnClickListener(new MenuClickHandler(this, 3));
        card.addView(reduce);
        // Back and outside taps do not close it.
        dialog.setCancelable(false);
        dialog.setContentView(card);
        progressDialog = dialog;
        isMergeProgressShown = false;
        dialog.show();
    }

    /** A file path for the merge: content Uris are copied into the cache first; "" when there is none. */
    public final String resolveRealPath(String path) {
        if (path == null || !path.startsWith("content://")) return path == null ? "" : path;
        Uri uri = Uri.parse(path);
        // The fallback name, used when the display name cannot be read.
        String name = "media_" + System.currentTimeMillis() + ".mp4";
        try (android.database.Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Example: a display name of note.opus gives media_note.opus in the cache folder.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = "media_" + cursor.getString(0);
        } catch (Exception ignored) {
        }
        File copy = new File(getCacheDir(), name);
        // A provider that returns no stream leaves in null, and the read then throws; that lands
        // in the catch like any other copy failure.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            BugReporter.report("merge.analysis", e);
            return "";
        }
    }

    // ---- Voice notes ----

    public final ArrayList<String> getSelectedVoiceNotes() {
        return selectedVoiceNotes;
    }

    public final void clearVoicePaths() {
        selectedVoiceNotes.clear();
    }

    /** Voice notes shared to the app (audio/*): copied into the cache, then preview or cancel. */
    public final void receiveVoiceNotes(Intent intent) {
        ArrayList<Uri> uris = new ArrayList<>();
        // ACTION_SEND carries one Uri. The other case, ACTION_SEND_MULTIPLE as routed by
        // handleIntent, carries a list.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (uri != null) uris.add(uri);
        } else {
            ArrayList<Uri> shared = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (shared != null) uris.addAll(shared);
        }
        for (Uri uri : uris) {
            String path = resolveRealPath(uri.toString());
            // Uris whose copy failed come back empty and are skipped.
            if (!path.isEmpty()) selectedVoiceNotes.add(path);
        }
        // The list is appended to, not cleared, so notes already picked stay in it.
        if (selectedVoiceNotes.isEmpty()) return;
        SheetDialog sheet = new SheetDialog(this);
        LinearLayout card = createCardLayout();
        // The count includes any notes picked earlier that are still in the list.
        addInfoRow(card, android.R.drawable.ic_btn_speak_now, selectedVoiceNotes.size() + Strings.localize(" note(s) vocale(s) sélectionnée(s)"));
        addMenuItem(card, android.R.drawable.ic_btn_speak_now, Strings.localize("Écouter et fusionner"),
                new app.callbacks.MenuActionListener(this, sheet, 18), ThemeColors.getColor(this, R.color.brand_teal));
        addMenuItem(card, android.R.drawable.ic_menu_close_clear_cancel, Strings.localize("Annuler"),
                new app.callbacks.MenuActionListener(this, sheet, -1), Color.parseColor("#EF4444"));
        sheet.setOnCancelListener(dialog -> clearVoicePaths());   // Back discards the pick, as "Annuler" does
        sheet.setContentView(card);
        sheet.show();
    }

    /** The picked voice notes before their merge: export or discard. */
    public final void showVoicePreviewDialog() {
        SheetDialog sheet = new SheetDialog(this);
        LinearLayout card = createCardLayout();
        TextView title = new TextView(this);
        // The count is taken from selectedVoiceNotes when the sheet is built.
        title.setText(selectedVoiceNotes.size() + Strings.localize(" note(s) vocale(s) sélectionnée(s)"));
        title.setTextSize(17);
        title.setTypeface(null, Typeface.BOLD);
        title.setTextColor(ThemeColors.getColor(this, R.color.text_main));
        title.setPadding(0, 0, 0, dpToPx(16));
        card.addView(title);
        Handler handler = new Handler(Looper.getMainLooper());
        MediaPlayer[] players = new MediaPlayer[1];
        // Sequential preview: the notes play one after the other on one player; the bar spans
        // their summed durations.
        ArrayList<String> paths = new ArrayList<>(selectedVoiceNotes);
        // paths is a copy, so later changes to selectedVoiceNotes leave the playlist unchanged;
        // durations matches it by index.
        int[] durations = new int[paths.size()];
        int total = 0;
        for (int i = 0; i < paths.size(); i++) {
            android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
            try {
                retriever.setDataSource(paths.get(i));
                // A missing duration makes parseInt throw, and the catch leaves that entry at 0.
                durations[i] = Integer.parseInt(retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception ignored) {
            } finally {
                try {
                    // The retriever is released even when reading fails.
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
            // Example: notes of 12000 ms and 8000 ms give a bar maximum of 20000.
            total += durations[i];
        }
        android.widget.SeekBar seekBar = new android.widget.SeekBar(this);
        seekBar.setMax(total);
        // Disabled, so the bar shows progress but cannot be dragged.
        seekBar.setEnabled(false);
        card.addView(seekBar);
        TextView time = new TextView(this);
        time.setTextColor(ThemeColors.getColor(this, R.color.text_muted));
        card.addView(time);
        com.google.android.material.button.MaterialButton play = new com.google.android.material.button.MaterialButton(this);
        play.setText(Strings.localize("▶️ Écouter"));
        card.addView(play);
        // There is one player, kept in a one-element array so the playback, tick and button
        // objects share it and see it set to null on cancel.
        players[0] = new MediaPlayer();
        boolean[] playing = new boolean[1];
        int[] index = new int[1];
        // The first-track task gets the index, the playlist, the player, the playing flag and the
        // play button, which it shares with the other two objects.
        app.callbacks.PlaylistPlaybackTask startFirst = new app.callbacks.PlaylistPlaybackTask(index, paths, players, playing, play);
        // Times are formatted as mm:ss with the root locale.
        app.callbacks.ProgressUpdateTask tick = new app.callbacks.ProgressUpdateTask(playing, players, seekBar, index, durations, time,
                new java.text.SimpleDateFormat("mm:ss", java.util.Locale.ROOT), handler);
        // The play button's listener holds startFirst and tick, along with the shared state and
        // the main-thread handler.
        play.setOnClickListener(new app.callbacks.VoicePlayPauseListener(playing, players, play, index, startFirst, handler, tick));
        View export = createButton(ThemeColors.getColor(this, R.color.brand_teal), Color.parseColor("#111827"), Strings.localize("Fusionner et exporter"));
        // Kind 0 is given to the export button and kind 1 to the discard button; both get the
        // handler, the player and the sheet.
        export.setOnClickListener(new VoiceExportClickListener(this, handler, players, sheet, 0));
        card.addView(export);
        View discard = createButton(Color.parseColor("#334155"), ThemeColors.getColor(this, R.color.text_muted), Strings.localize("Annuler"));
        discard.setOnClickListener(new VoiceExportClickListener(this, handler, players, sheet, 1));
        card.addView(discard);
        // Back or a tap outside closes the sheet without its buttons, which release the player.
        sheet.setOnCancelListener(dialog -> {
            // Clearing playing and removing tick stop the progress updates. The player is then
            // released and set to null so the other objects see that it is gone.
            playing[0] = false;
            handler.removeCallbacks(tick);
            if (players[0] != null) {
                players[0].release();
                players[0] = null;
            }
        });
        sheet.setContentView(card);
        sheet.show();
    }
}
