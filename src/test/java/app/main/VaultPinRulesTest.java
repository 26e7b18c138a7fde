/*
 * Robolectric tests for the vault PIN. Four failures leave no lock, and the fifth failure locks
 * for 30 s, then 120 s, then 600 s, staying at 600 s after that. While locked, even the right PIN
 * is refused and not counted. A success resets the failure count. A stored PIN hashed without a
 * salt is accepted and then stored again with a new 32-character salt.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vault PIN rules: salted hash, back-off 30 s / 120 s / 600 s every 5 failures. */
@RunWith(RobolectricTestRunner.class)
public class VaultPinRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void backOffGrowsEveryFiveFailuresAndSuccessResets() {
        SubscriptionPrefs.cache.clear();
        SharedPreferences prefs = SubscriptionPrefs.getPrefs(ctx);
        AccessManager.savePin(ctx, "2468");
        // The fourth round expects 600000 again, so the lock stops growing after the third tier.
        for (long lock : new long[]{30000, 120000, 600000, 600000}) {
            for (int i = 0; i < 4; i++) assertFalse(AccessManager.checkPin(ctx, "1111"));
            assertEquals(0, AccessManager.getPinLockRemaining(ctx));
            assertFalse(AccessManager.checkPin(ctx, "1111"));
            long remaining = AccessManager.getPinLockRemaining(ctx);
            assertTrue(remaining > lock - 1000 && remaining <= lock);
            // While locked even the right PIN is refused and not counted.
            int fails = prefs.getInt("hidden_pin_fails", 0);
            assertFalse(AccessManager.checkPin(ctx, "2468"));
            assertEquals(fails, prefs.getInt("hidden_pin_fails", 0));
            // Clearing only the lock end keeps the failure count, so the next round's fifth
            // failure reaches the next tier.
            prefs.edit().putLong("hidden_pin_lock_until", 0).commit();
        }
        assertTrue(AccessManager.checkPin(ctx, "2468"));
        // The correct PIN, entered with no lock active, succeeds and resets the failure count to
        // 0.
        assertEquals(0, prefs.getInt("hidden_pin_fails", -1));
    }

    @Test
    public void unsaltedLegacyPinIsResaltedOnSuccess() {
        SubscriptionPrefs.cache.clear();
        SharedPreferences prefs = SubscriptionPrefs.getPrefs(ctx);
        // Stores a bare SHA-256 of the PIN with pin_set true, which is the unsalted form this test
        // treats as legacy.
        prefs.edit().putString("hidden_pin", AccessManager.sha256Hex("1357")).putBoolean("pin_set", true).commit();
        assertTrue(AccessManager.checkPin(ctx, "1357"));
        String salt = prefs.getString("hidden_pin_salt", "");
        assertEquals(32, salt.length());
        // After success the stored hash is recomputed over the salt followed by the PIN.
        assertEquals(AccessManager.sha256Hex(salt + "1357"), prefs.getString("hidden_pin", ""));
    }
}
