package app.util;

import androidx.fragment.app.FragmentActivity;

import app.callbacks.ExpiryCheckTask;
import app.main.AccessManager;

import com.belvifen.mifistatut.MainActivity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** A load found kept statuses close to their end: run the "last glance" check. */
    public static void notifyNewStatuses(FragmentActivity activity) {
        if (activity instanceof MainActivity) {
            new Thread(new ExpiryCheckTask((MainActivity) activity, true, true, AccessManager.isSubscriptionActive(activity))).start();
        }
    }
}
