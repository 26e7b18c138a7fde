/*
 * Callback bound to an ImagesFragment: a reload clears its pending-refresh flag and reloads the
 * images, while perform only redraws the adapter's current data.
 */
package app.media;

import androidx.recyclerview.widget.RecyclerView;

import app.events.ActionCallback;
import app.main.Action;

public final class FileListCallback implements ActionCallback, Action {
    public final ImagesFragment fragment;

    public FileListCallback(ImagesFragment imagesFragment) {
        this.fragment = imagesFragment;
    }

    @Override
    public final void onReload() {
        ImagesFragment imagesFragment = this.fragment;
        imagesFragment.pendingRefresh = false;
        imagesFragment.loadImages();
    }

    @Override
    public final void perform() {
        RecyclerView.Adapter adapter = this.fragment.adapter;
        if (adapter != null) {
            // Redraws every row, since no single changed position is known here.
            adapter.notifyDataSetChanged();
        }
    }
}
