package app.main;

import android.app.Activity;

/** The download-all step after a copy: the status counts as saved. */
public final class SavedStatusMarker {

    private SavedStatusMarker() {
    }

    public static void markSaved(Activity activity, String name) {
        app.util.ViewUtils.markSaved(activity, name);
    }
}
