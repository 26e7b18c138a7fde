/*
 * Covers PasswordActivity, the gate in front of HiddenFilesActivity. Before each test the
 * subscription is activated through AccessManager. Each test then either lets the activity create
 * a salted PIN, or stores one with savePin and submits entries through the button next to the PIN
 * field. After that it checks the stored preferences, the lock-out countdown, the biometric
 * callback paths and whether the vault activity was started. A final test deactivates the
 * subscription and expects the activity to close before it builds its PIN field.
 */
package com.belvifen.mifistatut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import app.callbacks.BiometricUnlockCallback;
import app.main.AccessManager;
import app.main.Strings;
import app.main.SubscriptionPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import java.time.Duration;

/** The vault gate (subscribers only): set a PIN, check it with its back-off, or the fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class VaultPinTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void subscribe() {
        // The cache is cleared so that a subscription state left by an earlier test cannot be read
        // back.
        SubscriptionPrefs.cache.clear();
        // What the app writes after a successful code activation.
        AccessManager.activateSubscription(ctx, "ws-test-code");
    }

    private SharedPreferences prefs() {
        return SubscriptionPrefs.getPrefs(ctx);
    }

    /**
     * Types the PIN and clicks the view right after the input in its parent, which is the submit
     * control.
     */
    private static void submit(PasswordActivity activity, String pin) {
        activity.pinInput.setText(pin);
        ViewGroup root = (ViewGroup) activity.pinInput.getParent();
        root.getChildAt(root.indexOfChild(activity.pinInput) + 1).performClick();
    }

    /**
     * The vault is launched after a delay, so the looper is advanced by waitMs before the next
     * started activity is read. The result is null if nothing was launched in that time.
     */
    private static Intent opened(PasswordActivity activity, long waitMs) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstVisitSetsSaltedPinThenOpensVault() {
        PasswordActivity activity = Robolectric.setupActivity(PasswordActivity.class);
        // A three-digit entry is refused on first setup, so pin_set stays false.
        submit(activity, "123");
        assertFalse(prefs().getBoolean("pin_set", false));
        submit(activity, "1234");
        assertTrue(prefs().getBoolean("pin_set", false));
        String salt = prefs().getString("hidden_pin_salt", "");
        assertEquals(32, salt.length());
        // The stored PIN is the SHA-256 hex of the 32-character salt followed by the PIN, so the
        // PIN itself is never stored.
        assertEquals(AccessManager.sha256Hex(salt + "1234"), prefs().getString("hidden_pin", ""));
        Intent next = opened(activity, 600);
        assertEquals(HiddenFilesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightPinOpensVault() {
        AccessManager.savePin(ctx, "2468");
        PasswordActivity activity = Robolectric.setupActivity(PasswordActivity.class);
        submit(activity, "2468");
        assertEquals(HiddenFilesActivity.class.getName(), opened(activity, 400).getComponent().getClassName());
    }

    @Test
    public void wrongPinsCountDownThenLockEvenTheRightPin() {
        AccessManager.savePin(ctx, "2468");
        PasswordActivity activity = Robolectric.setupActivity(PasswordActivity.class);
        // After one wrong entry the fail counter is 1 and the status text shows 4, the number of
        // attempts left out of five.
        submit(activity, "0000");
        assertEquals(1, prefs().getInt("hidden_pin_fails", 0));
        assertTrue(activity.statusText.getText().toString().contains("4"));
        for (int i = 0; i < 4; i++) submit(activity, "0000");
        long remaining = AccessManager.getPinLockRemaining(ctx);
        // The fifth failure starts a lock of about 30000 ms. The remaining time must lie in
        // (29000, 30000] to allow for the time the test itself takes.
        assertTrue(remaining > 29000 && remaining <= 30000);
        assertFalse(activity.pinInput.isEnabled());
        // While locked, even the correct PIN opens nothing and does not change the counter.
        submit(activity, "2468");
        assertNull(opened(activity, 1000));
        assertEquals(5, prefs().getInt("hidden_pin_fails", 0));
    }

    @Test
    public void fingerprintOpensVaultAndRefusalLeavesPin() {
        AccessManager.savePin(ctx, "2468");
        ((ShadowBiometricManager) Shadow.extract(ctx.getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(true);
        PasswordActivity activity = Robolectric.setupActivity(PasswordActivity.class);
        // The prompt starts on its own; the system dialog answers through the app's callback.
        assertEquals(Strings.translate("Posez votre doigt sur le lecteur d'empreinte…"), activity.statusText.getText().toString());
        // The callback is built directly so that each outcome can be fed to it without a real
        // system dialog.
        BiometricUnlockCallback callback = new BiometricUnlockCallback(1, activity);
        // A failed read and an authentication error both leave the user on the PIN screen with
        // nothing started. Only success launches HiddenFilesActivity.
        callback.onAuthenticationFailed();
        assertNotEquals("", activity.statusText.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        callback.onAuthenticationError(13, "PIN");
        assertNull(shadowOf(activity).getNextStartedActivity());
        callback.onAuthenticationSucceeded(null);
        assertEquals(HiddenFilesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nonSubscriberIsSentBack() {
        // Without a subscription the activity finishes before it creates pinInput, so the field
        // stays null.
        AccessManager.deactivateSubscription(ctx);
        PasswordActivity activity = Robolectric.setupActivity(PasswordActivity.class);
        assertTrue(activity.isFinishing());
        assertNull(activity.pinInput);
    }
}
