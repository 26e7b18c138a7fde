package app.callbacks;

import android.net.Uri;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.i0_2;
import androidx.recyclerview.widget.i1_2;

import app.player.ui.ActionClickListener;

import com.bumptech.glide.Glide;
import com.belvifen.mifistatut.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the chosen media. items must hold Uri values, because each entry is cast to Uri when
 * bound.
 */
public final class SelectedMediaAdapter extends i0_2 {
    public final List items;
    public final SelectedMediaCallback callback;

    public SelectedMediaAdapter(ArrayList items, SelectedMediaCallback callback) {
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int a() {
        return this.items.size();
    }

    @Override
    public i1_2 h(RecyclerView parent, int viewType) {
        return new SelectedMediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_media, parent, false));
    }

    @Override
    public void g(i1_2 holder, final int position) {
        SelectedMediaViewHolder mediaHolder = (SelectedMediaViewHolder) holder;
        Glide.with(mediaHolder.a.getContext()).load((Uri) this.items.get(position)).into(mediaHolder.thumbnail);
        // The badge shows the 1-based position; position 0 shows "1".
        mediaHolder.indexBadge.setText(String.valueOf(position + 1));
        // Each click passes the bound position and this adapter to ActionClickListener mode 4.
        mediaHolder.a.setOnClickListener(new ActionClickListener(position, 4, this));
    }
}
