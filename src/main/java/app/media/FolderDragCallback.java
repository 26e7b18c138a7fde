/*
 * Handles dragging in a folder's media grid. A drag swaps the folder's images step by step and
 * keeps the adapter's selected positions on the same media. A press released without a net move
 * toggles that item's selection instead. fromPosition and toPosition hold -1 outside a drag; they
 * are set in onSelectedChanged, advanced in onMove, and read and reset in clearView. After a real
 * move the folders are saved through the host and the folder's row at position is redrawn.
 */
package app.media;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.status.ui.FolderMediaAdapter;

import com.belvifen.mifistatut.Models.StudioFolder;
import com.belvifen.mifistatut.R;

public final class FolderDragCallback extends ItemTouchHelper.Callback {
    public final StudioFragment host;
    public final StudioFolder folder;
    public final FolderMediaAdapter adapter;
    public final ImageButton actionButton;
    public final int position;
    public int fromPosition = -1, toPosition = -1;

    public FolderDragCallback(StudioFragment host, StudioFolder folder, FolderMediaAdapter adapter, ImageButton confirmIcon, int folderPosition) {
        super();
        this.host = host;
        this.folder = folder;
        this.adapter = adapter;
        actionButton = confirmIcon;
        position = folderPosition;
    }

    /** Media are reordered by dragging in any direction; no swipe. */
    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    /** A drag starts at the held item's position. */
    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder vh, int actionState) {
        super.onSelectedChanged(vh, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && vh != null) {
            fromPosition = toPosition = vh.getAdapterPosition();
        }
    }

    /** Moves the media in the folder's list as the item passes over another. */
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target) {
        int from = vh.getAdapterPosition(), to = target.getAdapterPosition();
        if (from == -1 || to == -1) return false;
        java.util.Collections.swap(folder.getImages(), from, to);
        // The selection mark follows its media only when exactly one of the two swapped positions
        // is selected. For example, with 2 selected and 3 not, moving 2 to 3 removes 2 and adds 3.
        // When both or neither are selected the marks are already right after the swap.
        boolean fromSel = adapter.selectedPositions.contains(from), toSel = adapter.selectedPositions.contains(to);
        if (fromSel != toSel) {
            // Boxed with Integer.valueOf so that, if the collection is a List, the value is
            // removed rather than the element at that index.
            adapter.selectedPositions.remove(Integer.valueOf(fromSel ? from : to));
            adapter.selectedPositions.add(fromSel ? to : from);
        }
        adapter.notifyItemMoved(from, to);
        toPosition = to;
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder vh, int direction) {
    }

    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
        super.clearView(recyclerView, vh);
        // toPosition only changes in onMove, so dragging from 2 to 3 and back to 2 also counts as
        // a tap here.
        int pos = vh.getAdapterPosition();
        // Released where it started: treat it as a tap and toggle the selection
        if (fromPosition == toPosition && fromPosition != -1 && pos != -1) {
            if (adapter.selectedPositions.contains(pos)) adapter.selectedPositions.remove(Integer.valueOf(pos));
            else adapter.selectedPositions.add(pos);
            adapter.selectedPositions.isEmpty();
            adapter.notifyItemChanged(pos);
            // The listener's second button and actionButton are shown only while at least one
            // media item is selected.
            int sz = adapter.selectedPositions.size();
            ((ImageButton) adapter.listener.second).setVisibility(sz > 0 ? View.VISIBLE : View.GONE);
            actionButton.setVisibility(adapter.selectedPositions.size() > 0 ? View.VISIBLE : View.GONE);
        } else if (fromPosition != toPosition && fromPosition != -1) {
            host.saveFolders();
            host.folderAdapter.notifyItemChanged(position);
        }
        fromPosition = toPosition = -1;
    }
}
