package app.sorting;

import java.io.File;
import java.util.Comparator;

/**
 * File order of the app's lists, by mode. Mode 16 (hidden files), 12 (Download/Tous status) and
 * 15 (the "Tous téléchargés" screen): newest first.
 */
public final class FileComparator implements Comparator<File> {
    public final int mode;

    public FileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
