/*
 * Holds one grid cell's views, found by view tag inside its FrameLayout: the thumbnail and the
 * share and delete buttons.
 */
package app.media;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class FileViewHolder extends RecyclerView.ViewHolder {

    public final ImageView thumbnail;
    public final ImageButton shareButton;
    public final ImageButton deleteButton;

    public FileViewHolder(FrameLayout container) {
        super(container);
        // findViewWithTag returns null when no child carries the tag, so each field may be null.
        this.thumbnail = container.findViewWithTag("thumb");
        ImageView videoIconOverlay = container.findViewWithTag("vico");
        this.shareButton = container.findViewWithTag("share_btn");
        this.deleteButton = container.findViewWithTag("del_btn");
    }
}
