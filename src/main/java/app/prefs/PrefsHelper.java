package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.main.AccessManager;

/**
 * Reads the feature switches kept in wa_statut_prefs (expiry keeping, expired zone, expiry days)
 * and small display helpers.
 */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
    }

    /** Statuses are kept after WhatsApp's 24 h (statut_expire_on). */
    public static boolean isExpireOn(Context context) {
        return getPrefs(context).getBoolean("statut_expire_on", false);
    }

    /** Expired statuses are moved to the "Zone des expirés" (expired_zone_enabled). */
    public static boolean isZoneOn(Context context) {
        return getPrefs(context).getBoolean("expired_zone_enabled", false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    /** Days a kept status stays after its 24 h (statut_expire_days, 7 by default). */
    public static int getExpiryDays(Context context) {
        return getPrefs(context).getInt("statut_expire_days", 7);
    }

    /** Free accounts are restricted. */
    public static boolean isRestricted(Context context) {
        return !AccessManager.isSubscriptionActive(context);
    }

    public static boolean isLoggingEnabled(Context context) {
        return android.util.Log.isLoggable("EXPZ", android.util.Log.DEBUG);
    }

    public static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** 1536 gives "1.5 Ko", 3145728 gives "3.0 Mo". */
    public static String formatSize(long bytes) {
        if (bytes < 1024L) return bytes + " o";
        if (bytes < 1024L * 1024L) return String.format(java.util.Locale.US, "%.1f Ko", bytes / 1024.0);
        if (bytes < 1024L * 1024L * 1024L) return String.format(java.util.Locale.US, "%.1f Mo", bytes / (1024.0 * 1024.0));
        return String.format(java.util.Locale.US, "%.2f Go", bytes / (1024.0 * 1024.0 * 1024.0));
    }

    /** True when a kept status has reached the end of its delay (24 h + days): "last glance" time. */
    public static boolean isExpired(Context context, int days) {
        java.io.File[] files = app.main.EventListener.getBackupDir(context).listFiles();
        if (files == null) return false;
        for (java.io.File f : files) {
            if (f.isFile() && isPastDelay(context, f, days)) return true;
        }
        return false;
    }

    /** "Laisser s'effacer": the kept statuses whose delay of days is over are deleted. */
    public static void saveValue(Context context, int days) {
        java.io.File[] files = app.main.EventListener.getBackupDir(context).listFiles();
        if (files == null) return;
        SharedPreferences.Editor records = context.getSharedPreferences("wa_backup_prefs", Context.MODE_PRIVATE).edit();
        for (java.io.File f : files) {
            if (f.isFile() && isPastDelay(context, f, days) && f.delete()) records.remove(f.getName());
        }
        records.apply();
    }

    /** A kept copy lives 24 h from its reference time (wa_backup_prefs, else its date), then days more. */
    private static boolean isPastDelay(Context context, java.io.File kept, int days) {
        long ts = context.getSharedPreferences("wa_backup_prefs", Context.MODE_PRIVATE).getLong(kept.getName(), 0L);
        if (ts == 0L) ts = kept.lastModified();
        return System.currentTimeMillis() >= ts + (1L + days) * 86400000L;
    }
}
