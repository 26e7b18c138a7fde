package app.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.belvifen.mifistatut.Models.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Static filters over status names (removed, hidden) and the expiry keeping of statuses: a copy
 * of each scanned status is kept in EventListener.getBackupDir so that it outlives WhatsApp's
 * 24 h, then purged expiry-days later.
 */
public final class FileFilters {

    private static final long DAY_MS = 86400000L;

    /** Cache of exclusion_prefs/removed_files (normalized names); null until first read. */
    public static Set<String> removedFiles;

    private FileFilters() {
    }

    /** "content://…/document/primary%3AWhatsApp%2F.Statuses%2Fa.jpg" and "/x/y/a.jpg" give "a.jpg". */
    public static String normalizePath(String path) {
        if (path == null) return "";
        String p = Uri.decode(path).trim();
        int slash = Math.max(p.lastIndexOf('/'), p.lastIndexOf(':'));
        return slash >= 0 ? p.substring(slash + 1) : p;
    }

    /** Removed by the user (✖): never listed again. */
    public static boolean isExcludedName(Context context, String name) {
        if (removedFiles == null) {
            removedFiles = new HashSet<>(context.getApplicationContext()
                    .getSharedPreferences("exclusion_prefs", 0)
                    .getStringSet("removed_files", Collections.emptySet()));
        }
        return removedFiles.contains(normalizePath(name));
    }

    /** Drops path's name from the removed set (after it went into the vault). */
    public static void clearExclusion(Context context, String path) {
        isExcludedName(context, path);
        if (removedFiles.remove(normalizePath(path))) {
            context.getApplicationContext().getSharedPreferences("exclusion_prefs", 0).edit()
                    .putStringSet("removed_files", new HashSet<>(removedFiles)).apply();
        }
    }

    /** Hidden from the lists (over-age kept statuses, see hide). */
    public static boolean isHiddenName(Context context, String name) {
        return EventListener.isHidden(context, normalizePath(name));
    }

