/*
 * Saves the selected story video into a public DCIM folder. A mode-0 task copies the file from the
 * activity's selectedPath off the UI thread. It then posts a mode-1 or mode-2 task back to the UI
 * thread to report success or failure.
 */
package app.callbacks;

import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.belvifen.mifistatut.StoryCreatorActivity;

import app.main.BugReporter;
import app.main.Strings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Story video export tasks, chosen by mode:
 *   0     - copies the video to DCIM/MifiStatut_Export (background thread),
 *   1     - shows the success toast and closes the screen,
 *   other - shows the export error toast.
 */
public final class StoryExportTask implements Runnable {

    public final StoryCreatorActivity activity;
    public final int mode;

    public StoryExportTask(StoryCreatorActivity a, int m) {
        activity = a; mode = m;
    }

    @Override
    public final void run() {
        switch (mode) {

            // ── Background export ──
            case 0: {
                StoryCreatorActivity a = activity;
                try {
                    File dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DCIM), "MifiStatut_Export");
                    // The result of mkdirs is not checked. If the folder still cannot be made,
                    // opening the output stream throws and the error path runs.
                    if (!dir.exists()) dir.mkdirs();

                    // The millisecond timestamp gives each export its own name, so earlier exports
                    // are not overwritten.
                    String outName = "mifistatut_story_" + System.currentTimeMillis() + ".mp4";
                    File outFile   = new File(dir, outName);

                    try (FileInputStream  fis = new FileInputStream(a.selectedPath);
                         FileOutputStream fos = new FileOutputStream(outFile)) {
                    byte[] buf = new byte[16384];
                    int len;
                    while ((len = fis.read(buf)) != -1) fos.write(buf, 0, len);
                    fis.close();
                    // Syncing to disk before the media scan lets the scanner see the complete
                    // file.
                    fos.flush(); fos.getFD().sync(); fos.close();
                    }

                    MediaScannerConnection.scanFile(a,
                            new String[]{outFile.getAbsolutePath()}, new String[]{"video/mp4"}, null);

                    a.runOnUiThread(new StoryExportTask(a, 1));

                } catch (Exception e) {
                    // Any failure in making the folder or copying is reported under "story.export"
                    // and turned into the error toast.
                    BugReporter.report("story.export", e);
                    a.runOnUiThread(new StoryExportTask(a, 2));
                }
                break;
            }

            // ── Show success UI ──
            case 1:
                StoryCreatorActivity a2 = activity;
                Toast.makeText(a2, Strings.localize("🎉 Vidéo enregistrée !"), Toast.LENGTH_LONG).show();
                // The screen closes only after a successful save; the error case leaves it open
                // for another try.
                a2.finish();
                break;

            // ── Show export error UI ──
            default:
                StoryCreatorActivity a3 = activity;
                Toast.makeText(a3, Strings.localize("Impossible d'enregistrer la vidéo pour le moment. Réessayez."), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
