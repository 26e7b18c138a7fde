/*
 * Keeps subscription state, an anonymous identifier and a salted PIN hash in shared preferences,
 * all through static methods. Subscription flags and PIN data live in the store returned by
 * SubscriptionPrefs.getPrefs, while the anonymous id sits in a separate private store. checkPin
 * reads the failure counter and lock deadline that its own failures write, and savePin resets
 * both. A stored hash without a salt is checked unsalted and then replaced through savePin after
 * the first correct entry.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

public abstract class AccessManager {
    public static final int DEFAULT_MODE = 0;

    static {
        new HashSet<>(Arrays.asList("0707"));
    }

    public static boolean isSubscriptionActive(Context context) {
        return SubscriptionPrefs.getPrefs(context).getBoolean("sub_active", false);
    }

    public static String getSubCode(Context context) {
        return SubscriptionPrefs.getPrefs(context).getString("sub_code", null);
    }

    /**
     * Returns the subscription code when it is set and non-empty; otherwise reuses or creates a
     * random id prefixed with GRATUIT-, stored so later calls return the same value.
     */
    public static String getOrCreateAnonId(Context context) {
        String subCode = getSubCode(context);
        if (subCode != null && !subCode.isEmpty()) {
            return subCode;
        }
        SharedPreferences prefs =
                context.getSharedPreferences("complaint_prefs", Context.MODE_PRIVATE);
        String existing = prefs.getString("anon_id", null);
        if (existing != null) {
            return existing;
        }
        String newId = "GRATUIT-" + UUID.randomUUID().toString();
        prefs.edit().putString("anon_id", newId).apply();
        return newId;
    }

    /**
     * The PIN must be non-null; it is trimmed and upper-cased before being stored as the code.
     */
    public static void activateSubscription(Context context, String pin) {
        SubscriptionPrefs.getPrefs(context).edit()
                .putString("sub_code", pin.trim().toUpperCase())
                .putString("sub_mode", "wa")
                .putBoolean("sub_active", true)
                .apply();
    }

    /**
     * Removing the code makes getSubCode return null, so getOrCreateAnonId falls back to the
     * anonymous id afterwards.
     */
    public static void deactivateSubscription(Context context) {
        SubscriptionPrefs.getPrefs(context).edit()
                .putBoolean("sub_active", false)
                .remove("sub_code")
                .remove("sub_mode")
                .apply();
    }

    /**
     * Hashes the UTF-8 bytes and writes each byte as two lowercase hex digits, giving 64
     * characters; if hashing throws, the input string itself is returned.
     */
    public static String sha256Hex(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] bytes = md.digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Milliseconds until the lock deadline, clamped to zero; a missing deadline reads as 0, so the
     * result is 0.
     */
    public static long getPinLockRemaining(Context context) {
        SharedPreferences prefs = SubscriptionPrefs.getPrefs(context);
        long lockUntil = prefs.getLong("hidden_pin_lock_until", 0);
        return Math.max(0, lockUntil - System.currentTimeMillis());
    }

    public static boolean checkPin(Context context, String pin) {
        SharedPreferences prefs = SubscriptionPrefs.getPrefs(context);
        // While locked, every attempt fails without touching the counter, so no further lockout
        // builds up.
        if (getPinLockRemaining(context) > 0) return false;
        String storedHash = prefs.getString("hidden_pin", "");
        String storedSalt = prefs.getString("hidden_pin_salt", "");
        String candidate;
        boolean legacy = storedSalt.isEmpty();
        if (legacy) {
            // PIN sans sel : compatible, puis re-salage au prochain succès.
            candidate = sha256Hex(pin);
        } else {
            candidate = sha256Hex(storedSalt + pin);
        }
        // Compares the hex strings in time that does not depend on where they first differ.
        boolean ok = MessageDigest.isEqual(
                storedHash.getBytes(StandardCharsets.UTF_8),
                candidate.getBytes(StandardCharsets.UTF_8));
        if (ok) {
            if (legacy) savePin(context, pin); // migration vers sel + hash
            // A success clears both the failure count and the lock deadline.
            prefs.edit().putInt("hidden_pin_fails", 0).putLong("hidden_pin_lock_until", 0).apply();
            return true;
        }
        // Échec : backoff croissant toutes les 5 tentatives (anti brute-force).
        int fails = prefs.getInt("hidden_pin_fails", 0) + 1;
        SharedPreferences.Editor editor =
                prefs.edit().putInt("hidden_pin_fails", fails);
        // Locks only on every fifth failure: 5 fails gives index 0 (30 s), 10 gives 120 s, and 15
        // or more stay at 600 s because the index is capped at 2.
        if (fails % 5 == 0) {
            long[] delays = {30000, 120000, 600000};
            long delay = delays[Math.min(fails / 5 - 1, delays.length - 1)];
            editor.putLong("hidden_pin_lock_until", System.currentTimeMillis() + delay);
        }
        editor.apply();
        return false;
    }

    /** Enregistre un nouveau PIN avec un sel aléatoire (stockage hashé, jamais en clair). */
    public static void savePin(Context context, String pin) {
        // The 16 random bytes become a 32-character hex salt, prepended to the PIN before hashing,
        // matching the salted branch of checkPin.
        byte[] saltBytes = new byte[16];
        new SecureRandom().nextBytes(saltBytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : saltBytes) sb.append(String.format("%02x", b));
        String salt = sb.toString();
        String hash = sha256Hex(salt + pin);
        // Also sets pin_set and clears failures and lock, so a newly saved PIN starts unlocked.
        SubscriptionPrefs.getPrefs(context).edit()
                .putString("hidden_pin_salt", salt)
                .putString("hidden_pin", hash)
                .putBoolean("pin_set", true)
                .putInt("hidden_pin_fails", 0)
                .putLong("hidden_pin_lock_until", 0)
                .apply();
    }
}
