package app.main;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Returns a fixed expiry. When an activity is given, it also purges the due kept statuses and
 * drops stored tracked paths on every call.
 */
public final class FixedExpiryProvider implements ExpiryProvider {
    public final long expiryMillis;

    public FixedExpiryProvider(long expiryMillis) {
        this.expiryMillis = expiryMillis;
    }

    @Override
    public final long getExpiryMillis(Activity activity) {
        // With a null activity the value is returned with no side effects.
        if (activity != null) {
            FileFilters.runPendingPurge(activity);
            SharedPreferences sp = activity.getSharedPreferences("status_expiry_prefs", 0);
            sp.edit().remove("tracked_paths").apply();
        }
        return expiryMillis;
    }
}
