/*
 * Plain mutable record for one downloadable status; isAudio decides which ticked type includes it.
 */
package app.main;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

public final class MediaItem {
    public File file;
    public boolean isAudio;
    public String name;
    public long size;
    public DocumentFile thumbnail;
}
