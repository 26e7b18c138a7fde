/*
 * Actions on one VideosFragment chosen by kind. Kind 0 redraws the adapter. Kind 1 hides the
 * progress bar and stops the swipe-refresh spinner. Kind 2 reloads the statuses unconditionally.
 * Any other kind reloads them only while the fragment is added and has a context.
 */
package app.media;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ViewTask implements Runnable {
    public final int kind;
    public final VideosFragment owner;

    public ViewTask(VideosFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        VideosFragment videosFragment = this.owner;
        switch (kind) {
            case 0:
                androidx.recyclerview.widget.RecyclerView.Adapter adapter = videosFragment.adapter;
                // A null adapter makes this step do nothing.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    break;
                }
                break;
            case 1:
                View view = videosFragment.progressBar;
                if (view != null) {
                    // Each view is null-checked on its own, so a missing progress
                    // bar still lets the refresh indicator stop.
                    view.setVisibility(View.GONE);
                }
                SwipeRefreshLayout swipeRefreshLayout = videosFragment.swipeRefresh;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                    break;
                }
                break;
            case 2:
                int initialState = VideosFragment.INITIAL_STATE;
                // There is no attachment check here, unlike the default branch.
                videosFragment.loadStatuses();
                break;
            default:
                int startState = VideosFragment.INITIAL_STATE;
                // Reload only while the fragment is still attached
                if (videosFragment.isAdded()) {
                    if (videosFragment.getContext() != null) {
                        videosFragment.loadStatuses();
                        break;
                    }
                }
                break;
        }
    }
}
