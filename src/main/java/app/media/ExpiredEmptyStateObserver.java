package app.media;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Empty-state observers of the expired zone's lists: kind 1 the images tab, kind 2 the videos
 * tab. Any change to the list shows or hides the tab's empty message.
 */
public final class ExpiredEmptyStateObserver extends RecyclerView.AdapterDataObserver {
    public final int kind;
    public final Object target;

    public ExpiredEmptyStateObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged() {
        if (kind == 1) {
            app.media.ImagesFragment2 f = (app.media.ImagesFragment2) target;
            if (f.emptyStateHelper != null) f.emptyStateHelper.setEmpty(f.expiredImages.isEmpty());
        } else {
            app.media.VideosFragment3 f = (app.media.VideosFragment3) target;
            if (f.emptyState != null) f.emptyState.setEmpty(f.videos.isEmpty());
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }
}
