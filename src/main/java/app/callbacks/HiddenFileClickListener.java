/*
 * Click handler for a hidden file row, with the action chosen by mode. Mode 0 asks to confirm
 * deletion, mode 1 restores the file through a background executor, and any other mode opens a
 * fullscreen viewer at the file's position. The viewer shares one-element arrays for the current
 * index and the media player, so HiddenFileViewer, the dismiss action and the swipe handler all
 * see the same values.
 */
package app.callbacks;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.main.MediaFileUtils;
import app.main.Strings;
import app.media.MediaListAdapter;
import app.status.ui.DismissAction;

import com.belvifen.mifistatut.HiddenFilesActivity;

import java.io.File;

public final class HiddenFileClickListener implements View.OnClickListener {

    public final MediaListAdapter holder;
    public final File file;
    public final int mode;

    public HiddenFileClickListener(MediaListAdapter holder, File file, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.file = file;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0 -> HiddenFilesActivity.showDeleteConfirmation((HiddenFilesActivity) holder.owner, file);
            case 1 -> {
                HiddenFilesActivity activity = (HiddenFilesActivity) holder.owner;
                activity.getClass();
                Toast.makeText(activity, Strings.text("Restauration en cours…"), Toast.LENGTH_SHORT).show();
                // I/O hors du thread UI
                GalleryRestoreCallback cb = new GalleryRestoreCallback(activity);
                // The restore work goes to the shared executor with the application context, and
                // GalleryRestoreCallback receives the result for the activity.
                MediaFileUtils.executor.execute(new DispatchTask(activity.getApplicationContext(), file, cb, 6));
            }
            default -> {
                HiddenFilesActivity activity = (HiddenFilesActivity) holder.owner;
                int pos = activity.files.indexOf(file);
                // A file no longer in the list gives -1; break leaves the switch and no dialog
                // opens.
                if (pos < 0) break;
                
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                FrameLayout root = new FrameLayout(activity);
                dialog.setContentView(root);
                
                Window win = dialog.getWindow();
                if (win != null) {
                    // -1 is MATCH_PARENT for width and height, and colour 0 makes the window
                    // background fully transparent so only the dim shows.
                    win.setLayout(-1, -1);
                    win.setBackgroundDrawable(new ColorDrawable(0));
                    win.addFlags(2); // FLAG_DIM_BEHIND
                    win.setDimAmount(0.6f);
                    // Blur behind needs API 31; any failure while setting it is ignored and the
                    // dialog keeps the plain dim.
                    if (Build.VERSION.SDK_INT >= 31) try {
                        win.addFlags(4); // FLAG_BLUR_BEHIND
                        ApiCompat.blurBehindParams(win.getAttributes());
                    } catch (Exception ignored) {
                    }
                }
                // One-element arrays let the viewer and the swipe handler change the index and the
                // player in place.
                int[] curIdx = {pos};
                MediaPlayer[] mp = {null};
                // 24 dp converted to pixels, for example 48 with density 2.0.
                int radius = Math.round(activity.getResources().getDisplayMetrics().density * 24);
                HiddenFileViewer runner = new HiddenFileViewer(activity, curIdx, mp, root, dialog, radius);
                // The dismiss action gets the same player holder, so it can reach whatever player
                // the viewer stored there.
                dialog.setOnDismissListener(new DismissAction(3, mp));
                dialog.show();
                // The dialog is shown first, then the viewer is run for the starting index.
                runner.run();
            }
        }
    }
}
