/*
 * Looks up a status row's thumbnail, save, share, remove and hide controls, play icon, separator
 * and expiry badge once per created row, so binding does not search the layout again. The badge is
 * found by tag rather than by id. Any lookup that finds nothing leaves a null field, which is why
 * the adapter checks each control before use.
 */
package app.status.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.R;

public final class StatusViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbnail;
    public final ImageButton saveButton;
    public final ImageButton removeButton;
    public final ImageButton shareButton;
    public final TextView hideButton;
    public final ImageView videoIcon;
    public final View separator;
    public final TextView expiryBadge;

    public StatusViewHolder(FrameLayout containerLayout) {
        super(containerLayout);
        this.thumbnail = containerLayout.findViewById(R.id.ivThumbnail);
        this.saveButton = containerLayout.findViewById(R.id.save);
        this.removeButton = containerLayout.findViewById(R.id.btnRemove);
        this.shareButton = containerLayout.findViewById(R.id.share);
        this.hideButton = containerLayout.findViewById(R.id.btnMonkeyHide);
        this.videoIcon = containerLayout.findViewById(R.id.videoIcon);
        this.separator = containerLayout.findViewById(R.id.separator1);
        this.expiryBadge = containerLayout.findViewWithTag("expiry_badge");
    }
}
