/*
 * Reports a failed video step on the UI thread. Both modes close and clear the host activity's
 * progress dialog if one is open, then show a long toast. Mode 0 shows the message derived from
 * the exception; any other mode also reports the error under "merge.save" and tells the user the
 * video exists but could not be copied to the gallery. ExportFileTask posts mode 1 when its copy
 * fails.
 */
package app.callbacks;

import android.widget.Toast;

import app.main.BugReporter;
import app.main.Strings;
import app.main.VideoUtils;

import com.belvifen.mifistatut.MainActivity;

public final class ExportErrorTask implements Runnable {

    public final MagicFusionCallback host;
    public final Exception error;
    public final int mode;

    public ExportErrorTask(MagicFusionCallback host, Exception error, int mode) {
        this.mode = mode;
        this.host = host;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // Clearing the field after dismissing means a later null check sees no dialog and
                // does not dismiss it again.
                if (((MainActivity) this.host.activity).progressDialog != null) {
                    ((MainActivity) this.host.activity).progressDialog.dismiss();
                    ((MainActivity) this.host.activity).progressDialog = null;
                }
                Toast.makeText((MainActivity) this.host.activity, VideoUtils.errorMessage(error), Toast.LENGTH_LONG).show();
            }
            default -> {
                if (((MainActivity) this.host.activity).progressDialog != null) {
                ((MainActivity) this.host.activity).progressDialog.dismiss();
                ((MainActivity) this.host.activity).progressDialog = null;
                }
                BugReporter.report("merge.save", error);
                Toast.makeText((MainActivity) this.host.activity,
                Strings.text(
                "Votre vidéo est prête mais n'a pas pu être enregistrée dans la galerie. Réessayez dans un instant."),
                Toast.LENGTH_LONG).show();
            }
        }
    }
}
