package app.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.media.ImagesFragment2;

/** Pull-to-refresh of the expired zone's images tab (kind 29): reloads the list. */
public final class PendingMessage implements SwipeRefreshLayout.OnRefreshListener {
    public final int kind;
    public final Object target;

    public PendingMessage(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onRefresh() {
        ((ImagesFragment2) target).loadImages();
    }
}
