/*
 * Looks up a status item's thumbnail, action buttons, separator and expiry badge once, when the
 * holder is created, so binding does not search the view tree again.
 */
package app.status.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.R;

public final class StatusViewHolder2 extends RecyclerView.ViewHolder {
    public final ImageButton saveButton;
    public final ImageButton removeButton;
    public final ImageButton shareButton;
    public final ImageView thumbnail;
    public final TextView hideButton;
    public final TextView expiryBadge;
    public final View separatorView;

    public StatusViewHolder2(FrameLayout frameLayout) {
        super(frameLayout);

        // Any lookup returns null when the inflated layout lacks that id; the adapter checks each
        // one before use.
        thumbnail     = frameLayout.findViewById(R.id.ivThumbnail);

        // Action buttons
        saveButton    = frameLayout.findViewById(R.id.save);
        removeButton  = frameLayout.findViewById(R.id.btnRemove);
        shareButton   = frameLayout.findViewById(R.id.share);
        hideButton    = frameLayout.findViewById(R.id.btnMonkeyHide);
        separatorView = frameLayout.findViewById(R.id.separator1);
        // The badge is found by its tag rather than by an id.
        expiryBadge   = frameLayout.findViewWithTag("expiry_badge");
    }
}