    public static void hide(Context context, String name) {
        context.getSharedPreferences("wa_origin_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("h:" + name, true).apply();
    }

    public static boolean isAudioPath(String path) {
        String p = path.toLowerCase(java.util.Locale.ROOT);
        return p.endsWith(".opus") || p.endsWith(".mp3") || p.endsWith(".ogg")
                || p.endsWith(".m4a") || p.endsWith(".wav") || p.endsWith(".aac");
    }

    /** A file status older than 24 h (only a kept copy can be: WhatsApp deletes the others). */
    public static boolean isExpiredPath(String path) {
        if (path == null || path.isEmpty() || path.startsWith("content://")) return false;
        long ts = new File(path).lastModified();
        return ts > 0L && System.currentTimeMillis() >= ts + DAY_MS;
    }

    /** Milliseconds left before the kept copy of name is purged (24 h + days); ≤ 0 when due. */
    public static long getRemainingTime(int days, Context context, String name) {
        long ts = context.getSharedPreferences("wa_backup_prefs", Context.MODE_PRIVATE).getLong(name, 0L);
        if (ts == 0L) ts = new File(EventListener.getBackupDir(context), name).lastModified();
        if (ts == 0L) return 0L;
        return ts + DAY_MS + days * DAY_MS - System.currentTimeMillis();
    }

    /** Records a scanned WhatsApp path (status_expiry_prefs/tracked_paths). */
    public static void registerPath(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences("status_expiry_prefs", 0);
        Set<String> paths = new HashSet<>(sp.getStringSet("tracked_paths", Collections.emptySet()));
        if (paths.add(path)) sp.edit().putStringSet("tracked_paths", paths).apply();
    }

    /** Keeps a copy of a status file (same date), and its reference time. */
    public static void keepFile(Context context, File file) {
        File copy = new File(EventListener.getBackupDir(context), file.getName());
        if (!copy.exists()) {
            try (InputStream in = new java.io.FileInputStream(file)) {
                copyTo(in, copy);
                copy.setLastModified(file.lastModified());
            } catch (Exception e) {
                copy.delete();
                return;
            }
        }
        remember(context, file.getName(), file.lastModified());
    }

    /** Same as keepFile for a status reached through the granted tree. */
    public static void keepDocument(Context context, ContentResolver resolver, Uri uri, String name) {
        if (name == null) return;
        File copy = new File(EventListener.getBackupDir(context), name);
        androidx.documentfile.provider.DocumentFile doc =
                androidx.documentfile.provider.DocumentFile.fromSingleUri(context, uri);
        long ts = doc != null ? doc.lastModified() : 0L;
        if (ts == 0L) ts = System.currentTimeMillis();
        if (!copy.exists()) {
            try (InputStream in = resolver.openInputStream(uri)) {
                if (in == null) return;
                copyTo(in, copy);
                copy.setLastModified(ts);
            } catch (Exception e) {
                copy.delete();
                return;
            }
        }
        remember(context, name, ts);
    }

    private static void remember(Context context, String name, long ts) {
        SharedPreferences sp = context.getSharedPreferences("wa_backup_prefs", Context.MODE_PRIVATE);
        if (!sp.contains(name)) sp.edit().putLong(name, ts).apply();
    }

    private static void copyTo(InputStream in, File dest) throws java.io.IOException {
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
    }

    /** The kept copies (images, or videos when videos is true) that are not hidden. */
    public static ArrayList<Status> listBackups(Context context, boolean videos) {
        ArrayList<Status> list = new ArrayList<>();
        File[] files = EventListener.getBackupDir(context).listFiles();
        if (files == null) return list;
        for (File f : files) {
            String name = f.getName();
            if (!f.isFile() || name.toLowerCase().endsWith(".mp4") != videos) continue;
            if (EventListener.isHidden(context, name)) continue;
            list.add(new Status(f, name, f.getAbsolutePath()));
        }
        return list;
    }

    /** Deletes the kept copy of name and its records. */
    public static void deleteCached(Context context, String name) {
        new File(EventListener.getBackupDir(context), name).delete();
        context.getSharedPreferences("wa_backup_prefs", Context.MODE_PRIVATE).edit().remove(name).apply();
        context.getSharedPreferences("wa_origin_prefs", Context.MODE_PRIVATE).edit()
                .remove("h:" + name).remove("d:" + name).apply();
    }

    /** Purges the kept copies whose delay (24 h + expiry days) is over. */
    public static void runPendingPurge(Context context) {
        int days = app.prefs.PrefsHelper.getExpiryDays(context);
        File[] files = EventListener.getBackupDir(context).listFiles();
        if (files == null) return;
        for (File f : files) {
            if (getRemainingTime(days, context, f.getName()) <= 0L) deleteCached(context, f.getName());
        }
    }

    /** Expiry keeping was switched off: every kept copy and record goes. */
    public static void resetExpiry(Context context) {
        File[] files = EventListener.getBackupDir(context).listFiles();
        if (files != null) for (File f : files) f.delete();
        context.getSharedPreferences("wa_backup_prefs", Context.MODE_PRIVATE).edit().clear().apply();
        context.getSharedPreferences("status_expiry_prefs", 0).edit().remove("tracked_paths").apply();
    }

    /** player_prefs/style written by the settings sheet: "stylish" (grand vinyle) or "simple". */
    public static boolean isStyledPlayerEnabled(Context context) {
        return "stylish".equals(context.getSharedPreferences("player_prefs", 0).getString("style", "simple"));
    }

    /** The voice tab shows only an "open the player" button when the stylish player is chosen. */
    public static boolean isCompact(Context context) {
        return isStyledPlayerEnabled(context);
    }

    /** The stylish voice player is for subscribers. */
    public static boolean hasAccess(android.app.Activity activity) {
        return AccessManager.isSubscriptionActive(activity);
    }
}
