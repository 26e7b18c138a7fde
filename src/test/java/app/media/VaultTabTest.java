/*
 * Tests the vault tab's lock overlay against the keypad PIN and the fingerprint callback. Before
 * each test, a single 10-byte file is placed in files/hidden and HiddenFilesFragment is hosted in
 * a FragmentActivity. The helpers tap the overlay's PIN button, find keypad keys by their text and
 * type digits followed by the check key. awaitFiles polls until the unlocked tab has loaded its
 * list. The tests cover creating and confirming a PIN, counting a wrong entry, and unlocking by
 * fingerprint, deleting by long press, then relocking on stop.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;

import app.main.AccessManager;
import app.main.SubscriptionPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The vault as a tab, locked behind its overlay until the keypad PIN or the fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class VaultTabTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<FragmentActivity> host;
    private HiddenFilesFragment tab;

    @Before
    public void showTab() throws Exception {
        // The static cache is emptied so that preference state from an earlier test in the same
        // run does not carry over.
        SubscriptionPrefs.cache.clear();
        File vault = new File(ctx.getFilesDir(), "hidden");
        vault.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(vault, "1_a.jpg"))) {
            out.write(new byte[10]);
        }
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        tab = new HiddenFilesFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    private void pinButton() {
        // The PIN button is taken to be the last child of the overlay's first child.
        ViewGroup inner = (ViewGroup) tab.lockLayout.getChildAt(0);
        inner.getChildAt(inner.getChildCount() - 1).performClick();
    }

    /**
     * Searches depth-first for the first TextView whose text equals the given text, and returns
     * null when none matches, so typing a missing key fails with a NullPointerException.
     */
    private static TextView key(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = key(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Dialog type(String digits) {
        // The keypad is taken to be the most recently shown dialog, and it is returned so the
        // caller can check whether the entry closed it.
        Dialog keypad = ShadowDialog.getLatestDialog();
        View panel = keypad.getWindow().getDecorView();
        for (char c : digits.toCharArray()) key(panel, String.valueOf(c)).performClick();
        key(panel, "✓").performClick();
        return keypad;
    }

    private void awaitFiles() throws Exception {
        // Loading is asynchronous; the loop polls up to 200 times at 10 ms, idling the main looper
        // each time.
        for (int i = 0; i < 200 && tab.files.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean locked() {
        return tab.lockLayout.getVisibility() == View.VISIBLE
                && tab.filesRecyclerView.getVisibility() == View.GONE;
    }

    @Test
    public void createPinTwiceThenUnlockListsVault() throws Exception {
        assertTrue(locked());
        pinButton();
        // The first entry sets the PIN and the second entry confirms it; the keypad closes after
        // confirmation.
        type("1234");
        Dialog keypad = type("1234");
        assertFalse(keypad.isShowing());
        assertTrue(SubscriptionPrefs.getPrefs(ctx).getBoolean("pin_set", false));
        // Creating the PIN leaves the tab locked, so a third entry is needed to unlock.
        assertTrue(locked());
        pinButton();
        type("1234");
        awaitFiles();
        assertFalse(locked());
        assertEquals(1, tab.files.size());
    }

    @Test
    public void wrongKeypadPinKeepsLockAndCounts() {
        // The PIN is stored directly, so the keypad starts in unlock mode rather than creation
        // mode.
        AccessManager.savePin(ctx, "1234");
        pinButton();
        Dialog keypad = type("9999");
        assertTrue(keypad.isShowing());
        assertTrue(locked());
        // One wrong entry leaves the keypad open and sets hidden_pin_fails to 1.
        assertEquals(1, SubscriptionPrefs.getPrefs(ctx).getInt("hidden_pin_fails", 0));
    }

    @Test
    public void fingerprintUnlocksLongPressDeletesAndStopRelocks() throws Exception {
        // Calling the success callback directly stands in for a fingerprint match; the result
        // argument is passed as null.
        new PinUnlockCallback(tab, ctx).onAuthenticationSucceeded(null);
        awaitFiles();
        assertFalse(locked());
        assertEquals(1, tab.files.size());
        File shown = tab.files.get(0);
        tab.filesRecyclerView.measure(1080, 1920);
        tab.filesRecyclerView.layout(0, 0, 1080, 1920);
        tab.filesRecyclerView.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The long press opens a confirmation dialog, and its positive button performs the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.exists());
        assertTrue(tab.files.isEmpty());
        // Stopping the host must relock the overlay and clear the loaded list.
        host.pause().stop();
        assertTrue(locked());
        assertTrue(tab.files.isEmpty());
    }
}
