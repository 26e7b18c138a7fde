/*
 * Reacts to a boolean toggle result in one of three ways chosen by mode, and target and extra are
 * cast to different types in each mode. Mode 0 records last_glance when enabled; when disabled, it
 * starts a PendingGlanceTask on a new thread with the activity, its application context and the
 * dependent views. Mode 1 saves expired_zone_enabled, then either shows an explanatory toast or
 * starts a DispatchTask that carries a ViewUpdateTask. Any other mode writes favori_enabled and
 * shows or hides a layout to match.
 */
package app.callbacks;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.main.Strings;
import app.prefs.PrefsHelper;
import app.views.ViewUpdateTask;

import com.belvifen.mifistatut.SettingsActivity;

public final class PreferenceToggleCallback implements BooleanCallback {
    /**
     * Untyped because its type depends on mode: a SettingsActivity for modes 0 and 1,
     * SharedPreferences otherwise. A mismatch throws ClassCastException in onResult.
     */
    private final Object target;
    private final int mode;
    /**
     * A View array for modes 0 and 1 and a LinearLayout otherwise, cast the same way as target.
     */
    private final Object extra;

    public PreferenceToggleCallback(Object target, int mode, Object extra) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public void onResult(boolean enabled) {
        switch (this.mode) {
            case 0:
                SettingsActivity activity = (SettingsActivity) target;
                View[] dependents = (View[]) extra;
                // Only the enabled case writes last_glance here. The disabled case writes no
                // preference in this method and starts the background task instead.
                if (enabled) {
                    PrefsHelper.putBoolean(activity, "last_glance", true);
                    return;
                }
                Context appContext = activity.getApplicationContext();
                new Thread(new PendingGlanceTask(activity, appContext, dependents)).start();
                return;
            case 1:
                Context context = (SettingsActivity) target;
                View[] dependentSheet = (View[]) extra;
                // Unlike mode 0, the new value is saved before branching, so it is stored
                // whichever way the toggle went.
                PrefsHelper.putBoolean(context, "expired_zone_enabled", enabled);
                if (enabled) {
                    Toast.makeText(context, Strings.localize("Les expirés sont déplacés vers la Zone des Expirés (menu ☰)."), Toast.LENGTH_SHORT).show();
                    return;
                }
                ViewUpdateTask applyTask = new ViewUpdateTask(context, 27, dependentSheet);
                Context applicationContext = context.getApplicationContext();
                // The work runs on a fresh thread, with the ViewUpdateTask (mode 27, holding the
                // dependent views) passed to DispatchTask together with mode 2.
                new Thread(new DispatchTask(context, applicationContext, applyTask, 2)).start();
                return;
            default:
                SharedPreferences prefs = (SharedPreferences) target;
                LinearLayout expiredSheet = (LinearLayout) extra;
                prefs.edit().putBoolean("favori_enabled", enabled).apply();
                // GONE, unlike INVISIBLE, also removes the layout's space when the toggle is off.
                expiredSheet.setVisibility(enabled ? View.VISIBLE : View.GONE);
                return;
        }
    }
}
