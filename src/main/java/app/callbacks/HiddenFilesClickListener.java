/*
 * Click handler for the two action buttons of the hidden-file viewer dialog; the mode fixed at
 * construction picks the action, and both paths dismiss the dialog first. A restore shows a
 * progress toast, then queues a DispatchTask on MediaFileUtils' shared executor, and the result
 * returns through a GalleryRestoreCallback bound to the same activity. Any nonzero mode deletes,
 * and the activity's confirmation dialog handles that.
 */
package app.callbacks;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import app.main.MediaFileUtils;
import app.main.Strings;

import com.belvifen.mifistatut.HiddenFilesActivity;

import java.io.File;

// Hidden file actions: restore to the gallery (mode 0) or delete.
public final class HiddenFilesClickListener implements View.OnClickListener {
    public final int mode;
    public final HiddenFileViewer viewer;
    public final Dialog dialog;
    public final File file;

    /**
     * The viewer's activity is cast to HiddenFilesActivity in both branches, so it must be that
     * activity or a ClassCastException follows.
     */
    public HiddenFilesClickListener(HiddenFileViewer viewer, Dialog dialog, File file, int mode) {
        this.mode = mode;
        this.viewer = viewer;
        this.dialog = dialog;
        this.file = file;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        File file = this.file;
        Dialog dialog = this.dialog;
        HiddenFileViewer viewer = this.viewer;
        switch (i) {
            case 0:
                viewer.getClass();
                // The viewer is dismissed before the work is queued, so it does not stay over the
                // list while the file is restored.
                dialog.dismiss();
                HiddenFilesActivity hiddenFilesActivity = (HiddenFilesActivity) viewer.activity;
                hiddenFilesActivity.getClass();
                Toast.makeText(hiddenFilesActivity, Strings.localize("Restauration en cours…"), 0).show();
                GalleryRestoreCallback galleryRestoreCallback = new GalleryRestoreCallback(hiddenFilesActivity);
                // The task gets the application context, which outlives the activity. Only the
                // callback refers to the screen, and it checks for finishing before touching it.
                MediaFileUtils.executor.execute(new DispatchTask(hiddenFilesActivity.getApplicationContext(), file, galleryRestoreCallback, 6));
                break;
            default:
                viewer.getClass();
                dialog.dismiss();
                // Nothing is deleted here; the static helper asks for confirmation first.
                HiddenFilesActivity.showDeleteConfirmation((HiddenFilesActivity) viewer.activity, file);
                break;
        }
    }
}
