/*
 * Confirm handler for a VideosFragment2 delete dialog: it deletes the file on disk, removes the
 * item at the stored position, then refreshes the list and its empty state.
 */
package app.media;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

public final class DeleteFileListener implements DialogInterface.OnClickListener {
    public final VideosFragment2 fragment;
    public final File file;
    public final int position;

    public DeleteFileListener(VideosFragment2 videosFragment, File file, int i) {
        this.fragment = videosFragment;
        this.file = file;
        this.position = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = VideosFragment2.INITIAL_INDEX;
        VideosFragment2 fragment = this.fragment;
        file.delete();
        ArrayList list = fragment.items;
        int position = this.position;
        // The list shrinks before notifyItemRemoved, so the adapter already reports the new item
        // count when it animates the removal.
        list.remove(position);
        RecyclerView.Adapter adapter = fragment.adapter;
        if (adapter != null) {
            adapter.notifyItemRemoved(position);
        }
        fragment.emptyStateHelper.setEmpty(list.isEmpty());
    }
}
