/*
 * Grid adapter for a list of media path strings. Each bind loads the path as a thumbnail with
 * Glide, shows a play icon for paths judged to be video, and shows a part badge when
 * MediaPartUtils finds part numbers in the path. Selected rows get an overlay, driven by the
 * positions in selectedPositions. Each row click goes to an ActionClickListener built with kind 2
 * and the holder.
 */
package app.status.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.player.EmptyStateHelper;
import com.belvifen.mifistatut.R;

import java.util.HashSet;
import java.util.List;

public final class FolderMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds boxed Integer row positions, not paths, so a selection follows the slot rather than
     * the item if the list is reordered; onBindViewHolder checks it with
     * Integer.valueOf(position).
     */
    public final HashSet selectedPositions = new HashSet();
    public final Context context;
    /**
     * Every element is cast to String on bind, so the list must hold only path strings.
     */
    public final List items;
    public final EmptyStateHelper listener;

    public FolderMediaAdapter(Context context2, List imageList, EmptyStateHelper listener2) {
        this.context = context2;
        this.items = imageList;
        this.listener = listener2;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder h = (MediaViewHolder) holder;
        String itemPath = (String) this.items.get(position);
        // Matches on the lowercased path, so a ".mp4" suffix counts as video, and so does "video"
        // anywhere unless the path ends with an image extension such as "/dl/Video_1.jpg".
        String lowerPath = itemPath.toLowerCase();
        boolean isVideo = lowerPath.endsWith(".mp4") || (lowerPath.contains("video") && !lowerPath.matches(".*\\.(jpe?g|png|gif|webp|bmp|heic)$"));

        com.bumptech.glide.Glide.with(this.context).load(itemPath).into(h.thumbnail);
        h.videoIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
        // A null result means the path carries no part numbers, and the badge is hidden. The
        // chainBadge null checks cover layouts where findViewById returned nothing.
        int[] partNumbers = app.main.MediaPartUtils.parsePartNumbers(itemPath);
        if (partNumbers == null || h.chainBadge == null) {
            if (h.chainBadge != null) h.chainBadge.setVisibility(View.GONE);
        } else {
            h.chainBadge.setVisibility(View.VISIBLE);
            h.chainNumber.setText(app.main.MediaPartUtils.formatPartLabel(partNumbers));
        }
        // Visibility is set in both states because holders are recycled, and a stale overlay would
        // otherwise stay on a reused row.
        h.selectionOverlay.setVisibility(this.selectedPositions.contains(Integer.valueOf(position)) ? View.VISIBLE : View.GONE);

        // A new listener is attached on every bind so the click always refers to the holder's
        // current binding.
        h.itemView.setOnClickListener(new ActionClickListener(this, 2, h));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        return new MediaViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_folder_media, parent, false));
    }
}
