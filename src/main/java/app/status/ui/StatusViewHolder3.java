/*
 * Holds the views of one status row, looked up once by id when the holder is created so that
 * binding code can reuse them. btnMonkeyHide is looked up as a TextView and separator1 as a plain
 * View, while save, btnRemove and share are ImageButtons.
 */
package app.status.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.R;

public final class StatusViewHolder3 extends RecyclerView.ViewHolder {
    public final TextView btnMonkeyHide;
    public final ImageButton btnRemove;
    public final ImageView ivThumbnail;
    public final ImageButton save;
    public final View separator1;
    public final ImageButton share;
    public final ImageView videoIcon;

    public StatusViewHolder3(View view) {
        super(view);
        this.ivThumbnail = (ImageView) view.findViewById(R.id.ivThumbnail);
        this.save = (ImageButton) view.findViewById(R.id.save);
        this.btnRemove = (ImageButton) view.findViewById(R.id.btnRemove);
        this.share = (ImageButton) view.findViewById(R.id.share);
        this.btnMonkeyHide = (TextView) view.findViewById(R.id.btnMonkeyHide);
        this.videoIcon = (ImageView) view.findViewById(R.id.videoIcon);
        this.separator1 = view.findViewById(R.id.separator1);
    }
}
