/*
 * Dialog dismiss listener whose effect depends on actionType: 0 clears the DialogGuard flag, 1
 * clears and stops AudioPlayer, and any other value resets MediaPlayback's dialog state.
 */
package app.main;

import android.content.DialogInterface;

import app.dialogs.DialogGuard;

public final class DismissAction implements DialogInterface.OnDismissListener {
    public final int actionType;

    public DismissAction(int actionType) {
        this.actionType = actionType;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (actionType) {
            case 0:
                DialogGuard.showing = false;
                break;
            case 1:
                AudioPlayer.dialog = null;
                AudioPlayer.stop();
                break;
            default:
                MediaPlayback.dialog = null;
                MediaPlayback.dialogState = null;
                // The pending action is taken and cleared before refresh and before it runs. It
                // therefore runs at most once per dismissal, and any exception it throws is
                // swallowed.
                Runnable pendingPermCheck = MediaPlayback.pendingAction;
                MediaPlayback.pendingAction = null;
                MediaPlayback.refresh();
                if (pendingPermCheck != null)
                    try {
                        pendingPermCheck.run();
                    } catch (Exception ignored) {
                    }
        }
    }
}
