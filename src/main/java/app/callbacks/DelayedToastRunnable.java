/*
 * A Runnable whose mode chooses what happens when it runs. Modes 0 and 1 run the wrapped action
 * and then show a short toast. Any other mode wraps the action in a SwitchRunnable and passes it
 * to UiQueue.runIfAlive, along with the context when it is an Activity.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.main.Strings;
import app.main.UiQueue;
import app.status.ui.SwitchRunnable;

public final class DelayedToastRunnable implements Runnable {
    private final Context context;
    private final Runnable action;
    private final int mode;

    public DelayedToastRunnable(int mode, Context context, Runnable action) {
        this.mode = mode;
        this.action = action;
        this.context = context;
    }

    /**
     * The two-argument form fixes mode 2, which falls to the default branch.
     */
    public DelayedToastRunnable(Context context, Runnable action) {
        this.mode = 2;
        this.context = context;
        this.action = action;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                // The action runs before the toast, so the message appears only if the action
                // returns without throwing.
                this.action.run();
                Toast.makeText(this.context, Strings.localize("Statuts expirés supprimés. Expiration désactivée."), 0).show();
                return;
            case 1:
                this.action.run();
                Toast.makeText(this.context, Strings.localize("Statuts expirés supprimés. Délai réduit."), 0).show();
                return;
            default:
                Context context = this.context;
                // A non-Activity context is passed as null rather than cast, which would throw
                // ClassCastException.
                UiQueue.runIfAlive(context instanceof Activity ? (Activity) context : null, new SwitchRunnable(13, this.action));
                return;
        }
    }
}
