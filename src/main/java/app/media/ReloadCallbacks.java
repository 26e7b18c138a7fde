package app.media;

import app.listeners.ActionCallback;
import app.main.Action;

/**
 * perform refreshes the adapter if it exists. reload resets initialLoadDone and only then reloads
 * statuses.
 */
public final class ReloadCallbacks implements ActionCallback, Action {
    public final VideosFragment owner;

    public ReloadCallbacks(VideosFragment owner) {
        this.owner = owner;
    }

    @Override
    public void perform() {
        androidx.recyclerview.widget.i0_2 adapter = this.owner.adapter;
        if (adapter != null) adapter.d();
    }

    @Override
    public void reload() {
        VideosFragment v = this.owner;
        v.initialLoadDone = false;
        v.loadStatuses();
    }
}
