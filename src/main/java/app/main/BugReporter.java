/*
 * Keeps a capped queue of scrubbed error reports as a JSON array string in the "bug_reporter"
 * preferences. report() logs a non-fatal error, stores it through enqueueReport and then submits a
 * DispatchTask to the single-thread executor; CrashHandler calls enqueueReport directly with fatal
 * set. enqueueReport uses computeSignature to rate-limit repeated reports. It passes the free-form
 * fields through scrubAndTruncate and adds build, device and install details. appContext must be
 * set before any report can be stored.
 */
package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Enregistre les plantages et erreurs de l'application dans une file locale.
// L'enregistrement est synchrone (commit) ; le traitement qui suit s'effectue de façon asynchrone.
public abstract class BugReporter {
    private static final String PREFS = "bug_reporter";
    /**
     * One worker thread, so submitted dispatch tasks run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Must be assigned before reporting: report() does nothing while it is null, and enqueueReport
     * dereferences it directly.
     */
    public static Context appContext;

    public static String scrubAndTruncate(int limit, String text) {
        if (text == null)
            return "";
        String scrubbed = text.replaceAll("content://\\S+", "<uri>").replaceAll("file://\\S+", "<path>").replaceAll("/(storage|sdcard|data|mnt)/\\S+", "<path>").replaceAll("[\\w.+-]+@[\\w-]+\\.[\\w.]+", "<email>").replaceAll("\\+?\\d[\\d\\s().-]{7,}\\d", "<num>").replaceAll("WS-[A-Z0-9]{4}-[A-Z0-9]{4}", "<code>");
        // Truncation runs after scrubbing, so a 700-character message keeps its first 600
        // characters of already-replaced text.
        if (scrubbed.length() > limit)
            scrubbed = scrubbed.substring(0, limit);
        return scrubbed;
    }

    /**
     * Synchronized because the queue is read, changed and written back as one string; two
     * overlapping calls could each read the same queue, and one report would be lost.
     */
    public synchronized static void enqueueReport(String source, Throwable err, boolean fatal) throws JSONException {
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, 0);
        String sig = computeSignature(source, err);
        long current = System.currentTimeMillis();
        String lastKey = "last_" + sig;
        // This is 0 when the signature was never stored, so its first report always passes the
        // cooldown.
        long last = prefs.getLong(lastKey, 0L);
        long COOLDOWN_MS = 3600000L;
        // Non-fatal reports with the same signature are dropped for one hour after the last stored
        // one; fatal reports bypass this check and still reset the timer.
        if (!fatal && current - last < COOLDOWN_MS)
            return;
        JSONArray arr = new JSONArray(prefs.getString("queue", "[]"));
        if (arr.length() >= 20) {
            // Garde les 19 plus récents pour laisser la place au nouveau rapport.
            JSONArray trimmed = new JSONArray();
            // With exactly 20 entries this copies indices 1 to 19 and drops the oldest, so the
            // queue is back at 20 after the append.
            for (int i = arr.length() - 19; i < arr.length(); i++) {
                Object obj = arr.get(i);
                trimmed.put(obj);
            }
            arr = trimmed;
        }
        JSONObject report = new JSONObject();
        report.put("signature", sig);
        report.put("source", scrubAndTruncate(120, source));
        // String.valueOf turns a null message into the text "null" before scrubbing.
        report.put("message", scrubAndTruncate(600, String.valueOf(err.getMessage())));
        report.put("exception", err.getClass().getName());
        StringWriter sw = new StringWriter();
        err.printStackTrace(new PrintWriter(sw));
        report.put("stack", scrubAndTruncate(6000, sw.toString()));
        report.put("fatal", fatal);
        // Stays "?" when the package lookup throws.
        String appVersion = "?";
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception ignored) {
        }
        report.put("appVersion", appVersion);
        long versionCode = 0L;
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // API 28 added the long version code; older releases only have the int field.
            versionCode = Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        } catch (Exception ignored) {
        }
        report.put("versionCode", versionCode);
        String device = Build.MANUFACTURER + " " + Build.MODEL;
        report.put("device", device);
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        report.put("androidVersion", androidVersion);
        // Generated once and reused by every later report; apply is enough here because the
        // in-memory preferences hold the value at once.
        String installId = prefs.getString("install_id", null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString("install_id", installId).apply();
        }
        report.put("installId", installId);
        report.put("occurredAt", current);
        arr.put(report);
        // commit writes synchronously, so a fatal report is on disk before CrashHandler hands over
        // to the default handler. The cooldown timestamp is saved in the same edit.
        prefs.edit().putString("queue", arr.toString()).putLong(lastKey, current).commit();
    }

    public static void report(String source, Throwable err) {
        if (appContext != null && err != null) {
            Log.w("BugReporter", source, err);
            try {
                // Any failure while storing is swallowed, so reporting never throws into the
                // caller.
                enqueueReport(source, err, false);
            } catch (Throwable ignored) {
            }

            if (appContext != null)
                executor.execute(new DispatchTask(1));
        }
    }

    /**
     * Joins source, the exception class and up to the first three stack frames with '|', as in
     * "sync|java.io.IOException|f0|f1|f2", and returns the hex form of that string's hashCode.
     * Errors of one type thrown from one place therefore share a signature whatever their message
     * is. A negative hash yields eight hex digits.
     */
    public static String computeSignature(String source, Throwable err) {
        StringBuilder sb = new StringBuilder(source);
        sb.append('|').append(err.getClass().getName());
        StackTraceElement[] stack = err.getStackTrace();
        for (int i = 0; i < Math.min(3, stack.length); i++)
            sb.append('|').append(stack[i]);
        return Integer.toHexString(sb.toString().hashCode());
    }
}
