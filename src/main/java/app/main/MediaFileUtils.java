/*
 * Moves media between the app's private "hidden" folder and the public gallery. saveStream stores
 * a stream under a name with a millisecond prefix, writing to a .part file first. listHiddenFiles
 * returns finished files sorted and deletes leftover .part files. exportToGallery copies one file
 * into Movies or Pictures under MifiStatut, through MediaStore on Android 10+ and a direct copy
 * before that, then deletes the source. exportToGallery strips the prefix that saveStream adds to
 * rebuild the display name.
 */
package app.main;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import app.sorting.FileComparator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MediaFileUtils {

    /**
     * Single thread, so tasks queued here run one at a time in submission order.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    public static final Handler  mainHandler =
            new Handler(Looper.getMainLooper());

    /**
     * Sauvegarde un flux dans le dossier « hidden » de l'application
     * (écriture dans un fichier .part puis renommage).
     */

    public static boolean saveStream(Context context, InputStream in, String rawName) throws IOException {
        // The mkdirs result is not checked; a failure shows up when the output stream opens.
        File appDir = new File(context.getApplicationContext().getFilesDir(), "hidden");
        if (!appDir.exists()) appDir.mkdirs();

        // The prefix keeps repeated names distinct and is removed again on export: "a.mp4" becomes
        // "123_a.mp4".
        String fileName = System.currentTimeMillis() + "_" + rawName;
        File outFile = new File(appDir, fileName);
        // Data goes to the .part file first, so listHiddenFiles never shows a half-written file;
        // it deletes such leftovers.
        File tmpFile = new File(outFile.getPath() + ".part");

        long totalBytes = 0;
        try (FileOutputStream out = new FileOutputStream(tmpFile)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            // Stops when read returns 0 or -1. The input stream is not closed here; the caller
            // still owns it.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                totalBytes += n;
            }
            // Forces the bytes to storage before the rename, so a renamed file holds its full
            // content.
            out.getFD().sync();
        } catch (Exception e) {
            tmpFile.delete();
            throw e;
        }

        // An empty stream or a failed rename removes the temp file and returns false; true means
        // the final file exists with data.
        if (totalBytes == 0 || !tmpFile.renameTo(outFile)) {
            tmpFile.delete();
            return false;
        }
        return true;
    }

    /* ══════════════════════════════════════════════════════════════════════
     * LISTE DES FICHIERS CACHÉS
     * ══════════════════════════════════════════════════════════════════════ */

    /**
     * Liste les fichiers cachés de l'application, triés.
     * Les fichiers .part restants sont supprimés.
     */
    public static ArrayList listHiddenFiles(Context context) {
        // Creates the folder if it is missing. A null listing, as on an I/O error, gives an empty
        // list.
        ArrayList result = new ArrayList();
        File appDir = new File(context.getApplicationContext().getFilesDir(), "hidden");
        if (!appDir.exists()) appDir.mkdirs();
        File[] allFiles = appDir.listFiles();
        if (allFiles == null) return result;
        ArrayList validFiles = new ArrayList();
        for (File f : allFiles) {
            // Leftover temp files are deleted; empty files and directories are skipped.
            if (f.getName().endsWith(".part")) {
                f.delete();
            } else if (f.isFile() && f.length() > 0) {
                validFiles.add(f);
            }
        }
        File[] files = (File[]) validFiles.toArray(new File[0]);
        Arrays.sort(files, new FileComparator(16));
        result.addAll(Arrays.asList(files));

        return result;
    }
    /* ══════════════════════════════════════════════════════════════════════
     * EXPORT PUBLIC (fichier source → galerie publique)
     * Android 10+ (MediaStore) et versions antérieures (File API)
     *
     * Le fichier original est supprimé après export réussi pour libérer
     * l'espace. L'utilisateur trouvera sa vidéo/image dans sa Galerie
     * (Movies/MifiStatut/ ou Pictures/MifiStatut/) selon le type.
     * ══════════════════════════════════════════════════════════════════════ */

    public static boolean exportToGallery(Context ctx, File file) throws Exception {
        // Returns false without side effects when the source is not a non-empty regular file.
        if (!file.isFile() || file.length() == 0) return false;

        String name = file.getName().toLowerCase();
        // The type comes from the extension alone: .mp4 is video, .png is image/png, and anything
        // else is treated as a JPEG image.
        boolean isVideo = name.endsWith(".mp4");
        String mimeType = isVideo ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg";
        // Drops everything up to the first underscore: "123_clip.mp4" becomes "clip.mp4"; a name
        // with no underscore is kept whole.
        String displayName = file.getName().contains("_") ? file.getName().substring(file.getName().indexOf('_') + 1) : file.getName();
        // Android 10+ (API 29) : MediaStore
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = ctx.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            cv.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            cv.put(MediaStore.MediaColumns.RELATIVE_PATH, (isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES) + "/MifiStatut");
            // A pending entry stays hidden from other apps until the bytes are written and the
            // flag is cleared.
            cv.put(MediaStore.MediaColumns.IS_PENDING, 1);

            Uri collection = isVideo
                    ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                    : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri entry = resolver.insert(collection, cv);
            // A failed insert returns false and keeps the source.
            if (entry == null) return false;

            try (InputStream in = new FileInputStream(file);
                 OutputStream out = resolver.openOutputStream(entry)) {

                // A null stream is turned into an exception so the catch below deletes the pending
                // entry.
                if (out == null) throw new Exception("flux de sortie indisponible");

                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                // Nettoyer l'entrée MediaStore si l'écriture a échoué
                resolver.delete(entry, null, null);
                throw e;
            }

            // Confirmer l'écriture (IS_PENDING = 0)
            ContentValues done = new ContentValues();
            done.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // The export counts as successful when the source is gone afterwards, whether deleted
            // now or already missing.
            resolver.update(entry, done, null, null);

            // Supprimer le fichier source si l'export a réussi (libère l'espace)
            return file.delete() || !file.exists();
        }

        // API < 29 : écriture directe dans le stockage public
        File galleryDir;
        if (isVideo) {
            galleryDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MOVIES), "MifiStatut");
        } else {
            galleryDir = new File(
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), "MifiStatut");
        }
        // A folder that cannot be created returns false and keeps the source.
        if (!galleryDir.exists() && !galleryDir.mkdirs()) return false;

        // Ne pas écraser un fichier existant portant le même nom
        File dest = new File(galleryDir, displayName);
        // On a clash a millisecond prefix is added: "clip.mp4" becomes "123_clip.mp4".
        if (dest.exists()) dest = new File(galleryDir, System.currentTimeMillis() + "_" + displayName);

        // Copie le fichier source vers sa destination
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        } catch (Exception e) {
            // The partial copy is removed and the exception rethrown; the source is kept.
            dest.delete();
            throw e;
        }

        // Indexation par MediaScanner (visible dans Galerie / Fichiers)
        MediaScannerConnection.scanFile(ctx, new String[]{dest.getAbsolutePath()}, new String[]{mimeType}, null);

        // Supprimer la source pour libérer l'espace
        return file.delete() || !file.exists();
    }
}
