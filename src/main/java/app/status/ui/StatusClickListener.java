/*
 * Shares the status captured at construction, so a click acts on the status that was bound even if
 * the adapter's list changes later. The mode only decides whether the adapter then rebinds its
 * rows.
 */
package app.status.ui;

import android.view.View;

import com.belvifen.mifistatut.Models.Status;

/**
 * Click handler bound to one status. Every mode calls StatusShareHelper.shareStatus with the adapter's context.
 */
public final class StatusClickListener implements View.OnClickListener {
    /**
     * Modes 0 and 1 are the rebinding ones; any other value, such as the 2 passed by
     * PreviewRunnable, takes the default branch.
     */
    public final int switchingField;
    public final Status status;
    public final StatusAdapter adapter;

    public StatusClickListener(StatusAdapter statusAdapter, Status status, int i) {
        this.switchingField = i;
        this.adapter = statusAdapter;
        this.status = status;
    }

    @Override
    public final void onClick(View view) {
        int i = this.switchingField;
        StatusAdapter statusAdapter = this.adapter;
        Status status = this.status;
        switch (i) {
            // Modes 0 and 1 behave the same and also call statusAdapter.notifyDataSetChanged().
            case 0:
                app.main.StatusShareHelper.shareStatus(statusAdapter.context, status);
                statusAdapter.notifyDataSetChanged();
                return;
            case 1:
                app.main.StatusShareHelper.shareStatus(statusAdapter.context, status);
                statusAdapter.notifyDataSetChanged();
                return;
            default:
                app.main.StatusShareHelper.shareStatus(statusAdapter.context, status);
                return;
        }
    }
}
