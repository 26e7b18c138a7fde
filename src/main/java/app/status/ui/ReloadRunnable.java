/*
 * Refreshes app state through AppUtils.refreshState, restarts the adapter's context when it is an
 * Activity, then tells the adapter that all its data changed. Both action branches run these same
 * steps in the same order.
 */
package app.status.ui;

import android.app.Activity;
import android.content.Context;

import app.util.AppUtils;
import app.util.ViewUtils;

public final class ReloadRunnable implements Runnable{
    /**
     * Only selects a branch; every value leads to the same steps.
     */
    public final int action;
    public final StatusAdapter owner;

    public ReloadRunnable(StatusAdapter param1StatusAdapter, int param1Int) {
        this.action = param1Int;
        this.owner = param1StatusAdapter;
    }

    public void run() {
        switch (this.action) {
            case 0: {
                AppUtils.refreshState(this.owner.context);
                Context context = this.owner.context;
                if (context instanceof Activity)
                    ViewUtils.restartActivity((Activity)context);
                // Runs even when the context is not an Activity, so the list is still rebound
                // after the refresh.
                this.owner.notifyDataSetChanged();
                return;
            }
            default: {
                AppUtils.refreshState(this.owner.context);
                Context context = this.owner.context;
                if (context instanceof Activity)
                    ViewUtils.restartActivity((Activity)context);
                this.owner.notifyDataSetChanged();
                return;
            }
        }
    }
}
