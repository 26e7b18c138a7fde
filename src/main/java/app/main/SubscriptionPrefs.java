package app.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

/**
 * Returns one SharedPreferences for subscription data and prefers an encrypted store. The first
 * successful call creates an AES-256 encrypted file, copies any plain entries into it, clears the
 * plain file once the copy commits, and caches the store. Later calls return the cached instance.
 * If building the encrypted store throws, the plain file is returned and nothing is cached, so the
 * next call tries again. The method is synchronized, so two threads cannot create and migrate at
 * the same time.
 */
public abstract class SubscriptionPrefs {
    public static final HashMap<String, SharedPreferences> cache = new HashMap<>();

    public static synchronized SharedPreferences getPrefs(Context context) {
        // The application context is preferred so the cached store keeps no short-lived context.
        // The given context is used when that is null.
        Context safeCtx = context.getApplicationContext() != null
                ? context.getApplicationContext()
                : context;

        SharedPreferences cached = cache.get("subscription_prefs");
        if (cached != null) return cached;

        SharedPreferences old = safeCtx.getSharedPreferences("subscription_prefs", Context.MODE_PRIVATE);

        SharedPreferences sp;
        try {
            MasterKey.Builder spec = new MasterKey.Builder(safeCtx);
            spec.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);

            sp = EncryptedSharedPreferences.create(
                    safeCtx,
                    "subscription_prefs_enc",
                    spec.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );

            Map<String, ?> oldAll = old.getAll();
            // Entries of any other type are skipped. If commit reports failure, the plain file
            // keeps its data. The encrypted store is cached anyway, so in that case the copy is
            // tried again only in a new process.
            if (!oldAll.isEmpty()) {
                SharedPreferences.Editor ed = sp.edit();
                for (Map.Entry<String, ?> entry : oldAll.entrySet()) {
                    Object value = entry.getValue();
                    String key = entry.getKey();
                    if (value instanceof String) {
                        ed.putString(key, (String) value);
                    } else if (value instanceof Integer) {
                        ed.putInt(key, (Integer) value);
                    } else if (value instanceof Long) {
                        ed.putLong(key, (Long) value);
                    } else if (value instanceof Boolean) {
                        ed.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Float) {
                        ed.putFloat(key, (Float) value);
                    } else if (value instanceof Set) {
                        //noinspection unchecked
                        ed.putStringSet(key, (Set<String>) value);
                    }
                }
                if (ed.commit()) {
                    old.edit().clear().commit();
                }
            }

        } catch (Throwable e) {
            // Any throw during the copy also ends up here and returns the plain file, even though
            // the encrypted store was already created.
            return old;
        }

        cache.put("subscription_prefs", sp);
        return sp;
    }
}
