/*
 * Handles three clicks on a HiddenFilesFragment, chosen by the action id given at construction.
 * Action 0 starts authentication, 1 opens the PIN dialog, and any other id performs a back press
 * on the fragment's activity.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import app.main.SubscriptionPrefs;

public final class ToolbarClickListener implements View.OnClickListener {

    public final int action;
    public final HiddenFilesFragment owner;

    public ToolbarClickListener(HiddenFilesFragment callback, int actionId) {
        action = actionId;
        owner = callback;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                HiddenFilesFragment f = owner;
                f.authenticate();
                return;
            }
            case 1: {
                HiddenFilesFragment f = owner;
                boolean pinSet = false;
                // Without a context pinSet stays false, so the dialog is opened with true, just as
                // when no PIN flag is saved under pin_set.
                if (f.getContext() != null) {
                    Context ctx = f.getContext();
                    SharedPreferences prefs = SubscriptionPrefs.getPrefs(ctx);
                    String KEY_PIN = "pin_set";
                    pinSet = prefs.getBoolean(KEY_PIN, false);
                }
                if (pinSet) f.showPinDialog(false);
                else f.showPinDialog(true);
                return;
            }
            default: {
                HiddenFilesFragment f = owner;
                // Nothing happens when the fragment is no longer attached to an activity.
                if (f.getActivity() != null) {
                    f.getActivity().onBackPressed();
                }
                return;
            }
        }
    }
}
