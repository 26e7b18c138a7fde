package app.status.ui;

import android.app.Activity;

import app.tools.AppUtils;
import app.views.ViewUtils;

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
        // Every kind value takes the same branch. The Activity-specific call happens only when the
        // context is an Activity, and refresh always runs last.
        switch (kind) {
            case 0:
            default:
                AppUtils.finishTask(owner.context);
                if (owner.context instanceof Activity) {
                    ViewUtils.finishTask((Activity) owner.context);
                }
                owner.refresh();
                break;
        }
    }
}
