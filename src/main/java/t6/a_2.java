package t6;

import android.app.Activity;

/** The download-all step after a copy: the status counts as saved. */
public final class a_2 {

    private a_2() {
    }

    public static void h0(Activity activity, String name) {
        app.util.ViewUtils.markSaved(activity, name);
    }
}
