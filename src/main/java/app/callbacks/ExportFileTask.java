/*
 * Runs one of two export steps for the host activity. Mode 0 updates the progress text, but only
 * while the progress dialog exists and is showing. Any other mode copies the file whose path is in
 * text into a MifiStatut_Export folder under DCIM, asks the media scanner to index it, and then
 * posts either SwitchRunnable 7 or ExportErrorTask mode 1 to the UI thread. The copy runs on
 * whichever thread calls run().
 */
package app.callbacks;

import android.media.MediaScannerConnection;
import android.os.Environment;

import app.status.ui.SwitchRunnable;

import com.belvifen.mifistatut.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class ExportFileTask implements Runnable {

    public final MagicFusionCallback host;
    public final String text;
    public final int mode;

    public ExportFileTask(int mode, MagicFusionCallback host, String text) {
        this.mode = mode;
        this.host = host;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                if (((MainActivity) this.host.activity).progressText != null && ((MainActivity) this.host.activity).progressDialog != null && ((MainActivity) this.host.activity).progressDialog.isShowing()) {
                    ((MainActivity) this.host.activity).progressText.setText(text);
                }
            }
            default -> {
                this.host.getClass();
            try {
            File source = new File(text);
            // If mkdirs fails, opening the output stream throws and the catch below reports the
            // error.
            File galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MifiStatut_Export");
            if (!galleryDir.exists()) galleryDir.mkdirs();

            // Keeps the source file name, so an existing file with that name in the folder is
            // overwritten.
            File dest = new File(galleryDir, source.getName());

            // Copier par blocs de 8 Ko
            try (FileInputStream fis = new FileInputStream(source);
                 FileOutputStream fos = new FileOutputStream(dest)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = fis.read(buf)) != -1) fos.write(buf, 0, len);
            }

            // Scanner la galerie
            MediaScannerConnection.scanFile((MainActivity) this.host.activity, new String[]{dest.getAbsolutePath()}, null, null);

            // Both result posts are skipped once the activity is destroyed.
            if (!((MainActivity) this.host.activity).isDestroyed()) ((MainActivity) this.host.activity).runOnUiThread(new SwitchRunnable(7, this.host));

            } catch (Exception e) {
            if (!((MainActivity) this.host.activity).isDestroyed()) ((MainActivity) this.host.activity).runOnUiThread(new ExportErrorTask(this.host, e, 1));
            }
            }
        }
    }
}
