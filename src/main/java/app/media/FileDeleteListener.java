/*
 * Dialog click handler that deletes one file and drops it from a hidden-files list held by a
 * HiddenFilesFragment (kind 0) or a HiddenFilesActivity (any other kind). The owner's files list
 * and adapter are shared state: the entry is found by indexOf, removed, and the adapter told about
 * that one position before the empty state is refreshed. The which argument is ignored, so the
 * button this is attached to always performs the delete.
 */
package app.media;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.HiddenFilesActivity;

import java.io.File;
import java.util.ArrayList;

public final class FileDeleteListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;
    public final File file;

    /**
     * target must match kind: a HiddenFilesFragment for 0 and a HiddenFilesActivity otherwise.
     */
    public FileDeleteListener(Object target, File file, int kind) {
        this.kind = kind;
        this.target = target;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Object owner = this.target;
        File toDelete = this.file;
        switch (kind) {
            case 0:
                HiddenFilesFragment fragment = (HiddenFilesFragment) owner;
                fragment.getClass();
                // The file is deleted before the list changes. The list entry stays when the file
                // could not be deleted and is still on disk.
                if (!toDelete.delete() && toDelete.exists()) {
                    break;
                }
                ArrayList<File> fragmentFiles = fragment.files;
                // indexOf uses File.equals, which compares paths. If the file is not in the list,
                // the list and adapter stay as they are, but the empty state is still refreshed.
                int fragmentIndex = fragmentFiles.indexOf(toDelete);
                if (fragmentIndex >= 0) {
                    // The list removal and notifyItemRemoved use the same index, so the adapter
                    // stays in step with the list. For example, deleting the third of five files
                    // removes and notifies index 2.
                    fragmentFiles.remove(fragmentIndex);
                    RecyclerView.Adapter<?> fragmentAdapter = fragment.filesAdapter;
                    if (fragmentAdapter != null) {
                        fragmentAdapter.notifyItemRemoved(fragmentIndex);
                    }
                }
                fragment.emptyStateView.setEmpty(fragmentFiles.isEmpty());
                break;
            default:
                HiddenFilesActivity activity = (HiddenFilesActivity) owner;
                activity.getClass();
                // Same rule as the fragment branch: stop only when delete failed and the file
                // still exists, so a file that is already gone counts as deleted.
                if (!toDelete.delete() && toDelete.exists()) {
                    break;
                }
                ArrayList<File> activityFiles = activity.files;
                int activityIndex = activityFiles.indexOf(toDelete);
                if (activityIndex >= 0) {
                    activityFiles.remove(activityIndex);
                    RecyclerView.Adapter<?> activityAdapter = activity.adapter;
                    if (activityAdapter != null) {
                        activityAdapter.notifyItemRemoved(activityIndex);
                    }
                }
                // The empty view shows only when no files remain.
                activity.emptyView.setVisibility(activityFiles.isEmpty() ? View.VISIBLE : View.GONE);
                break;
        }
    }
}
