/*
 * Copies one MediaItem into the public Download/Tous status folder, reading item.file when it is
 * set and otherwise the content Uri of item.thumbnail. From API 29 the copy goes through a
 * MediaStore Downloads entry; below that it is a direct file followed by a media scan. Both paths
 * share the 16 KB copy loop.
 */
package app.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The download-all step for one status: its copy into Download/Tous status. */
public final class StatusDownloadCopier {

    private StatusDownloadCopier() {
    }

    /** Copies item (a file, or a document of the granted tree) into Download/Tous status; throws on failure. */
    public static void copyToDownloads(Activity activity, MediaItem item) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        try (InputStream in = item.file != null ? new FileInputStream(item.file)
                : resolver.openInputStream(item.thumbnail.getUri())) {
            // openInputStream may return null instead of throwing, so that case becomes an
            // IOException as well.
            if (in == null) throw new IOException("unreadable " + item.name);
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put("_display_name", item.name);
                values.put("relative_path", Environment.DIRECTORY_DOWNLOADS + "/Tous status");
                values.put("mime_type", item.isAudio ? "video/mp4" : "image/jpeg");
                // The pending flag keeps the entry hidden from other apps while the bytes are
                // written; it is cleared only after a full copy.
                values.put("is_pending", 1);
                Uri target = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                if (target == null) throw new IOException("no MediaStore entry for " + item.name);
                try (OutputStream out = resolver.openOutputStream(target)) {
                    copy(in, out);
                } catch (IOException | RuntimeException e) {
                    // A failed copy deletes the half-written entry before rethrowing, so no
                    // pending row is left behind.
                    resolver.delete(target, null, null);
                    throw e;
                }
                // The values are cleared first so the update changes only is_pending, not the name
                // or path.
                values.clear();
                values.put("is_pending", 0);
                resolver.update(target, values, null, null);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Tous status");
                // If the folder still cannot be made, the FileOutputStream below throws
                // FileNotFoundException to the caller.
                if (!dir.exists()) dir.mkdirs();
                File dest = new File(dir, item.name);
                try (OutputStream out = new FileOutputStream(dest)) {
                    copy(in, out);
                }
                android.media.MediaScannerConnection.scanFile(activity, new String[]{dest.getAbsolutePath()}, null, null);
            }
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // A null stream from openOutputStream lands here, so the MediaStore branch deletes its
        // entry; the streams stay open for the callers' try blocks to close.
        if (out == null) throw new IOException("no output");
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }
}
