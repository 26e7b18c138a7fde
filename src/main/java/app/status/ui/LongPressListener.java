/*
 * Handles long presses on list items, choosing the action by an integer kind. Kind 0 starts or
 * extends multi-selection in the status grid through an action mode. Any other kind opens the
 * delete dialog for a file in the hidden-files list.
 */
package app.status.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.media.HiddenFilesFragment;
import app.media.MediaListAdapter;

import com.belvifen.mifistatut.Models.Status;

import java.io.File;

public final class LongPressListener implements View.OnLongClickListener {

    public final Object value;
    public final RecyclerView.Adapter<?> target;
    public final int kind;

    public LongPressListener(RecyclerView.Adapter<?> target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                StatusGridAdapter statusGridAdapter = (StatusGridAdapter) this.target;
                Status status = (Status) this.value;
                Context context = statusGridAdapter.context;

                // A selection action mode can only be started from a AppCompatActivity, so here the
                // press is left unconsumed.
                if (!(context instanceof AppCompatActivity)) {
                    return false;
                }
                AppCompatActivity baseActivity = (AppCompatActivity) context;
                // The action mode starts only if the adapter has none yet; later long presses just
                // toggle further statuses into or out of the selection.
                if (statusGridAdapter.listener == null) {
                    statusGridAdapter.selectionMode = true;
                    statusGridAdapter.listener = baseActivity.startSupportActionMode(statusGridAdapter.actionModeCallback);
                }
                statusGridAdapter.toggleSelection(status);
                return true;
            default:
                MediaListAdapter mediaListAdapter = (MediaListAdapter) this.target;
                File file = (File) this.value;
                // The adapter's owner must be a HiddenFilesFragment; this press is always
                // consumed.
                HiddenFilesFragment hiddenFilesFragment = (HiddenFilesFragment) mediaListAdapter.owner;
                HiddenFilesFragment.showDeleteDialog(hiddenFilesFragment, file);
                return true;
        }
    }
}
