/*
 * Drives the settings screen the way a user would. Each test starts a fresh activity, clicks a row
 * found by its visible French text, and then clicks inside the sheet that row opens. It then
 * checks the preference files, toasts, started intents or subscription state that result. The
 * helpers walk the view tree of the window or of the latest dialog. click always idles the main
 * looper afterwards, so posted work and newly shown sheets are in place before the next lookup.
 * Work done off the main thread is awaited with waitFor, and the process-wide language and night
 * mode are reset after each test.
 */
package com.belvifen.mifistatut;

import static com.belvifen.mifistatut.PaymentStubs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowToast;

import app.main.AccessManager;
import app.main.FileFilters;
import app.main.Strings;

/** The settings rows and sheets, with the backend and licence stand-ins of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The application context: the preference files read through it are the same ones the screens
     * write.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Language and night mode are static settings that outlive the activity; left as they are,
        // a later test would read English labels or run under a forced theme.
        Strings.setLanguage("");
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Views under root (a screen or a sheet) whose text contains part. */
    private static List<View> all(View root, String part, List<View> found) {
        // Search is depth-first with each parent before its children, so found.get(0) in find is
        // the first match in that order.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(part)) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) all(((ViewGroup) root).getChildAt(i), part, found);
        return found;
    }

    /** The view whose text is part, else the first whose text contains it. */
    private static View find(View root, String part) {
        List<View> found = all(root, part, new ArrayList<>());
        // A missing label fails here with the searched text in the message, not later with a
        // NullPointerException.
        assertFalse("no view with " + part, found.isEmpty());
        // An exact match wins over an earlier partial one: if a sheet held both "Créer une
        // catégorie" and "Créer", searching "Créer" would return the button labelled exactly
        // "Créer".
        for (View view : found) if (((TextView) view).getText().toString().equals(part)) return view;
        return found.get(0);
    }

    private static void click(View root, String part) {
        find(root, part).performClick();
        // Idling runs what the click posted, such as showing the next sheet, before the caller
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View screen(SettingsActivity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View sheet() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Guards against searching a sheet that has already been dismissed, since getLatestDialog
        // still returns it.
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static SettingsActivity start() {
        // setupActivity runs create, start, resume and visible, so the rows exist and can be
        // clicked at once.
        return Robolectric.setupActivity(SettingsActivity.class);
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // Same depth-first order as all; gives the first view of the type, or null when the tree
        // has none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T view = first(((ViewGroup) root).getChildAt(i), type);
                if (view != null) return view;
            }
        return null;
    }

    @Test
    public void folderSearchKeepsTheReadableStatusesFolderElseOpensThePicker() throws Exception {
        // Selects mode 0, the mode whose folder is saved under direct_path_mode_0 and read back
        // below.
        app.main.WhatsAppPaths.setMode(ctx, 0);
        // The search folders are fixed once per process: empty what earlier tests left in them.
        for (String[] paths : new String[][]{app.main.WhatsAppPaths.whatsAppSearchPaths,
                app.main.WhatsAppPaths.businessSearchPaths})
            for (String path : paths) {
                File[] left = new File(path).listFiles();
                // listFiles is null for a folder that does not exist, which is skipped; only files
                // directly inside each folder are deleted.
                if (left != null) for (File old : left) old.delete();
            }
        // The second search folder is the one filled here, and the assertion below expects the
        // search to store exactly this path.
        File statuses = new File(app.main.WhatsAppPaths.whatsAppSearchPaths[1]);
        statuses.mkdirs();
        File image = new File(statuses, "a.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[64]);
        }
        SettingsActivity activity = start();
        click(screen(activity), "Configurer le dossier");
        click(sheet(), "Rechercher");
        // The search answers off the main thread, so the test polls until a folder is stored.
        waitFor(() -> prefs("status_saver_prefs").getString("direct_path_mode_0", null) != null);
        assertEquals(statuses.getPath(), prefs("status_saver_prefs").getString("direct_path_mode_0", null));
        // The toast reports how many files were found, here the single a.jpg.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("1 fichier"));

        // No status left anywhere: the folder picker opens, its answer comes back as request 502.
        image.delete();
        ShadowStorageManager storage = Shadow.extract(ctx.getSystemService(StorageManager.class));
        // A primary, emulated, mounted volume is registered on the storage service before the
        // second search, which must end in the folder picker.
        storage.addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Interne",
                android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        SettingsActivity again = start();
        click(screen(again), "Configurer le dossier");
        click(sheet(), "Rechercher");
        waitFor(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        // The picker is started for a result, and its request code must be 502 for the answer to
        // be routed back to this screen.
        assertEquals(502, shadowOf(again).getNextStartedActivityForResult().requestCode);
        // Nothing was found this time, so no folder is saved for mode 0.
        assertNull(prefs("status_saver_prefs").getString("direct_path_mode_0", null));
    }

    @Test
    public void playerStyleLanguageAndThemeAreApplied() {
        SettingsActivity activity = start();
        click(screen(activity), "Lecteur vocal");
        click(sheet(), "Lecteur simple");
        assertEquals("simple", prefs("player_prefs").getString("style", null));
        // The stored choice is read back through FileFilters, so the two agree on the key and the
        // value.
        assertFalse(FileFilters.isStyledPlayerEnabled(activity));

        click(screen(activity), "Langue / Language");
        click(sheet(), "English");
        assertEquals("en", Strings.getLanguage());
        // Back to Auto (a French phone here), so that the texts below are French.
        click(screen(activity), "Langue / Language");
        click(sheet(), "Auto");
        // Auto is kept as the empty string, the same value tearDown restores.
        assertEquals("", Strings.getLanguage());

        // The theme switch shows the loading dialog; the theme itself is applied 500 ms later
        // (not run here: AppCompat would also rebuild the other tests' screens).
        click(screen(activity), "Thème sombre");
        // find asserts that the loading sheet is showing; nothing further is clicked.
        find(sheet(), "Application du thème");
    }

    @Test
    public void shortcutAndTabChoicesAreStored() {
        SettingsActivity activity = start();
        click(screen(activity), "Raccourci 1");
        click(sheet(), "Fusion vocal");
        // Shortcuts are stored by their label, tabs by a key: "Onglet 4" writes
        // fragment_shortcut_2, and in the next test "Onglet 3" writes fragment_shortcut_1, so tab
        // n goes under key n − 2.
        assertEquals("Fusion vocal", prefs("wa_statut_prefs").getString("shortcut_1", null));
        click(screen(activity), "Onglet 4");
        click(sheet(), "Favoris");
        assertEquals("favoris", prefs("wa_statut_prefs").getString("fragment_shortcut_2", null));
    }

    @Test
    public void subscriberAreasAreOfferedAsTabsToSubscribersOnly() {
        click(screen(start()), "Onglet 3");
        // Without a subscription the tab sheet still lists Favoris, but none of the four areas
        // below.
        find(sheet(), "Favoris");
        for (String area : new String[]{"Fichiers cachés", "Studio", "Vidéo magique", "Fusion vocale"})
            assertTrue(area, all(sheet(), area, new ArrayList<>()).isEmpty());

        AccessManager.activateSubscription(ctx, "WS-TEST-0004");
        // A new activity, so the tab sheet is built after the subscription became active.
        click(screen(start()), "Onglet 3");
        click(sheet(), "Fichiers cachés");
        assertEquals("fichiers_caches", prefs("wa_statut_prefs").getString("fragment_shortcut_1", null));
    }

    @Test
    public void renewSheetOpensThePaymentScreenInRenewModeOnThePickedPack() {
        SettingsActivity activity = start();
        click(screen(activity), "Renouveler");
        ((View) find(sheet(), "3 Mois").getParent()).performClick();
        click(sheet(), "Continuer vers le paiement");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("renew", next.getStringExtra("mode"));
        // The picked pack reaches the payment screen: "3 Mois" gives selectedDuration 1, while an
        // unknown pack "X" falls back to 0; putExtra changes next in place before the second
        // build.
        assertEquals(1, Robolectric.buildActivity(PaymentActivity.class, next).setup().get().selectedDuration);
        assertEquals(0, Robolectric.buildActivity(PaymentActivity.class, next.putExtra("pack", "X")).setup().get().selectedDuration);
    }

    @Test
    public void favoriteSlotsTakeAFreeCategoryOnly() {
        // Slot 2 already holds famille before the screen opens, so that category counts as taken.
        prefs("wa_statut_prefs").edit().putString("favori_2", "famille").commit();
        SettingsActivity activity = start();
        click(screen(activity), "Activer les favoris");
        // Turning the favourites on is stored at once, before any slot is filled.
        assertTrue(prefs("wa_statut_prefs").getBoolean("favori_enabled", false));
        click(screen(activity), "Catégorie 1");
        // "Famille" is slot 2's: it is dimmed and a click on it changes nothing.
        View taken = find(sheet(), "Famille (Déjà choisi)");
        assertEquals(0.4f, taken.getAlpha(), 0.01f);
        taken.performClick();
        // The click on the dimmed row left slot 1 empty.
        assertEquals("", prefs("wa_statut_prefs").getString("favori_1", ""));
        click(sheet(), "Humour");
        assertEquals("humour", prefs("wa_statut_prefs").getString("favori_1", null));

        // A new category needs a name of its own.
        SettingsActivity again = start();
        click(screen(again), "Catégorie 3");
        click(sheet(), "Créer une catégorie");
        View create = sheet();
        EditText name = first(create, EditText.class);
        name.setText("humour");
        click(create, "Créer");
        // "humour" is refused even though the list shows it as "Humour": the check catches the
        // existing category despite the different case.
        assertEquals("Ce nom de catégorie existe déjà", ShadowToast.getTextOfLatestToast());
        name.setText("Sport");
        click(create, "⚽");
        click(create, "Créer");
        // A custom category is stored as its emoji and name joined by a bar, and the same string
        // is put in the slot that created it.
        assertEquals("⚽|Sport", prefs("wa_statut_prefs").getString("custom_categories", null));
        assertEquals("⚽|Sport", prefs("wa_statut_prefs").getString("favori_3", null));
    }

    @Test
    public void hideButtonSwitchIsStored() {
        SettingsActivity activity = start();
        click(screen(activity), "Bouton masquer");
        // Each getBoolean default is the opposite of the expected value, so a missing key fails:
        // the first click stores true, the second false.
        assertTrue(prefs("wa_statut_prefs").getBoolean("show_hide_btn", false));
        click(screen(activity), "Bouton masquer");
        assertFalse(prefs("wa_statut_prefs").getBoolean("show_hide_btn", true));
    }

    @Test
    public void toolAndHelpRowsOpenTheirScreens() {
        SettingsActivity activity = start();
        // Each row label is paired with the screen it must start.
        Object[][] rows = {{"Créateur de story", StoryCreatorActivity.class}, {"Fusion & Traitement Vidéo", VideoMergeActivity.class},
                {"Générateur de Citations", QuoteGeneratorActivity.class}, {"WhatsApp Direct", WaDirectActivity.class},
                {"Tous téléchargés", TousTelechargesActivity.class}, {"Messages", MessageActivity.class}, {"À propos", AboutUs.class}};
        for (Object[] row : rows) {
            click(screen(activity), (String) row[0]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent of its own row.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void expiryOptionsAreForSubscribersAndDisablingKeptStatusesAsksFirst() throws Exception {
        // For a non-subscriber the expiry row is not on the screen at all.
        assertTrue(all(screen(start()), "Garder les statuts expirés", new ArrayList<>()).isEmpty());

        AccessManager.activateSubscription(ctx, "WS-TEST-0001");
        SettingsActivity activity = start();
        click(screen(activity), "Garder les statuts expirés");
        SharedPreferences wa = prefs("wa_statut_prefs");
        // Turning on kept statuses also turns on last_glance.
        assertTrue(wa.getBoolean("statut_expire_on", false) && wa.getBoolean("last_glance", false));
        ((View) find(screen(activity), "3 jour(s)").getParent()).performClick();
        // The day count is stored asynchronously, so the test polls until 3 is written.
        waitFor(() -> wa.getInt("statut_expire_days", 0) == 3);

        // A kept status: turning the option off asks first, and cancelling keeps it on.
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        File image = new File(statuses, "k.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[64]);
        }
        // With a kept file present, turning the option off has a consequence, and the screen must
        // ask first.
        FileFilters.keepFile(ctx, image);
        // The row found by its text is itself the switch, so it is clicked directly; that click
        // does not idle the looper, hence the wait below.
        CompoundButton expiry = (CompoundButton) find(screen(activity), "Garder les statuts expirés");
        expiry.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !all(sheet(), "Désactiver l'expiration", new ArrayList<>()).isEmpty());
        click(sheet(), "Annuler");
        assertTrue(expiry.isChecked());
        assertTrue(wa.getBoolean("statut_expire_on", false));
    }

    @Test
    public void aCodeIsCheckedByTheLicenceServerWhichRefusesIt() throws Exception {
        SettingsActivity activity = start();
        click(screen(activity), "Activer un code");
        EditText code = first(sheet(), EditText.class);
        click(sheet(), "Valider le code");
        assertEquals("Entrez votre code", ShadowToast.getTextOfLatestToast());

        code.setText("ws-abcd-12");
        // The input turns what is typed into capitals: "ws-abcd-12" shows as "WS-ABCD-12".
        assertEquals("WS-ABCD-12", code.getText().toString());
        click(sheet(), "Valider le code");
        // The earlier "Entrez votre code" toast is still the latest, so the loop waits for one
        // starting with ❌ to replace it; String.valueOf keeps a null toast from throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("❌"));
        assertEquals("❌ Code invalide ou expiré", ShadowToast.getTextOfLatestToast());
        // The refused code leaves the subscription inactive.
        assertFalse(AccessManager.isSubscriptionActive(activity));
    }

    @Test
    public void theCodeIsShownSharedAndCheckedOnlyWhenThereIsOne() throws Exception {
        SettingsActivity free = start();
        click(screen(free), "Mon compte Premium");
        // For a non-subscriber the account row leads to the payment screen.
        assertEquals(PaymentActivity.class.getName(), shadowOf(free).getNextStartedActivity().getComponent().getClassName());
        click(screen(free), "Voir mon code");
        find(sheet(), "Aucun code trouvé");
        click(screen(free), "Partager mon 2ème accès");
        // With no code there is nothing to share, so no intent is started.
        assertNull(shadowOf(free).getNextStartedActivity());

        AccessManager.activateSubscription(ctx, "WS-TEST-0002");
        SettingsActivity premium = start();
        click(screen(premium), "Voir mon code");
        find(sheet(), "WS-TEST-0002");
        click(screen(premium), "Partager mon 2ème accès");
        Intent chooser = shadowOf(premium).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the active code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("WS-TEST-0002"));

        // The status check asks the licence server, which refuses every code: premium is revoked.
        click(screen(premium), "Vérifier mon abonnement");
        waitFor(() -> !AccessManager.isSubscriptionActive(ctx));
    }

    @Test
    public void deactivationNeedsTheBoxTicked() {
        AccessManager.activateSubscription(ctx, "WS-TEST-0003");
        // A pack is stored first, so the test can check that deactivation removes it.
        prefs("wa_statut_device").edit().putString("pack", "PACK_AN").commit();
        SettingsActivity activity = start();
        click(screen(activity), "Désactiver sur cet appareil");
        click(sheet(), "Désactiver sur cet appareil");
        click(sheet(), "Confirmer");
        // Confirming without the box ticked leaves the subscription active.
        assertTrue(AccessManager.isSubscriptionActive(activity));
        // The box is ticked directly; the next click idles the looper.
        first(sheet(), CheckBox.class).setChecked(true);
        click(sheet(), "Confirmer");
        assertFalse(AccessManager.isSubscriptionActive(activity));
        // Deactivation also removes the stored pack.
        assertFalse(prefs("wa_statut_device").contains("pack"));
    }

    @Test
    public void complaintSurveyIsSentThenItsMessageEdited() throws Exception {
        SettingsActivity activity = start();
        click(screen(activity), "Réclamation / support");
        // The "Autre" topic is stored as OTHER.
        click(sheet(), "Autre");
        View survey = sheet();
        List<View> inputs = new ArrayList<>();
        // The inputs are collected before "Suivant", so both the subject field and the message
        // field are in the sheet from the start.
        collectInputs(survey, inputs);
        ((EditText) inputs.get(0)).setText("Sauvegarde impossible");
        click(survey, "Suivant");
        ((EditText) inputs.get(1)).setText("Le bouton de sauvegarde ne répond plus depuis hier.");
        click(survey, "Envoyer");
        SharedPreferences complaints = prefs("wa_complaint_prefs");
        // Sending runs in the background; the complaint is stored as IN_PROGRESS once the reply
        // comes back, with a positive id.
        waitFor(() -> "IN_PROGRESS".equals(complaints.getString("last_complaint_status", null)));
        assertEquals("OTHER", complaints.getString("last_complaint_topic", null));
        assertTrue(complaints.getLong("last_complaint_id", -1L) > 0);

        SettingsActivity reopened = start();
        click(screen(reopened), "Réclamation / support");
        // A reopened screen finds the stored complaint and offers "Modifier".
        click(sheet(), "Modifier");
        EditText message = first(sheet(), EditText.class);
        message.setText("Trop bref");
        click(sheet(), "Enregistrer");
        // "Trop bref" is rejected as too short, and no update is sent.
        assertEquals("Message trop court.", ShadowToast.getTextOfLatestToast());
        message.setText("Toujours impossible de sauvegarder.");
        click(sheet(), "Enregistrer");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Réclamation mise à jour"));
        // endsWith is used because the stored message may hold more than the new text.
        assertTrue(complaints.getString("last_complaint_message", "").endsWith("Toujours impossible de sauvegarder."));
    }

    private static void collectInputs(View root, List<View> inputs) {
        // Same order as all: a parent before its children, so inputs come in screen order.
        if (root instanceof EditText) inputs.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collectInputs(((ViewGroup) root).getChildAt(i), inputs);
    }
}
