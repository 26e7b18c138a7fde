/*
 * Receives the outcome of one transcode attempt of a clip and decides what happens next. A valid
 * output file is appended to the export job's segments. An exception, or an output without a
 * usable video stream, starts another attempt at the next entry of heights through
 * VideoUtils.startCut. Once no entry remains, the job's segment files are deleted, a skip message
 * is added to the studio, and the job's listener receives null. Each callback does nothing once
 * the shared VideoUtils.cancelled flag is set.
 */
package app.main;

import android.content.Context;
import android.util.Log;

import app.media.ExportState;
import app.media.StudioFragment;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * Transcode itératif : on tente la qualité demandée et on redescend d'un cran
 * à chaque échec. Un fichier de sortie partiel est supprimé avant chaque
 * nouvelle tentative.
 */
public final class DeferredAction implements DownloadCallback {
    public final ExportState job;
    public final int quality;
    public final String outputPath;
    public final int index;
    public final int[] heights;
    public final Context context;
    public final String sourceUri;
    public final long[] range;

    public DeferredAction(ExportState job, int quality, String outputPath, int index, int[] heights, Context context, String sourceUri, long[] range) {
        this.job = job;
        this.quality = quality;
        this.outputPath = outputPath;
        this.index = index;
        this.heights = heights;
        this.context = context;
        this.sourceUri = sourceUri;
        this.range = range;
    }

    /**
     * index is the position in heights of the attempt that just failed. With heights {1080, 720,
     * 480} and index 1, the retry uses 480; a failure at index 2 ends the job because 3 is not
     * below the length.
     */
    public final void retryOrFail(Exception e) {
        new File(this.outputPath).delete();
        int i = this.index;
        int[] steps = this.heights;
        ExportState downloadJob = this.job;
        if (i + 1 < steps.length) {
            downloadJob.postStatus(0, Strings.localize("Nouvelle tentative en qualité réduite (") + steps[i + 1] + " p)…");
            VideoUtils.startCut(this.context, this.sourceUri, this.range, this.outputPath, steps, i + 1, downloadJob);
            return;
        }
        String str = VideoUtils.busyMessage;
        StudioFragment studio = downloadJob.host;
        // When the studio is cancelled, the final failure is dropped: nothing is logged, the
        // segment files are kept and the listener is not called.
        if (studio.cancelled) {
            return;
        }
        Log.e("StudioCut", "échec partie " + (downloadJob.index + 1) + "/" + downloadJob.total, e);
        BugReporter.report("studio.cut", e);
        Iterator<String> it = ((List<String>) downloadJob.segments).iterator();
        while (it.hasNext()) {
            new File(it.next()).delete();
        }
        studio.addSkippedVideoMessage(downloadJob.attempt, str);
        downloadJob.listener.accept(null);
    }

    @Override
    public final void onException(Exception e) {
        if (VideoUtils.cancelled) {
            return;
        }
        BugReporter.report("cut.transcode@" + this.quality + "p", e);
        retryOrFail(e);
    }

    @Override
    public final void onMessage(String str) {
        if (VideoUtils.cancelled) {
            return;
        }
        if (!VideoUtils.isValidVideo(str)) {
            BugReporter.report("cut.invalidOutput@" + this.quality + "p", new Exception("sortie sans image valide"));
            retryOrFail(new Exception(Strings.localize("Fichier produit invalide (sans image)")));
            return;
        }
        this.job.appendSegment(str);
    }

    @Override
    public final void onHttpError(int i, String str) {
        if (VideoUtils.cancelled) {
            return;
        }
        this.job.postStatus(i, str);
    }

    @Override
    public final void onFileSaved(String str) {
    }
}
