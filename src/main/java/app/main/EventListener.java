package app.main;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Set;

/**
 * The kept-status store: the copies made by FileFilters.keepFile/keepDocument live in
 * getBackupDir; wa_backup_prefs holds each name's reference time (start of its 24 h) and
 * wa_origin_prefs its flags ("h:" hidden from the lists, "d:" deleted by the user in WhatsApp).
 */
public final class EventListener {

    private EventListener() {
    }

    public static File getBackupDir(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "status_backup");
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /**
     * Names kept but no longer in WhatsApp's folder while their 24 h are not over were deleted by
     * the user: they get the "d:" flag. A null set (folder unreadable) changes nothing.
     */
    public static void syncWithDisk(Context context, Set<String> namesOnDisk) {
        if (namesOnDisk == null) return;
        SharedPreferences backup = context.getSharedPreferences("wa_backup_prefs", Context.MODE_PRIVATE);
        SharedPreferences origin = context.getSharedPreferences("wa_origin_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = origin.edit();
        long now = System.currentTimeMillis();
        for (java.util.Map.Entry<String, ?> e : backup.getAll().entrySet()) {
            if (!(e.getValue() instanceof Long)) continue;
            String name = e.getKey();
            if (!namesOnDisk.contains(name) && now < (Long) e.getValue() + 86400000L
                    && !origin.getBoolean("d:" + name, false)) {
                editor.putBoolean("d:" + name, true);
            }
        }
        editor.apply();
    }

    public static boolean isHidden(Context context, String name) {
        return context.getSharedPreferences("wa_origin_prefs", Context.MODE_PRIVATE)
                .getBoolean("h:" + name, false);
    }

    public static boolean isDeleted(Context context, String name) {
        return context.getSharedPreferences("wa_origin_prefs", Context.MODE_PRIVATE)
                .getBoolean("d:" + name, false);
    }

    /** Days a kept status stays after its 24 h: the same for every status. */
    public static long resolveExpiryDays(int defaultDays, Context context, String name) {
        return defaultDays;
    }
}
