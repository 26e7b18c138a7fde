/*
 * Starts PrefsHelper.loadThumbnail for the held status using the adapter's context, passing a
 * HideViewRunnable built from the adapter, the button and 0 as the callback.
 */
package app.status.ui;


import android.widget.ImageButton;

import com.belvifen.mifistatut.Models.Status;

import helpers.PrefsHelper;

public final class ButtonImageLoadRunnable implements Runnable{
    public final StatusAdapter owner;
    public final ImageButton button;
    public final Status status;

    public ButtonImageLoadRunnable(StatusAdapter param1StatusAdapter, Status param1Status, ImageButton param1ImageButton) {
        this.owner = param1StatusAdapter;
        this.status = param1Status;
        this.button = param1ImageButton;
    }

    /**
     * Only starts the load; the callback runs whenever loadThumbnail invokes it.
     */
    public void run() {
        StatusAdapter statusAdapter = this.owner;
        PrefsHelper.loadThumbnail(statusAdapter.context, this.status, new HideViewRunnable(statusAdapter, this.button, 0));
    }
}
