/*
 * Runnable that asks PrefsHelper.loadThumbnail to load the thumbnail for one status, passing a
 * ReloadRunnable built with kind 1 as the callback.
 */
package app.status.ui;


import helpers.PrefsHelper;
import com.belvifen.mifistatut.Models.Status;

public final class StatusOpenTask implements Runnable {

    public final StatusAdapter owner;
    public final Status status;

    public StatusOpenTask(StatusAdapter owner, Status status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {

        // The owner's context is read when the task runs, not when it is created.
        PrefsHelper.loadThumbnail(
                owner.context,
                status,
                new ReloadRunnable(owner, 1)
        );
    }
}
