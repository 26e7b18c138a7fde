/*
 * Exercises the main screen end to end: its tabs and shortcut buttons, the menu sheet and what its
 * rows open, language and theme switching, status-folder loading, server-driven popups, the tips
 * queue and the rating prompt. Most tests go through start(), which marks the welcome as done,
 * builds the activity and runs two seconds of looper time so delayed launch work is over before
 * the checks. Static state on MainActivity and UiQueue is cleared before each test and the
 * language reset after, because those fields outlive any one activity. Background loads are
 * awaited with waitFor and settle, which alternate real sleeps with looper idling.
 */
package com.belvifen.mifistatut;

import static com.belvifen.mifistatut.StartSplashTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.main.AccessManager;
import app.main.BugReporter;
import app.main.CrashHandler;
import app.main.DispatchTask;
import app.main.EventListener;
import app.main.FileFilters;
import app.main.Strings;
import app.main.UiQueue;
import app.main.WhatsAppPaths;
import app.media.FavoritesFragment;
import app.media.ImagesFragment;
import app.media.StatusTabsFragment;
import app.media.TabsStatusFolders;
import app.media.VideosFragment;
import app.utils.AppUtils;

import com.belvifen.mifistatut.Utils.OnboardingInitProvider;

/** The main screen and what it starts. */
@RunWith(RobolectricTestRunner.class)
public class StartMainActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Before
    public void clearSharedState() {
        // These static fields survive from one test to the next in the same process; a sheet or
        // tip left by an earlier test would otherwise show in later dialog and queue checks.
        MainActivity.activeSheet = null;
        MainActivity.isReloadRequested = false;
        UiQueue.queue.clear();
        UiQueue.emptyTipsQueued = false;
    }

    @After
    public void backToAutoLanguage() {
        Strings.setLanguage("");
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward and runs every task due in that
        // span, so delayed posts fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The main screen of a returning user (no welcome), its overlay gone. */
    private MainActivity start() {
        // Marks the user as returning, so no welcome is shown and popups are not held back.
        prefs("onboarding_prefs").edit().putBoolean("first_launch_done", true).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle(2000);
        return main;
    }

    private static View latestDialogView() {
        // Throws a NullPointerException when no dialog has been shown yet.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Clicks the menu row (or button) labelled text in the dialog on top. */
    private static void click(String text) {
        View view = findText(latestDialogView(), text);
        assertNotNull(text, view);
        // A label is often a TextView inside a clickable row; when it has no listener of its own,
        // its parent is clicked, one level up only.
        View row = view.hasOnClickListeners() ? view : (View) view.getParent();
        row.performClick();
    }

    private static void openMenu(MainActivity main) {
        for (View view : main.getWindow().getDecorView().getTouchables()) {
            // The menu button has no text, so it is found among the touchable views by its content
            // description; every match is clicked.
            if ("Menu".contentEquals(String.valueOf(view.getContentDescription()))) view.performClick();
        }
    }

    private static ArrayList<String> tabTitles(MainActivity main) {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) titles.add(String.valueOf(main.tabLayout.getTabAt(i).getText()));
        return titles;
    }

    @Test
    public void processHooksAreSetWhenTheMainScreenStarts() {
        Robolectric.setupContentProvider(OnboardingInitProvider.class);
        // Running the provider's onCreate leaves UiQueue.resumed true, and it must read false once
        // the main screen has started.
        assertTrue(UiQueue.resumed);
        MainActivity main = start();
        assertSame(main.getApplication(), BugReporter.appContext);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertSame(main, AppUtils.currentActivity);
        assertFalse(UiQueue.resumed);
    }

    @Test
    public void tabsAreImagesVideosAndTheChosenOnes() {
        prefs("wa_statut_prefs").edit().putString("fragment_shortcut_2", "favoris").commit();
        // fragment_shortcut_2 asks for Favoris as tab 4, but a free user gets only three tabs;
        // once subscribed, the fourth tab appears.
        assertEquals("[Images, Vidéos, Enregistrés]", tabTitles(start()).toString());
        AccessManager.activateSubscription(app, "WS-AAAA-BBBB");
        assertEquals("[Images, Vidéos, Enregistrés, Favoris]", tabTitles(start()).toString());
    }

    @Test
    public void shortcutAndTabChangedInSettingsShowWhenTheMainScreenComesBack() {
        AccessManager.activateSubscription(app, "WS-AAAA-BBBB");
        prefs("onboarding_prefs").edit().putBoolean("first_launch_done", true).commit();
        // The controller is kept so the test can drive pause and resume on the same activity.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The choices change while the screen is live; pause, stop, restart and resume then play a
        // return from Settings, and tab 3 takes favoris while tab 4 stays Studio.
        prefs("wa_statut_prefs").edit().putString("shortcut_1", "Association magique").putString("fragment_shortcut_1", "favoris").commit();
        controller.pause().stop().restart().resume();
        assertEquals("Association magique", controller.get().fab1.getContentDescription());
        assertEquals("[Images, Vidéos, Favoris, Studio]", tabTitles(controller.get()).toString());
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 80 rounds, each a 100 ms real sleep plus 50 ms of looper time, about eight
        // seconds; it never fails on its own, and the assertion that follows does.
        for (int i = 0; i < 80 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(50);
        }
    }

    @Test
    public void imagesTabListsTheStatusFolderAndRefreshesOnBroadcast() throws Exception {
        File statuses = new File(app.getFilesDir(), "WhatsApp/Media/.Statuses");
        TabsStatusFolders.writeJpeg(statuses, "a.jpg", 3600000L);
        // Points the app at this folder instead of the WhatsApp one.
        TabsStatusFolders.useDirectPath(app, statuses);
        MainActivity main = start();
        // Fragment 0 of the pager is the images tab.
        ImagesFragment images = (ImagesFragment) main.pagerAdapter.fragments.get(0);
        waitFor(() -> images.images.size() == 1);
        assertEquals(1, images.images.size());

        TabsStatusFolders.writeJpeg(statuses, "b.jpg", 60000L);
        // The broadcast makes the tab reload, and the count going from 1 to 2 shows b.jpg was
        // picked up without a restart.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("REFRESH_STATUS_LIST"));
        waitFor(() -> images.images.size() == 2);
        assertEquals(2, images.images.size());
    }

    /** Lets background loads and the main looper run for a second. */
    private static void settle() throws InterruptedException {
        // Ten rounds: about one second of real time and half a second of looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle(50);
        }
    }

    /** Settings' language row, then the choice labelled option; gives the Settings screen then shown. */
    private static View chooseLanguage(String option) {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        findText(settings.get().getWindow().getDecorView(), "🌐   Langue / Language").performClick();
        // click works on the latest dialog, here the language sheet the row just opened.
        click(option);
        // idle(0) runs only the tasks already due.
        idle(0);
        return settings.get().getWindow().getDecorView();
    }

    @Test
    public void englishChosenInSettingsShowsTheMainScreenInEnglishAndFrenchComesBack() {
        // A cold start with English chosen: the splash is English before the main screen sets its hooks.
        prefs("wa_statut_prefs").edit().putString("app_language", "en").commit();
        prefs("splash_prefs").edit().putBoolean("onboarding_complete", true).commit();
        assertNotNull(findText(Robolectric.setupActivity(SplashActivity.class).getWindow().getDecorView(), "Never miss a status again"));
        // The static language is put back to Auto, so the English seen next comes from the choice
        // made in Settings.
        Strings.setLanguage("");
        start();
        View settings = chooseLanguage("🇬🇧  English");
        for (String row : new String[]{"⚡   Shortcut 1: Quick message", "🗂   Tab 4: Studio", "✍️   Quote Generator"})
            assertNotNull(row, findText(settings, row));
        for (String[] pair : new String[][]{{"6 Mois", "6 Months"}, {"1 An", "1 Year"}, {"  ou  ", "  or  "}, {"Site web", "Website"}})
            assertEquals(pair[1], Strings.translate(pair[0]));
        MainActivity main = start();
        // A main screen built after the choice has English tab titles.
        assertEquals("[Images, Videos, Saved]", tabTitles(main).toString());
        openMenu(main);
        for (String row : new String[]{"Main Menu", "Download all", "Settings", "Rate the app", "Privacy policy", "Quit"})
            assertNotNull(row, findText(latestDialogView(), row));
        // What the user types stays as typed in the quote preview.
        QuoteGeneratorActivity quote = Robolectric.setupActivity(QuoteGeneratorActivity.class);
        quote.quoteInput.setText("Annuler");
        Strings.applyLocale(quote.getWindow().getDecorView());
        // Translating the whole view tree must not touch what the user typed, even when it equals
        // a translatable word such as "Annuler".
        assertEquals("Annuler", quote.quoteText.getText().toString());

        assertNotNull(findText(chooseLanguage("🇫🇷  Français"), "⚡   Raccourci 1 : Message rapide"));
        // The screen built in English takes French back on its next resume.
        Strings.applyLocale(main.getWindow().getDecorView());
        assertNotNull(findText(main.getWindow().getDecorView(), "Vidéos"));
        main = start();
        // A fresh start after French was chosen again gives French tab titles and menu rows.
        assertEquals("[Images, Vidéos, Enregistrés]", tabTitles(main).toString());
        openMenu(main);
        assertNotNull(findText(latestDialogView(), "Menu Principal"));
        assertNotNull(findText(latestDialogView(), "Politique de confidentialité"));
    }

    @Test
    public void menuRowsOpenTheirScreensAndGatePremium() {
        MainActivity main = start();
        openMenu(main);
        click("Politique de confidentialité");
        // The privacy row starts its own screen.
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        openMenu(main);
        click("Message sans contact");
        // For a non-subscriber the quick-message row shows a premium notice instead of opening.
        assertNotNull(findText(latestDialogView(), "La Messagerie Rapide est une fonctionnalité Premium."));
        openMenu(main);
        click("Tout télécharger");
        assertEquals(OffreActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A non-subscriber asking to download everything is sent to the offer screen with a toast.
        assertEquals("⭐ Tout télécharger est une option Premium", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void siteButtonOpensTheWebSite() {
        MainActivity main = start();
        for (View view : main.getWindow().getDecorView().getTouchables()) {
            // The site button is found by its content description, like the menu button.
            if ("Site web".contentEquals(String.valueOf(view.getContentDescription()))) view.performClick();
        }
        Intent site = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://app-site.example/", site.getDataString());
    }

    @Test
    public void magicPairingShortcutStartsTheFusionOnTheVideosTab() throws Exception {
        AccessManager.activateSubscription(app, "WS-AAAA-BBBB");
        prefs("wa_statut_prefs").edit().putString("shortcut_1", "Association magique").commit();
        File statuses = new File(app.getFilesDir(), "statuses");
        TabsStatusFolders.write(statuses, "a.mp4", 20000, 7200000L);
        TabsStatusFolders.write(statuses, "b.mp4", 20000, 3600000L);
        // Two videos and an active subscription are needed so the shortcut can run and two items
        // can be picked.
        TabsStatusFolders.useDirectPath(app, statuses);
        MainActivity main = start();
        main.fab1.performClick();
        idle(100);
        assertTrue(MainActivity.isMagicFusionMode);
        // The shortcut switches the pager to tab 1, the videos tab.
        assertEquals(1, main.tabLayout.getSelectedTabPosition());
        assertEquals("✨ Association magique : choisissez 2 ou 3 vidéos.", ShadowToast.getTextOfLatestToast());

        // Two picked videos bring the "Vidéos choisies" sheet.
        VideosFragment videos = (VideosFragment) main.pagerAdapter.fragments.get(1);
        waitFor(() -> videos.statuses.size() == 2);
        RecyclerView list = videos.getView().findViewById(R.id.recyclerViewVideo);
        // A RecyclerView creates no child views until it is measured and laid out, so it gets a
        // fixed 1080×1920 size here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.ivThumbnail).performClick();
        // Picking two videos is enough for the sheet of chosen videos to show.
        list.getChildAt(1).findViewById(R.id.ivThumbnail).performClick();
        assertNotNull(findText(latestDialogView(), "Vidéos choisies ✅"));
        // Ends the fusion started above before the test returns.
        main.cancelFusion();
    }

    @Test
    public void themeButtonSwitchesDayAndNightAndIsKept() {
        MainActivity main = start();
        // Reads the night bit of the current configuration, so the test works whichever theme the
        // run starts in.
        boolean dark = (main.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK)
                == android.content.res.Configuration.UI_MODE_NIGHT_YES;
        // The menu handler at index 1 is the theme toggle, as the checks below show.
        new app.callbacks.MenuClickHandler(main, 1).onClick(null);
        // The default given is the current value, so only a stored flip passes.
        assertEquals(!dark, prefs("wa_statut_prefs").getBoolean("theme_dark", dark));
        assertEquals(dark ? androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO : androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES,
                androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
        // The default night mode is global, so it is put back for later tests.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void menuSectionsOpenOnTheirOwnScreen() {
        Intent intent = new Intent(app, IsolatedActivity.class).putExtra("fragment_key", "favoris");
        IsolatedActivity favorites = Robolectric.buildActivity(IsolatedActivity.class, intent).setup().get();
        assertTrue(favorites.getSupportFragmentManager().findFragmentById(R.id.isolated_container) instanceof FavoritesFragment);
        intent.putExtra("fragment_key", "zone_expires");
        IsolatedActivity expired = Robolectric.buildActivity(IsolatedActivity.class, intent).setup().get();
        assertTrue(expired.getSupportFragmentManager().findFragmentById(R.id.isolated_container) instanceof StatusTabsFragment);
        intent.putExtra("fragment_key", "inconnu");
        // The same intent is reused; putExtra replaces the key, and an unknown key makes the
        // screen finish instead of showing an empty container.
        assertTrue(Robolectric.buildActivity(IsolatedActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void quickMessageShortcutOpensWhatsAppChat() {
        AccessManager.activateSubscription(app, "WS-AAAA-BBBB");
        MainActivity main = start();
        assertEquals(View.VISIBLE, main.fab1.getVisibility());
        main.fab1.performClick();
        View sheet = latestDialogView();
        ArrayList<View> inputs = new ArrayList<>();
        // EditTexts come in focus order: country code, number, then message.
        for (View v : sheet.getFocusables(View.FOCUS_FORWARD)) if (v instanceof EditText) inputs.add(v);
        ((EditText) inputs.get(0)).setText("+228");
        ((EditText) inputs.get(1)).setText("90 12 34 56");
        ((EditText) inputs.get(2)).setText("Salut toi");
        click("Ouvrir dans WhatsApp");
        Intent chat = shadowOf(main).getNextStartedActivity();
        // The plus and the spaces are dropped, so "+228" and "90 12 34 56" become the single
        // number 22890123456, and the space in the message is encoded as %20.
        assertEquals("https://api.whatsapp.com/send?phone=22890123456&text=Salut%20toi", chat.getDataString());
        // The country code is remembered for the next message.
        assertEquals("+228", prefs("wa_statut_prefs").getString("last_country_code", null));
    }

    @Test
    public void switchToBusinessTakesOnlyItsStatusesFolder() {
        MainActivity main = start();
        openMenu(main);
        click("Aller vers WhatsApp Business");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AWhatsApp%20Business%2FMedia")));
        // The Media folder of WhatsApp Business is refused because it is not its .Statuses folder,
        // and the mode stays 0.
        assertNotNull(findText(latestDialogView(), "Mauvais dossier"));
        assertEquals(0, WhatsAppPaths.whatsAppMode);

        openMenu(main);
        click("Aller vers WhatsApp Business");
        picker = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri statuses = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp%20Business%2FMedia%2F.Statuses");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(statuses));
        // The .Statuses folder is accepted: mode 1 is selected, its URI is kept as granted and the
        // screen's label shows the new mode.
        assertEquals(1, WhatsAppPaths.whatsAppMode);
        assertEquals(statuses.toString(), WhatsAppPaths.getGrantedUri(app, 1));
        assertEquals(WhatsAppPaths.getModeName(), main.modeLabel.getText().toString());
    }

    @Test
    public void serverMessagePopsUpOncePerDayUntilHidden() {
        // A single active message, shown to the user on start.
        prefs("wa_push_prefs").edit().putString("push_data", "{\"messages\":["
                + "{\"id\":\"n1\",\"type\":1,\"active\":true,\"title\":\"Nouveauté\",\"content\":\"Le Studio arrive\",\"frequency\":3}]}").commit();
        start();
        assertNotNull(findText(latestDialogView(), "Le Studio arrive"));
        // Each display is counted per message id.
        assertEquals(1, prefs("wa_push_prefs").getInt("push_count_n1", 0));
        click("Ne plus afficher");
        assertTrue(prefs("wa_push_prefs").getBoolean("push_hide_n1", false));
        Dialog shown = ShadowDialog.getLatestDialog();
        start();
        // After "Ne plus afficher" a new start shows no dialog, so the latest dialog is still the
        // earlier one.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstVisitShowsTheWelcomeAndHoldsPopupsBack() {
        prefs("wa_push_prefs").edit().putString("push_data", "{\"messages\":["
                + "{\"id\":\"n2\",\"type\":1,\"active\":true,\"title\":\"Info\",\"content\":\"Bonjour\"}]}").commit();
        // No first_launch_done flag is set, so this start is a first visit.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(findText(main.rootFrame, "Bienvenue ! Vos statuts arrivent…"));
        assertTrue(prefs("onboarding_prefs").getBoolean("first_launch_done", false));
        idle(4000);
        assertNull(findText(main.rootFrame, "Bienvenue ! Vos statuts arrivent…"));
        // Four seconds later the welcome is gone and the server message was never shown: no dialog
        // exists at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void globalCleanupEmptiesTheCheckedFolders() throws Exception {
        MainActivity main = start();
        File share = new File(main.getCacheDir(), "share");
        share.mkdirs();
        File copy = new File(share, "a.jpg");
        try (OutputStream out = new FileOutputStream(copy)) {
            // A 2048-byte file in the cache's share folder, one of the folders the cleanup
            // empties.
            out.write(new byte[2048]);
        }
        openMenu(main);
        click("Nettoyage & Suppression intelligente");
        View confirm = findText(latestDialogView(), "Confirmer l'action");
        // Confirm stays disabled until the irreversibility box is ticked.
        assertFalse(confirm.isEnabled());
        ((CheckBox) findText(latestDialogView(), "L'action est irréversible")).setChecked(true);
        confirm.performClick();
        // Half a second of looper time lets the next sheet appear.
        idle(500);
        click("\ud83d\uddd1\ufe0f  Nettoyer maintenant");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(copy.exists());
        // The toast prefix is fixed; the amount freed follows it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("✓ Nettoyage terminé : "));
    }

    private static JSONObject call(String method, String url, JSONObject body) throws Exception {
        // Sends body as JSON and parses the JSON reply; HttpURLConnection throws an IOException
        // from getInputStream on an error status, which fails the test.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void supportAnswerPopsUpOnce() throws Exception {
        // The app's anonymous id is used as the complaint's code, so the complaint belongs to this
        // install.
        String code = AccessManager.getOrCreateAnonId(app);
        long id = call("POST", "https://status-service.example/api/complaints",
                new JSONObject().put("code", code).put("message", "Mes statuts ne chargent pas")).getLong("id");
        call("PUT", "https://status-app.example/api/complaints/" + id + "/response",
                new JSONObject().put("status", "RESOLVED").put("response", "Choisissez le dossier .Statuses."));
        // Storing the id as the last complaint makes the app check its status on start.
        prefs("wa_complaint_prefs").edit().putLong("last_complaint_id", id).commit();
        start();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The answer's status is copied into the app's complaint preferences.
        assertEquals("RESOLVED", prefs("wa_complaint_prefs").getString("last_complaint_status", null));
        assertNotNull(findText(latestDialogView(), "Choisissez le dossier .Statuses."));
    }

    @Test
    public void lastGlanceOffersToLetExpiredStatusesGo() throws Exception {
        AccessManager.activateSubscription(app, "WS-AAAA-BBBB");
        prefs("wa_statut_prefs").edit().putBoolean("statut_expire_on", true).putInt("statut_expire_days", 3)
                .putBoolean("last_glance", true).commit();                 // "Dernier coup d'œil" on in the settings
        File kept = new File(EventListener.getBackupDir(app), "old.jpg");
        kept.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(kept)) {
            out.write(new byte[4096]);
        }
        // Five days old, 5 × 86400000 ms, which is past the 3-day limit set above.
        kept.setLastModified(System.currentTimeMillis() - 5 * 86400000L);
        File statuses = new File(app.getFilesDir(), "WhatsApp/Media/.Statuses");   // the tabs list it too
        TabsStatusFolders.writeJpeg(statuses, "new.jpg", 3600000L);
        TabsStatusFolders.useDirectPath(app, statuses);
        MainActivity main = start();
        waitFor(() -> MainActivity.activeSheet != null);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted on its own channel alongside the sheet.
        assertNotNull(shadowOf(nm).getNotification(2026));
        assertNotNull(nm.getNotificationChannel("MIFI_CHANNEL"));
        settle();
        // Nothing is deleted before the user chooses.
        assertTrue(kept.exists());                                   // kept until the user chooses
        click("Laisser s'effacer");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertFalse(kept.exists());
        // "Laisser s'effacer" deletes the expired kept file.
        assertEquals("Statuts expirés effacés.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKeptExpiredStatusIsCheckedOnceNotRescannedWithoutEnd() throws Exception {
        AccessManager.activateSubscription(app, "WS-AAAA-BBBB");
        prefs("wa_statut_prefs").edit().putBoolean("statut_expire_on", true).putInt("statut_expire_days", 3).commit();
        File statuses = new File(app.getFilesDir(), "WhatsApp/Media/.Statuses");
        TabsStatusFolders.writeJpeg(statuses, "new.jpg", 3600000L);
        File old = TabsStatusFolders.writeJpeg(statuses, "old.jpg", 30 * 3600000L);
        FileFilters.keepFile(app, old);
        old.delete();                                                // gone from WhatsApp, still kept
        TabsStatusFolders.useDirectPath(app, statuses);
        MainActivity main = start();
        ImagesFragment images = (ImagesFragment) main.pagerAdapter.fragments.get(0);
        // The tab lists both the new status and the kept one, even though the latter is gone from
        // the folder.
        waitFor(() -> images.images.size() == 2);
        settle();
        int loads = images.loadGeneration;
        settle();
        assertEquals(2, images.images.size());
        // loadGeneration is unchanged over a further second, so listing the kept file did not
        // start another load.
        assertEquals(loads, images.loadGeneration);
    }

    @Test
    public void queuedTipsShowWhenTheMainScreenComesBack() {
        Robolectric.setupContentProvider(OnboardingInitProvider.class);
        DispatchTask tips = new DispatchTask(2);
        UiQueue.queue.add(tips);
        start();
        assertNotNull(findText(latestDialogView(), "Dossier vide"));
        ((CheckBox) findText(latestDialogView(), "Ne plus afficher ce message")).setChecked(true);
        // Ticking the box stores the choice and takes the tip off the queue.
        assertTrue(prefs("onboarding_prefs").getBoolean("hide_empty_tips", false));
        assertFalse(UiQueue.queue.contains(tips));
    }

    private static int tipsShown() {
        int count = 0;
        // Counts every dialog shown so far, not only the latest, so a second showing of the tip
        // would be caught.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (findText(dialog.getWindow().getDecorView(), "Dossier vide") != null) count++;
        return count;
    }

    @Test
    public void emptyStatusListsQueueTheTipsOnceUnlessHidden() throws Exception {
        Robolectric.setupContentProvider(OnboardingInitProvider.class);
        File statuses = new File(app.getFilesDir(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        TabsStatusFolders.useDirectPath(app, statuses);
        prefs("onboarding_prefs").edit().putBoolean("first_launch_done", true).putBoolean("hide_empty_tips", true).commit();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ImagesFragment images = (ImagesFragment) controller.get().pagerAdapter.fragments.get(0);
        // The empty-state message shows once the empty folder has been listed.
        waitFor(() -> images.emptyState.messageView.getVisibility() == View.VISIBLE);
        controller.pause().resume();                      // back from WhatsApp
        idle(100);
        // With the tips hidden, resuming shows none.
        assertEquals(0, tipsShown());

        prefs("onboarding_prefs").edit().putBoolean("hide_empty_tips", false).commit();
        controller.get().refreshFragments();
        // Once the tips are allowed again, a refresh of the empty lists queues them.
        waitFor(() -> !UiQueue.queue.isEmpty());
        controller.pause().resume();
        idle(100);
        controller.get().refreshFragments();
        waitFor(() -> images.emptyState.messageView.getVisibility() == View.VISIBLE);
        controller.pause().resume();
        idle(100);
        // The second refresh and resume add no second tip: it was shown exactly once.
        assertEquals(1, tipsShown());
    }

    @Test
    public void ratingDialogFromTheThirdStartUntilRated() {
        start();
        start();
        // Neither of the first two starts shows the rating prompt.
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity main = start();
        assertNotNull(findText(latestDialogView(), "Vous aimez MifiStatut ?"));
        click("Noter l'application");
        // Rating is stored and the store page is opened.
        assertTrue(prefs("rating_prefs_v_final").getBoolean("user_has_rated", false));
        assertEquals("market://details?id=com.belvifen.mifistatut", shadowOf(main).getNextStartedActivity().getDataString());
        Dialog rated = ShadowDialog.getLatestDialog();
        start();
        // Once rated, a further start shows no new prompt, so the latest dialog is still the
        // earlier one.
        assertSame(rated, ShadowDialog.getLatestDialog());
    }
}
