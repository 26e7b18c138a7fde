/*
 * Mutable record of one media entry: its file, content Uri and video flag.
 */
package app.callbacks;

import android.net.Uri;

import java.io.File;

public final class MediaItem {
    public File file;
    public Uri uri;
    public boolean isVideo;
}
