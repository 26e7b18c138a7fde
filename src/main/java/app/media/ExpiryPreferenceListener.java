/*
 * Preference listener shared by the image and video status fragments. Kind 0 treats owner as an
 * ImagesFragment and any other kind treats it as a VideosFragment. When either of the two expiry
 * keys changes and the fragment is attached with a context, it clears that fragment's flag,
 * applies the new setting, then posts a reload to the main looper 150 ms later.
 */
package app.media;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ExpiryPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final int kind;
    public final androidx.fragment.app.Fragment owner;

    public ExpiryPreferenceListener(int kind, androidx.fragment.app.Fragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        switch (kind) {
            case 0: {
                // This cast throws ClassCastException if kind 0 is paired with an owner that is
                // not an ImagesFragment. The same holds for VideosFragment in the default branch.
                ImagesFragment self = (ImagesFragment) owner;
                if ("expired_zone_enabled".equals(key)
                        || "statut_expire_on".equals(key)) {
                    // Changes to any other key, or while the fragment is detached, do nothing.
                    if (self.isAdded()) {
                        if (self.getContext() == null) return;
                        self.pendingRefresh = false;
                        self.applyExpiryToggle();
                        // Posting through a Handler on the main looper runs the reload on the main
                        // thread after this callback returns, whatever thread delivered the
                        // change.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new DeferredAction(self, 4),
                                150);
                    }
                }
                break;
            }
            default: {
                VideosFragment self = (VideosFragment) owner;
                if ("expired_zone_enabled".equals(key)
                        || "statut_expire_on".equals(key)) {
                    if (self.isAdded()) {
                        if (self.getContext() == null) return;
                        self.initialLoadDone = false;
                        self.mergeNewStatuses();
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new ViewTask(self, 2),
                                150);
                    }
                }
            }
        }
    }
}
