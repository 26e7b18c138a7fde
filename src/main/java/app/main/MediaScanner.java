package app.main;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Asks the system media scanner to index one file. The constructor connects,
 * onMediaScannerConnected requests a scan of the absolute path with no MIME type, and
 * onScanCompleted disconnects. The scan begins as soon as the object is built.
 */
public final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    public final File file;
    public final MediaScannerConnection mConn;

    public MediaScanner(Context ctx, File file) {
        this.file = file;
        mConn = new MediaScannerConnection(ctx, this);
        mConn.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConn.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mConn.disconnect();
    }
}
