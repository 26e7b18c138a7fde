package app.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * The free account's quota: FREE_QUOTA downloads or shares, then a 12 h pause
 * (prefs free_quota: "used", "pause_until").
 */
public final class AccountLimits {

    public static final int FREE_QUOTA = 5;
    public static final long PAUSE_MS = 12L * 60 * 60 * 1000;

    private AccountLimits() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("free_quota", Context.MODE_PRIVATE);
    }

    /** Counts count downloads/shares; reaching the quota starts the pause. */
    public static void consume(Context context, int count) {
        if (AccessManager.isSubscriptionActive(context) || count <= 0) return;
        remainingDownloads(context);
        SharedPreferences sp = prefs(context);
        int used = sp.getInt("used", 0) + count;
        SharedPreferences.Editor editor = sp.edit().putInt("used", used);
        if (used >= FREE_QUOTA && sp.getLong("pause_until", 0L) == 0L) {
            editor.putLong("pause_until", System.currentTimeMillis() + PAUSE_MS);
        }
        editor.apply();
    }

    /** Downloads/shares left before the pause; 0 during the pause. A finished pause resets it. */
    public static int remainingDownloads(Context context) {
        SharedPreferences sp = prefs(context);
        long until = sp.getLong("pause_until", 0L);
        if (until != 0L && System.currentTimeMillis() >= until) {
            sp.edit().putInt("used", 0).putLong("pause_until", 0L).apply();
        }
        if (sp.getLong("pause_until", 0L) != 0L) return 0;
        return Math.max(0, FREE_QUOTA - sp.getInt("used", 0));
    }

    public static long pauseRemaining(Context context) {
        long until = prefs(context).getLong("pause_until", 0L);
        return until == 0L ? 0L : Math.max(0L, until - System.currentTimeMillis());
    }

    /** 5400000 gives "1 h 30 min", 120000 gives "2 min". */
    public static String formatDuration(long ms) {
        long hours = ms / 3600000L;
        long minutes = ms % 3600000L / 60000L;
        if (hours > 0) return hours + " h " + minutes + " min";
        return Math.max(1L, minutes) + " min";
    }

    /** How many statuses a free download-all may take now. */
    public static int getFreeLimit(Context context) {
        return remainingDownloads(context);
    }

    public static void showUpgradePrompt(Activity activity) {
        Toast.makeText(activity, Strings.translate("Limite du compte gratuit atteinte : patientez ")
                + formatDuration(pauseRemaining(activity)) + ".", Toast.LENGTH_LONG).show();
    }
}
