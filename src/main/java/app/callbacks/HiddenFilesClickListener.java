package app.callbacks;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import app.main.MediaFileUtils;
import app.main.Strings;

import com.belvifen.mifistatut.HiddenFilesActivity;

import java.io.File;
import java.util.concurrent.ExecutorService;

// Hidden file actions: restore to the gallery (mode 0) or delete.
public final class HiddenFilesClickListener implements View.OnClickListener {
    public final int mode;
    public final HiddenFileViewer fragment;
    public final Dialog dialog;
    public final File file;

    /**
     * The fragment's activity is cast to HiddenFilesActivity in both branches, so it must be that
     * activity or a ClassCastException follows.
     */
    public HiddenFilesClickListener(HiddenFileViewer cVar, Dialog dialog, File file, int i) {
        this.mode = i;
        this.fragment = cVar;
        this.dialog = dialog;
        this.file = file;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.mode;
        File file = this.file;
        Dialog dialog = this.dialog;
        HiddenFileViewer cVar = this.fragment;
        switch (i) {
            case 0:
                cVar.getClass();
                // The dialog is dismissed before the toast or confirmation appears.
                dialog.dismiss();
                HiddenFilesActivity hiddenFilesActivity = (HiddenFilesActivity) cVar.activity;
                int i2 = HiddenFilesActivity.NO_FLAG;
                hiddenFilesActivity.getClass();
                Toast.makeText(hiddenFilesActivity, Strings.localize("Restauration en cours…"), 0).show();
                GalleryRestoreCallback galleryRestoreCallback = new GalleryRestoreCallback(hiddenFilesActivity);
                ExecutorService executorService = MediaFileUtils.executor;
                // The restore runs on the shared MediaFileUtils executor with the application
                // context. Its outcome goes to GalleryRestoreCallback, which checks the activity
                // is still alive.
                MediaFileUtils.executor.execute(new DispatchTask(hiddenFilesActivity.getApplicationContext(), file, galleryRestoreCallback, 6));
                break;
            default:
                cVar.getClass();
                dialog.dismiss();
                // Nothing is deleted here; this only opens the confirmation.
                HiddenFilesActivity.showDeleteConfirmation((HiddenFilesActivity) cVar.activity, file);
                break;
        }
    }
}
