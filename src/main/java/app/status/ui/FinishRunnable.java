/*
 * Runnable with one behavior for every kind value: it refreshes app state for the owner's context,
 * restarts that context when it is an Activity, then tells the StatusAdapter2 owner to redraw all
 * rows.
 */
package app.status.ui;

import android.app.Activity;

import app.util.AppUtils;
import app.util.ViewUtils;

public final class FinishRunnable implements Runnable {
    public final int kind;
    public final StatusAdapter2 owner;

    public FinishRunnable(StatusAdapter2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        StatusAdapter2 owner = this.owner;
        switch (kind) {
            case 0:
            default:
                AppUtils.refreshState(owner.context);
                if (owner.context instanceof Activity) {
                    ViewUtils.restartActivity((Activity) owner.context);
                }
                owner.notifyDataSetChanged();
                break;
        }
    }
}
