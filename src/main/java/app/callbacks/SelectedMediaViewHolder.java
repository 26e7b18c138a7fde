/*
 * Holds one selected-media row and looks up its thumbnail image and index badge once, when the row
 * is created. Later binds reuse these views without searching the row again.
 */
package app.callbacks;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.R;

public final class SelectedMediaViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;

    public final TextView indexBadge;

    public SelectedMediaViewHolder(View itemView) {
        super(itemView);
        this.thumbnail = (ImageView) itemView.findViewById(R.id.ivSelectedThumb);
        this.indexBadge = (TextView) itemView.findViewById(R.id.tvIndexBadge);
    }
}
