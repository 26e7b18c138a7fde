/*
 * Locates the status folder for the selected WhatsApp variant. The variant is held in the static
 * whatsAppMode (0 WhatsApp, 1 Business, 2 twin app) and stored in the "status_saver_prefs"
 * preferences. Access comes either from a persisted tree URI granted for the current mode, or from
 * a stored direct path or well-known storage folders. Preference keys carry the mode number as a
 * suffix, so each variant keeps its own granted URI and direct path.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public abstract class WhatsAppPaths {
    public static final File defaultStatusDir;
    public static final File businessStatusDir;
    public static final String[] businessSearchPaths;
    public static final String[] whatsAppSearchPaths;
    public static final String[] emulatedSearchPaths;
    public static int whatsAppMode = 0;

    public static Uri findPersistedTreeUri(Context context) {
        android.content.ContentResolver resolver = context.getContentResolver();
        java.util.List<?> perms = resolver.getPersistedUriPermissions();
        // With no persisted permission nothing can match, so the lookup stops early.
        if (perms.isEmpty()) return null;

        // First choice is the URI already saved for this mode, returned only while its permission
        // is still persisted.
        String saved = getGrantedUri(context, whatsAppMode);
        if (saved != null) {
            for (Object p : perms) {
                android.content.UriPermission perm = (android.content.UriPermission) p;
                if (perm.getUri().toString().equals(saved))
                    return perm.getUri();
            }
        }
        // Mode 2 never adopts a new grant and relies on its saved URI alone.
        if (whatsAppMode == 2) return null;

        String wsUri = getGrantedUri(context, 0);
        String bizUri = getGrantedUri(context, 1);
        for (Object p : perms) {
            android.content.UriPermission perm = (android.content.UriPermission) p;
            String uri = perm.getUri().toString();
            // Another grant is adopted only if it is not already saved for mode 0 or 1, and only
            // when the presence of the Business package name matches the mode. The first match is
            // saved for this mode; in mode 0, for example, a URI containing com.whatsapp.w4b is
            // skipped.
            if (uri.equals(wsUri) || uri.equals(bizUri)) continue;
            boolean isBiz = uri.contains("com.whatsapp.w4b");
            if ((whatsAppMode == 1) == isBiz) {
                saveGrantedUri(context, perm.getUri());
                return perm.getUri();
            }
        }
        return null;
    }

    static {
        defaultStatusDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses");
        businessStatusDir = new File(Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses");
        businessSearchPaths = new String[]{
            Environment.getExternalStorageDirectory() + "/WhatsApp Business/Media/.Statuses",
            Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses"
        };
        whatsAppSearchPaths = new String[]{
            Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses",
            Environment.getExternalStorageDirectory() + "/WhatsApp/Media/.Statuses"
        };
        // Profils utilisateurs 95 à 99, utilisés pour l'app jumelle (mode 2).
        java.util.ArrayList<String> emulatedList = new java.util.ArrayList<>();
        // Three candidate paths per profile, 15 in all, in the order findStatusDir tries them.
        for (int i = 95; i <= 99; i++) {
            emulatedList.add("/storage/emulated/" + i + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
            emulatedList.add("/storage/emulated/" + i + "/WhatsApp/Media/.Statuses");
            emulatedList.add("/data/media/" + i + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
        }
        emulatedSearchPaths = emulatedList.toArray(new String[0]);
    }

    public static String getDirectPath(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("status_saver_prefs", 0);
        return prefs.getString("direct_path_mode_" + whatsAppMode, null);
    }

    public static String getModeName() {
        switch (whatsAppMode) {
            case 1:
                return "WhatsApp Business";
            case 2:
                return "WhatsApp (App jumelle)";
            default:
                return "WhatsApp";
        }
    }

    public static String getGrantedUri(Context context, int mode) {
        SharedPreferences prefs = context.getSharedPreferences("status_saver_prefs", 0);
        return prefs.getString("granted_uri_mode_" + mode, null);
    }

    /**
     * Returns the first candidate that exists. If none does, it returns the legacy Business folder
     * in mode 1 and the legacy WhatsApp folder in modes 0 and 2, whether or not that folder
     * exists.
     */
    public static File findStatusDir() {
        String[] searchPaths;
        if (whatsAppMode == 1)
            searchPaths = businessSearchPaths;
        else if (whatsAppMode == 2)
            searchPaths = emulatedSearchPaths;
        else
            searchPaths = whatsAppSearchPaths;
        for (String p : searchPaths) {
            File dir = new File(p);
            if (dir.exists())
                return dir;
        }
        return whatsAppMode == 1 ? businessStatusDir : defaultStatusDir;
    }

    public static void loadMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("status_saver_prefs", 0);
        int saved = prefs.getInt("whatsapp_mode", 0);
        // Only 1 is restored as stored; a stored 2, or any other value, loads as 0, although
        // setMode stores 2.
        whatsAppMode = saved == 1 ? 1 : 0;
    }

    public static void saveGrantedUri(Context context, Uri uri) {
        SharedPreferences prefs = context.getSharedPreferences("status_saver_prefs", 0);
        // Saving a URI removes the direct path for the same mode, so the granted tree takes its
        // place.
        prefs.edit().putString("granted_uri_mode_" + whatsAppMode, uri.toString()).remove("direct_path_mode_" + whatsAppMode).apply();
    }

    public static void setMode(Context context, int mode) {
        // The static mode changes at once, before the asynchronous apply persists it.
        whatsAppMode = mode;
        SharedPreferences prefs = context.getSharedPreferences("status_saver_prefs", 0);
        prefs.edit().putInt("whatsapp_mode", mode).apply();
    }

    public static boolean canReadDirectPath(Context context) {
        String path = getDirectPath(context);
        if (path == null) return false;
        File dir = new File(path);
        // False when no path is stored for this mode, or when the folder is missing or unreadable.
        return dir.exists() && dir.canRead();
    }
}
