package app.callbacks;

import android.widget.Toast;

import androidx.appcompat.widget.e0_2;

import app.main.BugReporter;
import app.main.Strings;
import app.main.VideoUtils;

import com.belvifen.mifistatut.MainActivity;

/**
 * Mode 0 shows the error's own message. Other modes tell the user the merged video could not be
 * saved to the gallery, and also send the error to BugReporter.
 */
public final class ExportErrorTask implements Runnable {

    public final e0_2 host;
    public final Exception error;
    public final int mode;

    public ExportErrorTask(e0_2 host, Exception error, int mode) {
        this.mode = mode;
        this.host = host;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // The field is cleared after dismissal so later null checks on progressDialog see
                // the dialog as gone.
                if (((MainActivity) this.host.E).progressDialog != null) {
                    ((MainActivity) this.host.E).progressDialog.dismiss();
                    ((MainActivity) this.host.E).progressDialog = null;
                }
                Toast.makeText((MainActivity) this.host.E, VideoUtils.errorMessage(error), Toast.LENGTH_LONG).show();
            }
            default -> {
                if (((MainActivity) this.host.E).progressDialog != null) {
                ((MainActivity) this.host.E).progressDialog.dismiss();
                ((MainActivity) this.host.E).progressDialog = null;
                }
                BugReporter.report("merge.save", error);
                Toast.makeText((MainActivity) this.host.E,
                Strings.text(
                "Votre vidéo est prête mais n'a pas pu être enregistrée dans la galerie. Réessayez dans un instant."),
                Toast.LENGTH_LONG).show();
            }
        }
    }
}
