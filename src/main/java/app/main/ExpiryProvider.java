/*
 * Supplies an expiry time in milliseconds for a given activity.
 */
package app.main;

import android.app.Activity;

public interface ExpiryProvider {
    long getExpiryMillis(Activity activity);
}
