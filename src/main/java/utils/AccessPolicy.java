package utils;

import android.content.Context;

import app.main.AccessManager;
import app.main.AccountLimits;

/** A free account may still use a gated action while its quota lasts. */
public final class AccessPolicy {

    private AccessPolicy() {
    }

    public static boolean hasTrialAccess(Context context) {
        return !AccessManager.isSubscriptionActive(context) && AccountLimits.remainingDownloads(context) > 0;
    }
}
