/*
 * Starts PrefsHelper.loadThumbnail for the held status with the adapter's context, passing a
 * FinishRunnable built from the adapter and 1 as the callback; PremiumClickListener's mode 0
 * creates and runs it.
 */
package app.status.ui;


import android.content.Context;

import com.belvifen.mifistatut.Models.Status;

import helpers.PrefsHelper;

public final class StatusPreviewRunnable implements Runnable{
    public final StatusAdapter2 adapter;
    public final Status status;

    public StatusPreviewRunnable(StatusAdapter2 paramStatusAdapter2, Status paramStatus) {
        this.adapter = paramStatusAdapter2;
        this.status = paramStatus;
    }

    /**
     * Only starts the load; the callback runs whenever loadThumbnail invokes it.
     */
    public void run() {
        Context context = this.adapter.context;
        Status status1 = this.status;
        StatusAdapter2 statusAdapter2 = this.adapter;
        PrefsHelper.loadThumbnail(context, status1, new FinishRunnable(statusAdapter2, 1));
    }
}
