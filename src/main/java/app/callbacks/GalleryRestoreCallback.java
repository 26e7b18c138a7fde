/*
 * Reports a gallery restore back to the hidden-files screen. A worker hands the outcome to
 * onResult. On success it reloads the list and shows a short toast; on failure it shows a long
 * toast. onReload only reloads the list.
 */
package app.callbacks;

import android.widget.Toast;

import app.events.ActionCallback;
import app.main.BooleanCallback;
import app.main.Strings;

import com.belvifen.mifistatut.HiddenFilesActivity;

// Reports the outcome of putting a hidden file back into the gallery.
public final class GalleryRestoreCallback implements ActionCallback, BooleanCallback {
    public final HiddenFilesActivity activity;

    public GalleryRestoreCallback(HiddenFilesActivity hiddenFilesActivity) {
        this.activity = hiddenFilesActivity;
    }

    @Override // app.events.ActionCallback
    public final void onReload() {
        int i = HiddenFilesActivity.NO_FLAG;
        this.activity.loadFiles();
    }

    @Override // app.main.BooleanCallback
    public final void onResult(boolean z) {
        int i = HiddenFilesActivity.NO_FLAG;
        HiddenFilesActivity hiddenFilesActivity = this.activity;
        // The restore ends some time after the click, so the screen may already be closing; the
        // early return keeps reloads and toasts off an activity that is going away.
        if (hiddenFilesActivity.isFinishing() || hiddenFilesActivity.isDestroyed()) {
            return;
        }
        if (z) {
            hiddenFilesActivity.loadFiles();
            // Here 0 is Toast.LENGTH_SHORT. The failure message below is longer, so it uses 1,
            // LENGTH_LONG.
            Toast.makeText(hiddenFilesActivity, Strings.localize("✅ Remis dans votre galerie"), 0).show();
        } else {
            Toast.makeText(hiddenFilesActivity, Strings.localize("Impossible de remettre ce fichier dans la galerie pour le moment. ") + Strings.localize("Il reste en sécurité ici, réessayez plus tard."), 1).show();
        }
    }
}
