package app.callbacks;

import android.media.MediaScannerConnection;
import android.os.Environment;

import androidx.appcompat.widget.e0_2;

import app.status.ui.SwitchRunnable;

import com.belvifen.mifistatut.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The mode picks the behaviour. Mode 0 updates the progress text on MainActivity. Any other value
 * copies the file at path text into DCIM/MifiStatut_Export.
 */
public final class ExportFileTask implements Runnable {

    public final e0_2 host;
    public final String text;
    public final int mode;

    public ExportFileTask(int mode, e0_2 host, String text) {
        this.mode = mode;
        this.host = host;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // The text is set only while the progress dialog exists and is showing, so an
                // update that arrives after dismissal is dropped.
                if (((MainActivity) this.host.E).progressText != null && ((MainActivity) this.host.E).progressDialog != null && ((MainActivity) this.host.E).progressDialog.isShowing()) {
                    ((MainActivity) this.host.E).progressText.setText(text);
                }
            }
            default -> {
                this.host.getClass();
            try {
            File source = new File(text);
            File galleryDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "MifiStatut_Export");
            // The result of mkdirs is not checked. A failed create shows up as an exception when
            // the output stream opens.
            if (!galleryDir.exists()) galleryDir.mkdirs();

            // The source file name is kept, so an earlier export with the same name is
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
            MediaScannerConnection.scanFile((MainActivity) this.host.E, new String[]{dest.getAbsolutePath()}, null, null);

            // UI callbacks are posted only while the activity is alive, on success and on failure
            // alike.
            if (!((MainActivity) this.host.E).isDestroyed()) ((MainActivity) this.host.E).runOnUiThread(new SwitchRunnable(7, this.host));

            } catch (Exception e) {
            if (!((MainActivity) this.host.E).isDestroyed()) ((MainActivity) this.host.E).runOnUiThread(new ExportErrorTask(this.host, e, 1));
            }
            }
        }
    }
}
