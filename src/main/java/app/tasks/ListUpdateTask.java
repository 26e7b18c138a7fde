/*
 * Applies worker results to views on the main thread, picked by mode. Modes 8 and 9 replace the
 * images or videos tab's list only when value equals the fragment's loadGeneration, so results of
 * an older load are dropped. Mode 10 moves the merge dialog's bar and percent label, and any other
 * mode shows download-all progress as "done / total" on a DownloadDialogState.
 */
package app.tasks;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.DownloadDialogState;
import app.media.ImagesFragment;
import app.media.VideosFragment;

import java.util.List;

/**
 * Main-thread update, by mode: 8 and 9 show a freshly sorted list on the images or videos tab
 * when it still belongs to the newest load; 13 shows "done / total" on the download-all dialog.
 */
public final class ListUpdateTask implements Runnable {
    public final Object target;
    public final int value;
    public final List list;
    public final TextView label;
    public final int mode;

    /**
     * Used by the list modes and the default mode; label stays null.
     */
    public ListUpdateTask(Object target, int value, List list, int mode) {
        this.target = target;
        this.value = value;
        this.list = list;
        this.label = null;
        this.mode = mode;
    }

    /**
     * Used by mode 10; list stays null, so this constructor cannot serve the default mode, which
     * reads list.size().
     */
    public ListUpdateTask(ProgressBar bar, int percent, TextView label, int mode) {
        this.target = bar;
        this.value = percent;
        this.list = null;
        this.label = label;
        this.mode = mode;
    }

    @Override
    public void run() {
        switch (mode) {
            case 8: {
                ImagesFragment fragment = (ImagesFragment) target;
                // A stale generation or a fragment no longer attached drops the result: a list
                // from load 3 arriving after load 4 started is ignored.
                if (value != fragment.loadGeneration || !fragment.isAdded()) return;
                fragment.images.clear();
                fragment.images.addAll(list);
                if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
                // An empty list leaves the loading indicator on, while the empty state is still
                // cleared below.
                if (!list.isEmpty()) ImagesFragment.hideLoading(fragment);
                if (fragment.emptyState != null) fragment.emptyState.setEmpty(false);
                break;
            }
            case 9: {
                VideosFragment fragment = (VideosFragment) target;
                if (value != fragment.loadGeneration || !fragment.isAdded()) return;
                fragment.statuses.clear();
                fragment.statuses.addAll(list);
                if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
                if (!list.isEmpty()) {
                    if (fragment.progressBar != null) fragment.progressBar.setVisibility(View.GONE);
                    if (fragment.swipeRefresh != null) fragment.swipeRefresh.setRefreshing(false);
                }
                if (fragment.emptyState != null) fragment.emptyState.setEmpty(false);
                break;
            }
            case 10: {
                // Voice merge progress: bar and "N%" label of the merge dialog.
                ((ProgressBar) target).setProgress(value);
                if (label != null) label.setText(value + "%");
                break;
            }
            default: {
                DownloadDialogState state = (DownloadDialogState) target;
                if (state.progressBar != null) ((ProgressBar) state.progressBar).setProgress(value);
                // The bar shows value, and the label shows value over the list size: 4 of 10 items
                // gives "4 / 10".
                if (state.statusView != null) ((TextView) state.statusView).setText(value + " / " + list.size());
                break;
            }
        }
    }
}
