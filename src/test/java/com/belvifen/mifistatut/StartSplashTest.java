/*
 * Robolectric tests that seed SharedPreferences and files, then launch SplashActivity and check
 * which path it takes: a forced-update block, the onboarding folder grant, a subscription wiped
 * after a restore, or a code refused by the server. Each test writes its state before
 * Robolectric.setupActivity, because the activity reads that state while it is created. Results
 * are read from the decor view through findText, from the intents the shadow records, and from
 * toasts and dialogs. idle moves the main looper's clock forward, so delayed navigation runs
 * without real waiting.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.main.AccessManager;
import app.main.WhatsAppPaths;

/** The launcher screen, from the forced-update block to the licence check. */
@RunWith(RobolectricTestRunner.class)
public class StartSplashTest {
    /**
     * Application context shared by the prefs helper, the AccessManager and WhatsAppPaths calls,
     * and the no-backup file checks, so everything the tests seed is what the activity reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The first visible view whose text is text, or null. */
    static View findText(View view, String text) {
        // Matches the whole text exactly through toString, so partial or differently cased text
        // gives null; visibility is not checked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the first match found in a subtree is returned before
            // later siblings are visited.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Runs every main-looper task due within ms of simulated time; for example idle(2500) fires a
     * launch posted 2000 ms ahead.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void forcedUpdateBlocksEverything() {
        // Seeds three messages: an active type 1, an inactive type 2 and an active type 2; the
        // assertions below expect only the active type 2 title, with the update text, on screen.
        prefs("wa_push_prefs").edit().putString("push_data", "{\"messages\":["
                + "{\"id\":\"m\",\"type\":1,\"active\":true,\"title\":\"Info\"},"
                + "{\"id\":\"old\",\"type\":2,\"active\":false,\"title\":\"Ancienne\"},"
                + "{\"id\":\"u\",\"type\":2,\"active\":true,\"title\":\"Version 2 obligatoire\"}]}").commit();
        // Onboarding is already marked complete, so when no activity has started after idling, the
        // cause is the update block and not onboarding.
        prefs("splash_prefs").edit().putBoolean("onboarding_complete", true).commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        View root = splash.getWindow().getDecorView();
        assertNotNull(findText(root, "Version 2 obligatoire"));
        assertNotNull(findText(root, "Veuillez mettre à jour l'application."));
        idle(5000);
        // Five simulated seconds pass with nothing started and the splash still open, so the block
        // does not time out into the next screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void onboardingGrantsTheFolderThenOpensMain() {
        // No prefs are seeded, so the splash opens on its first onboarding step.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        View root = splash.getWindow().getDecorView();
        findText(root, "Suivant").performClick();
        findText(root, "WhatsApp Business").performClick();
        assertEquals(2, splash.selectedOption);
        // The test expects mode 1 once the folder button is clicked after the second option is
        // chosen, and expects the system folder picker to be opened for a result.
        findText(root, "Sélectionner le dossier").performClick();
        assertEquals(1, WhatsAppPaths.whatsAppMode);
        Intent picker = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        // A cancelled pick keeps the user on the picker with a message.
        shadowOf(splash).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertEquals("Vous devez sélectionner le dossier pour continuer.", ShadowToast.getTextOfLatestToast());

        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp%20Business%2FMedia%2F.Statuses");
        shadowOf(splash).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        // After a RESULT_OK, the tree URI is expected stored under mode 1, the mode set when the
        // folder button was clicked.
        assertEquals(tree.toString(), WhatsAppPaths.getGrantedUri(app, 1));
        assertNotNull(findText(root, "Tout est prêt !"));
        findText(root, "Commencer").performClick();
        // Clicking Commencer must record onboarding as done before MainActivity starts, so the
        // next launch skips onboarding.
        assertTrue(prefs("splash_prefs").getBoolean("onboarding_complete", false));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reinstallWipesRestoredSubscriptionThenMainOpens() {
        // Mimics restored app data: onboarding done, a subscription active and first_launch_done
        // set, but no install_ok marker, because the no-backup directory is not part of a restore.
        prefs("splash_prefs").edit().putBoolean("onboarding_complete", true).commit();
        AccessManager.activateSubscription(app, "WS-AAAA-BBBB");
        prefs("onboarding_prefs").edit().putBoolean("first_launch_done", true).commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // The splash is expected to create the marker and clear the subscription and
        // first_launch_done together.
        assertTrue(new File(app.getNoBackupFilesDir(), "install_ok").exists());
        assertFalse(AccessManager.isSubscriptionActive(app));
        assertFalse(prefs("onboarding_prefs").getBoolean("first_launch_done", true));
        // 2500 ms covers the delayed launch; the idle(2000) that follows shows MainActivity is
        // started only once.
        idle(2500);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        idle(2000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void startupCheckRevokesACodeTheServerRefuses() throws Exception {
        prefs("splash_prefs").edit().putBoolean("onboarding_complete", true).commit();
        // The marker is created up front, so the reinstall wipe cannot be what clears the
        // subscription here.
        new File(app.getNoBackupFilesDir(), "install_ok").createNewFile();
        AccessManager.activateSubscription(app, "WS-AAAA-BBBB");
        prefs("onboarding_prefs").edit().putBoolean("first_launch_done", true).commit();
        prefs("wa_statut_device").edit().putString("slot_label", "1/2").commit();
        Robolectric.setupActivity(SplashActivity.class);
        // The server check runs off the main looper, so this polls in real time, up to 100 × 100
        // ms = 10 s, until wa_statut_device is emptied.
        for (int i = 0; i < 100 && !prefs("wa_statut_device").getAll().isEmpty(); i++) Thread.sleep(100);
        assertFalse(AccessManager.isSubscriptionActive(app));
        assertNull(AccessManager.getSubCode(app));
        assertTrue(prefs("wa_statut_device").getAll().isEmpty());
        // Up to 50 rounds of a 100 ms sleep and a 10 ms looper idle, so the dialog posted back to
        // the main thread gets a chance to show.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            idle(10);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "Souscription expirée"));
    }
}
