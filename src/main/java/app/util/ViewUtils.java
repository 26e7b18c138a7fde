package app.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import app.main.Strings;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Whether a status was already saved to Download/Tous status, and the saved notice. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Connects a subscription code to this device in the background; the answer goes to callback on the main thread. */
    public static void activateCode(String code, String slotChoice, String androidId, String deviceInfo, app.main.ImportCallback callback) {
        new Thread(new app.callbacks.SettingsActionTask(androidId, deviceInfo, code, slotChoice,
                new android.os.Handler(android.os.Looper.getMainLooper()), callback)).start();
    }

    /** Keeps the pack and device-slot labels of the active subscription (wa_statut_device). */
    public static void saveSubscription(Context context, String pack, String packLabel, String slotLabel) {
        context.getSharedPreferences("wa_statut_device", Context.MODE_PRIVATE).edit()
                .putString("pack", pack)
                .putString("pack_label", packLabel)
                .putString("slot_label", slotLabel)
                .apply();
    }

    public static File getSaveDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tous status");
    }

    /** Saved by the app (saved_statuses/names) or present in Download/Tous status. */
    public static boolean isSaved(Context context, String name) {
        if (name == null || name.isEmpty()) return false;
        Set<String> names = context.getApplicationContext().getSharedPreferences("saved_statuses", 0)
                .getStringSet("names", Collections.emptySet());
        return names.contains(name) || new File(getSaveDir(), name).exists();
    }

    /** Length of a video status in ms (0 when unknown). */
    public static long getDurationMs(Context context, com.belvifen.mifistatut.Models.Status status) {
        android.media.MediaMetadataRetriever retriever = new android.media.MediaMetadataRetriever();
        try {
            if (status.isApi30()) retriever.setDataSource(context, status.getDocumentFile().getUri());
            else retriever.setDataSource(status.getFile().getAbsolutePath());
            String d = retriever.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0L : Long.parseLong(d);
        } catch (Exception e) {
            return 0L;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Copies the status's bytes into dest. */
    public static boolean copyToFile(Context context, com.belvifen.mifistatut.Models.Status status, File dest) {
        try (java.io.InputStream in = status.isApi30()
                ? context.getContentResolver().openInputStream(status.getDocumentFile().getUri())
                : new java.io.FileInputStream(status.getFile());
             java.io.OutputStream out = new java.io.FileOutputStream(dest)) {
            if (in == null) return false;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            dest.delete();
            return false;
        }
    }

    /** Local date and time, "dd/MM/yyyy HH:mm". */
    public static String formatDate(long millis) {
        return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.FRANCE).format(new java.util.Date(millis));
    }

    /** The play button of a "Mes vocaux" row: ⏸ while playing, else ▶; it stays tappable. */
    public static void setEnabledState(android.view.View view, boolean playing) {
        setPlayingState(view, playing);
    }

    /** Rebuilds the screen (lock icons follow the new quota). */
    public static void restartActivity(android.app.Activity activity) {
        if (!activity.isFinishing()) activity.recreate();
    }

    /** Records name as saved (saved_statuses/names). */
    public static void markSaved(Context context, String name) {
        android.content.SharedPreferences sp = context.getApplicationContext().getSharedPreferences("saved_statuses", 0);
        Set<String> names = new HashSet<>(sp.getStringSet("names", Collections.emptySet()));
        names.add(name);
        sp.edit().putStringSet("names", names).apply();
    }

    /** Records name as saved and tells the user. */
    public static void showSavedMessage(Context context, String name) {
        markSaved(context, name);
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() ->
                Toast.makeText(context, Strings.translate("Statut enregistré dans Téléchargements/Tous status"), Toast.LENGTH_SHORT).show());
    }
    /** The message applied to a Studio folder ("" when none). */
    public static String buildCaption(Context context, String folderName) {
        return context.getSharedPreferences("studio_captions_prefs", Context.MODE_PRIVATE)
                .getString("folder_msg_" + folderName, "");
    }

    /** Applies a message to a Studio folder; a blank message removes it. */
    public static void setFolderCaption(Context context, String folderName, String message) {
        android.content.SharedPreferences.Editor e = context
                .getSharedPreferences("studio_captions_prefs", Context.MODE_PRIVATE).edit();
        if (message == null || message.trim().isEmpty()) e.remove("folder_msg_" + folderName);
        else e.putString("folder_msg_" + folderName, message);
        e.apply();
    }

    /** The saved Studio messages, newest first (stored joined by "|||"). */
    public static java.util.ArrayList<String> loadCaptions(Context context) {
        String joined = context.getSharedPreferences("studio_captions_prefs", Context.MODE_PRIVATE)
                .getString("studio_saved_msgs", "");
        java.util.ArrayList<String> list = new java.util.ArrayList<>();
        for (String msg : joined.split(java.util.regex.Pattern.quote("|||"))) {
            if (!msg.isEmpty()) list.add(msg);
        }
        return list;
    }
    public static void setVisible(android.view.View view, boolean visible) {
        view.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /** Play/pause sign of a player button: ⏸ while playing, ▶ otherwise. */
    public static void setPlayingState(android.view.View button, boolean playing) {
        if (button instanceof android.widget.TextView) {
            ((android.widget.TextView) button).setText(playing ? "\u23F8" : "\u25B6");
        }
    }

    /** The Studio folders as saved by the Studio screen (StudioPrefs/folders_data); unreadable data gives none. */
    public static java.util.ArrayList<org.json.JSONObject> readFolders(Context context) {
        java.util.ArrayList<org.json.JSONObject> list = new java.util.ArrayList<>();
        try {
            org.json.JSONArray array = new org.json.JSONArray(context
                    .getSharedPreferences("StudioPrefs", Context.MODE_PRIVATE).getString("folders_data", "[]"));
            for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        } catch (org.json.JSONException ignored) {
        }
        return list;
    }
}
