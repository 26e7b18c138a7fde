/*
 * Filters directory listings by the kind code given at construction: directories, plain files,
 * image-or-mp4 files, mp4 files, names starting with mifi_temp_ or ending in .opus or .wav, or
 * audio files for any other value.
 */
package app.media;

import java.io.File;
import java.io.FileFilter;

public final class MediaFileFilter implements FileFilter {

    public final int kind;

    public MediaFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        switch (kind) {
            case 0:
                return file.isDirectory();
            case 1:
                return file.isFile();
            case 2:
                // Kinds 2 and 3 behave the same; extensions are matched case-insensitively after
                // lowercasing with the default locale.
                return file.isFile() && (file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(".jpeg") || file.getName().toLowerCase().endsWith(".gif"));
            case 3:
                return file.isFile() && (file.getName().toLowerCase().endsWith(".jpg") || file.getName().toLowerCase().endsWith(".png") || file.getName().toLowerCase().endsWith(".mp4") || file.getName().toLowerCase().endsWith(".jpeg") || file.getName().toLowerCase().endsWith(".gif"));
            case 4:
                // Kinds 4 and 5 are also the same and accept only .mp4 files.
                return file.isFile() && file.getName().toLowerCase().endsWith(".mp4");
            case 5:
                return file.isFile() && file.getName().toLowerCase().endsWith(".mp4");
            case 6:
                // Unlike the other kinds, kind 6 does not require a regular file and its suffix
                // check is case-sensitive, so clip.WAV is rejected while a mifi_temp_ name matches
                // with any extension.
                return file.getName().startsWith("mifi_temp_") || file.getName().endsWith(".opus") || file.getName().endsWith(".wav");
            default:
                return file.isFile() && (file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".opus") || file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".mp3") || file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".ogg") || file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".m4a") || file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".wav") || file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".aac"));
        }
    }
}
