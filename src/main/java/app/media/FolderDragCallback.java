package app.media;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.i1_2;

import app.status.ui.FolderMediaAdapter;

import com.belvifen.mifistatut.Models.StudioFolder;
import com.belvifen.mifistatut.R;

public final class FolderDragCallback extends androidx.recyclerview.widget.w_2 {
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

    @Override
    public final void a(i1_2 vh) {
        View v = vh.a;
        // Restore the elevation saved when the drag started
        Object tag = v.getTag(R.id.item_touch_helper_previous_elevation);
        if (tag instanceof Float) j0.j0_2.s(v, (float) tag);
        v.setTag(R.id.item_touch_helper_previous_elevation, null);
        v.setTranslationX(0f);
        v.setTranslationY(0f);
        int pos = vh.d();
        // Released where it started: treat it as a tap and toggle the selection
        if (fromPosition == toPosition && fromPosition != -1 && pos != -1) {
            // Integer.valueOf makes this remove by value. remove(int) would remove by index.
            if (adapter.selectedPositions.contains(pos)) adapter.selectedPositions.remove(Integer.valueOf(pos));
            else adapter.selectedPositions.add(pos);
            adapter.selectedPositions.isEmpty();
            adapter.e(pos);
            int sz = adapter.selectedPositions.size();
            ((ImageButton) adapter.listener.c).setVisibility(sz > 0 ? View.VISIBLE : View.GONE);
            // Both buttons are visible only while something is selected.
            actionButton.setVisibility(adapter.selectedPositions.size() > 0 ? View.VISIBLE : View.GONE);
        } else if (fromPosition != toPosition && fromPosition != -1) {
            // A real move is saved before the folder row at position is updated.
            host.saveFolders();
            host.folderAdapter.e(position);
        }
        // Reset so that the next release is not read as a tap or a move from this drag.
        fromPosition = toPosition = -1;
    }
}
