/*
 * RecyclerView holder for one media cell that keeps its thumbnail and label views; DispatchTask
 * action 5 checks the thumbnail's tag before setting a bitmap.
 */
package app.callbacks;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class MediaViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final TextView label;

    public MediaViewHolder(final FrameLayout itemView, final ImageView thumbnail, final TextView label) {
        super(itemView);
        this.thumbnail = thumbnail;
        this.label = label;
    }
}
