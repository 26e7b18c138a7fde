/*
 * Shares the held status from the adapter's context, then refreshes app state, restarts the
 * hosting activity when the context is an Activity and rebinds the whole list.
 */
package app.status.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.main.StatusShareHelper;
import com.belvifen.mifistatut.Models.Status;

import app.util.AppUtils;
import app.util.ViewUtils;

/**
 * Both actions run the same steps in the same order: shareStatus on the status, a state refresh, an
 * activity restart when possible, then d on the adapter.
 */
public final class StatusClickListener3 implements View.OnClickListener{
    /**
     * Only selects a branch; both branches behave the same.
     */
    public final int action;
    public final StatusAdapter2 adapter;
    public final Status status;

    public StatusClickListener3(StatusAdapter2 paramStatusAdapter2, Status paramStatus, int paramInt) {
        this.action = paramInt;
        this.adapter = paramStatusAdapter2;
        this.status = paramStatus;
    }

    public void onClick(View paramView) {
        switch (this.action) {
            case 0: {
                // The share is started before the refresh and the restart.
                StatusShareHelper.shareStatus(this.adapter.context, this.status);
                AppUtils.refreshState(this.adapter.context);
                Context context = this.adapter.context;
                if (context instanceof Activity)
                    ViewUtils.restartActivity((Activity)context);
                // Rebinds every row, not only the shared one.
                this.adapter.notifyDataSetChanged();
                return;
            }
            default: {
                StatusShareHelper.shareStatus(this.adapter.context, this.status);
                AppUtils.refreshState(this.adapter.context);
                Context context = this.adapter.context;
                if (context instanceof Activity)
                    ViewUtils.restartActivity((Activity)context);
                this.adapter.notifyDataSetChanged();
                return;
            }
        }
    }
}
