/*
 * Holds the views of one folder-media row, looked up once by id from the inflated item layout.
 */
package app.status.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.R;

public final class MediaViewHolder extends RecyclerView.ViewHolder {

    public final ImageView thumbnail;
    public final ImageView videoIcon;
    public final View selectionOverlay;
    /**
     * Not final, and findViewById may return null if the layout lacks the id, which is why
     * FolderMediaAdapter null-checks chainBadge before use.
     */
    public View chainBadge;
    public TextView chainNumber;

    public MediaViewHolder(View itemView) {
        super(itemView);
        this.thumbnail = (ImageView) itemView.findViewById(R.id.imgMediaThumbnail);
        this.videoIcon = (ImageView) itemView.findViewById(R.id.imgVideoIcon);
        this.selectionOverlay = itemView.findViewById(R.id.viewSelectionOverlay);
        this.chainBadge = itemView.findViewById(R.id.chainBadge);
        this.chainNumber = (TextView) itemView.findViewById(R.id.tvChainNumber);
        this.chainBadge = itemView.findViewById(R.id.chainBadge);
        this.chainNumber = (TextView) itemView.findViewById(R.id.tvChainNumber);
    }
}
