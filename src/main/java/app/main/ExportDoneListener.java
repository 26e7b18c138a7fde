package app.main;

import android.os.Handler;

import androidx.media3.transformer.Composition;
import androidx.media3.transformer.ExportException;
import androidx.media3.transformer.ExportResult;
import androidx.media3.transformer.Transformer;

/**
 * End of a Transformer session started by VideoJoiner.startSession: stops the progress poller and
 * reports the written file, or the error.
 */
public final class ExportDoneListener implements Transformer.Listener {
    public final long startTime;
    public final String outPath;
    public final Handler handler;
    public final ProgressPoller poller;
    public final Transformer session;
    public final DownloadCallback callback;

    public ExportDoneListener(long startTime, String outPath, Handler handler, ProgressPoller poller,
                              Transformer session, DownloadCallback callback) {
        this.startTime = startTime;
        this.outPath = outPath;
        this.handler = handler;
        this.poller = poller;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onCompleted(Composition composition, ExportResult result) {
        if (!finish()) return;
        callback.onFileSaved(outPath);
    }

    @Override
    public void onError(Composition composition, ExportResult result, ExportException exception) {
        if (!finish()) return;
        callback.onException(exception);
    }

    /** False when the session was already ended (cancelled or settled by the poller). */
    private boolean finish() {
        handler.removeCallbacks(poller);
        boolean running = VideoJoiner.runningSessions.remove(session);
        VideoJoiner.retainSession(session);
        if (VideoJoiner.activeSession == session) VideoJoiner.activeSession = null;
        return running;
    }
}
