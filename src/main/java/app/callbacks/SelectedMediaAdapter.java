/*
 * A RecyclerView adapter over a list of media Uris. It inflates one item_selected_media row per
 * entry and loads the Uri into the row's thumbnail with Glide. It labels each row with its 1-based
 * position and gives it an ActionClickListener carrying that position, mode 4 and this adapter.
 */
package app.callbacks;

import android.net.Uri;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;

import app.player.ui.ActionClickListener;

import com.bumptech.glide.Glide;
import com.belvifen.mifistatut.R;

import java.util.ArrayList;
import java.util.List;

public final class SelectedMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw List whose entries must be Uri, since onBindViewHolder casts each one.
     */
    public final List items;
    public final StoryPickResultCallback callback;

    public SelectedMediaAdapter(ArrayList items, StoryPickResultCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        return new SelectedMediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_media, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SelectedMediaViewHolder mediaHolder = (SelectedMediaViewHolder) holder;
        Glide.with(mediaHolder.itemView.getContext()).load((Uri) this.items.get(position)).into(mediaHolder.thumbnail);
        // Position 0 shows "1", position 1 shows "2", and so on.
        mediaHolder.indexBadge.setText(String.valueOf(position + 1));
        // A new listener is set on every bind, so a recycled row reports its current position
        // rather than an earlier one.
        mediaHolder.itemView.setOnClickListener(new ActionClickListener(position, 4, this));
    }
}
