/*
 * Handles two per-row actions for StatusAdapter2, chosen by action. Action 0 adds the normalized
 * path to the "removed_files" set in "exclusion_prefs", deletes the underlying file and removes
 * the row. Any other value hides the file through HiddenFilesActivity and, only if that succeeds,
 * clears the path's exclusion, records it as hidden and removes the row. Both read the holder's
 * position at click time and check it against -1 and the list size, so a click on a row that is no
 * longer bound or already gone changes nothing in the list.
 */
package app.status.ui;

import android.content.Context;
import android.view.View;

import app.main.FileFilters;
import com.belvifen.mifistatut.HiddenFilesActivity;
import com.belvifen.mifistatut.Models.Status;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HiddenFileActionListener implements View.OnClickListener{
    /**
     * 0 removes and deletes; every other value hides.
     */
    public final int action;
    public final StatusAdapter2 adapter;
    public final StatusViewHolder2 holder;
    public final String path;
    public final Status status;

    public HiddenFileActionListener(StatusAdapter2 param1StatusAdapter2, StatusViewHolder2 param1StatusViewHolder2, String param1String, Status param1Status, int param1Int) {
        this.action = param1Int;
        this.adapter = param1StatusAdapter2;
        this.holder = param1StatusViewHolder2;
        this.path = param1String;
        this.status = param1Status;
    }

    public void onClick(View paramView) {
        StatusViewHolder2 statusViewHolder2;
        boolean bool;
        StatusAdapter2 statusAdapter2;
        switch (this.action) {
            case 0: {
                StatusAdapter2 statusAdapter22 = this.adapter;
                statusAdapter22.getClass();
                // -1 means the holder is no longer bound to an adapter position.
                int i = this.holder.getAdapterPosition();
                if (i != -1) {
                    List<Status> list = statusAdapter22.statuses;
                    if (i < list.size()) {
                        String str = this.path;
                        Context context = statusAdapter22.context;
                        // Add the path to the persisted set of removed files
                        if (FileFilters.removedFiles == null) {
                            FileFilters.removedFiles = new HashSet<>(context.getApplicationContext()
                                    .getSharedPreferences("exclusion_prefs", 0)
                                    .getStringSet("removed_files", Collections.emptySet()));
                        }
                        Set<String> removed = FileFilters.removedFiles;
                        removed.add(FileFilters.normalizePath(str));
                        FileFilters.removedFiles = removed;
                        // The whole set is written back on every removal; apply() persists it
                        // asynchronously.
                        context.getApplicationContext().getSharedPreferences("exclusion_prefs", 0).edit()
                                .putStringSet("removed_files", removed).apply();
                        Status status = this.status;
                        // Deletion failures are ignored, so the row is removed and the path stays
                        // recorded even if the file remains.
                        try {
                            // API 30 statuses are deleted through their DocumentFile, others
                            // through their File.
                            if (status.isApi30() && status.getDocumentFile() != null) {
                                status.getDocumentFile().delete();
                            } else if (status.getFile() != null) {
                                status.getFile().delete();
                            }
                        } catch (Exception exexception) {}
                        // Removing from the list and then notifying the same index keeps
                        // RecyclerView in step with the data.
                        list.remove(i);
                        statusAdapter22.notifyItemRemoved(i);
                    }
                }
                return;
            }
            default:
                break;
        }
        statusViewHolder2 = this.holder;
        statusAdapter2 = this.adapter;
        statusAdapter2.getClass();
        // API 30 statuses are hidden by their document URI and name, others by their File.
        if (this.status.isApi30()) {
            Context context1 = statusAdapter2.context;
            bool = HiddenFilesActivity.hideUri(context1, context1.getContentResolver(), this.status.getDocumentFile().getUri(), this.status.getDocumentFile().getName());
        } else {
            bool = HiddenFilesActivity.hideFile(statusAdapter2.context, this.status.getFile());
        }
        // When hiding fails, nothing is recorded and the row stays.
        if (bool) {
            // The exclusion is cleared with the raw path, while the hide record uses the
            // normalized path.
            FileFilters.clearExclusion(statusAdapter2.context, this.path);
            // Recorded as hidden, so the next scans skip the name (FileFilters.isHiddenName).
            FileFilters.hide(statusAdapter2.context, FileFilters.normalizePath(this.path));
            // The position is read again after the hide call rather than reused from an earlier
            // read.
            int i2 = statusViewHolder2.getAdapterPosition();
            if (i2 != -1 && i2 < statusAdapter2.statuses.size()) {
                statusAdapter2.statuses.remove(i2);
                statusAdapter2.notifyItemRemoved(i2);
            }
        }
    }
}
