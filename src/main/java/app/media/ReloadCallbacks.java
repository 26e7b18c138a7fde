/*
 * Adapts one VideosFragment to three callback interfaces. perform() redraws the adapter's current
 * data. reload() and the swipe-to-refresh onRefresh() both reset initialLoadDone and load the
 * statuses again.
 */
package app.media;

import app.listeners.ActionCallback;
import app.main.Action;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ReloadCallbacks implements ActionCallback, Action, SwipeRefreshLayout.OnRefreshListener {
    public final VideosFragment owner;

    public ReloadCallbacks(VideosFragment owner) {
        this.owner = owner;
    }

    @Override
    public void perform() {
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = this.owner.adapter;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void reload() {
        VideosFragment v = this.owner;
        // initialLoadDone is cleared before loadStatuses is called, so the load sees the reset
        // flag.
        v.initialLoadDone = false;
        v.loadStatuses();
    }

    @Override
    public void onRefresh() {
        reload();
    }
}
