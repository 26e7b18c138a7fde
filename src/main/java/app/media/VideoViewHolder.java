/*
 * Holds one grid cell's thumbnail and play icon, found by the tags thumb and play_icon; either
 * field is null if the container lacks that tag.
 */
package app.media;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class VideoViewHolder extends RecyclerView.ViewHolder {

    public final ImageView thumbView;
    public final ImageView playIcon;

    public VideoViewHolder(FrameLayout container) {
        super(container);
        
        thumbView = container.findViewWithTag("thumb");
        playIcon = container.findViewWithTag("play_icon");
    }
}
