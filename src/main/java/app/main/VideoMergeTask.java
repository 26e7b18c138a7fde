/*
 * Checks three videos for a joinable format, analyses how each adjacent pair relates, and then
 * queues the export. The work in run happens on whatever thread executes it, and every listener
 * update is posted to the handler. Those updates are format errors, an analysis ticker, the pair
 * results, a refusal message, or finally a VideoExportTask. An exception ends the task with an
 * ErrorTask posted to the handler.
 */
package app.main;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.callbacks.DispatchTask;
import app.labels.RelationLabels;

import java.io.File;

public final class VideoMergeTask implements Runnable {
    public final String pathA;
    public final String pathB;
    public final String pathC;
    public final Handler mainHandler;
    public final DownloadCallback listener;
    public final int durationLimit;
    public final int quality;
    public final Context context;
    public final File fileA;
    public final File fileB;
    public final File fileC;
    public final int compressionMode;
    public final boolean includeBackground;
    public final String outputPath;

    public VideoMergeTask(String pathA, String pathB, String pathC, Handler handler, app.callbacks.MagicFusionCallback listener, int durationLimit, int quality, Context context, File fileA, File fileB, File fileC, int compressionMode, boolean includeBackground, String outputPath) {
        this.pathA = pathA;
        this.pathB = pathB;
        this.pathC = pathC;
        this.mainHandler = handler;
        this.listener = listener;
        this.durationLimit = durationLimit;
        this.quality = quality;
        this.context = context;
        this.fileA = fileA;
        this.fileB = fileB;
        this.fileC = fileC;
        this.compressionMode = compressionMode;
        this.includeBackground = includeBackground;
        this.outputPath = outputPath;
    }

    @Override
    public final void run() {
        String pathA = this.pathA;
        String pathB = this.pathB;
        String pathC = this.pathC;
        Handler mainHandler = this.mainHandler;
        DownloadCallback listener = this.listener;
        int duration = this.durationLimit;
        int quality = this.quality;
        Context context = this.context;
        File fileA = this.fileA;
        File fileB = this.fileB;
        File fileC = this.fileC;
        int compression = this.compressionMode;
        boolean background = this.includeBackground;
        String output = this.outputPath;
        try {
            MediaInfo infoA = VideoJoiner.readVideoInfo(pathA);
            MediaInfo infoB = VideoJoiner.readVideoInfo(pathB);
            MediaInfo infoC = VideoJoiner.readVideoInfo(pathC);

            // Pairs are checked in the order 1–2, then 2–3. The first mismatch is reported with
            // its pair prefix and code 2 or 3, and nothing else runs.
            String ab = VideoJoiner.checkFormatMismatch(infoA, infoB);
            if (ab != null) {
                mainHandler.post(new CallbackTask(listener, Strings.localize("Vidéos 1 et 2 : ") + ab, 2));
                return;
            }
            String bc = VideoJoiner.checkFormatMismatch(infoB, infoC);
            if (bc != null) {
                mainHandler.post(new CallbackTask(listener, Strings.localize("Vidéos 2 et 3 : ") + bc, 3));
                return;
            }

            if (listener != null)
                mainHandler.post(new VideoMessageTask(listener, 3));

            // The ticker shares these arrays: it reads running[0] and counts tick up from 2, and
            // this task clears running[0] when analysis ends.
            boolean[] running = new boolean[]{true};
            int[] tick = new int[]{2};
            Runnable herePart = new ProgressTicker(running, listener, tick, mainHandler, 1);

            mainHandler.post(herePart);
            // The counter is raised for both analyses and lowered in finally, so it stays balanced
            // even when analyzeMerge throws.
            VideoJoiner.sFullFrameCaptures.incrementAndGet();
            MergeResult resAB;
            MergeResult resBC;
            try {
                resAB = VideoJoiner.analyzeMerge(pathA, pathB);
                resBC = VideoJoiner.analyzeMerge(pathB, pathC);
            } finally {
                running[0] = false;
                VideoJoiner.sFullFrameCaptures.decrementAndGet();
            }

            if (listener != null)
                mainHandler.post(new DispatchTask(listener, resAB, resBC, 10));

            Log.i("MIFI_MERGE", "RELATION 1→2 : " + RelationLabels.describe(resAB.type) + " skip=" + resAB.offsetMs + "ms inversé=" + resAB.fromSound + " | 2→3 : " + RelationLabels.describe(resBC.type) + " skip=" + resBC.offsetMs + "ms inversé=" + resBC.fromSound);

            // The export is refused when either result has fromSound set, or when a pair has type
            // 3. These cases are checked in that order and post message codes 4, 5 and 6.
            if (resAB.fromSound || resBC.fromSound) {
                mainHandler.post(new VideoMessageTask(listener, 4));
                return;
            }
            if (resAB.type == 3) {
                mainHandler.post(new VideoMessageTask(listener, 5));
                return;
            }
            if (resBC.type == 3) {
                mainHandler.post(new VideoMessageTask(listener, 6));
                return;
            }
            int[] targetSize = VideoJoiner.computeTargetSize(infoA, duration);
            // Negative durations count as zero; for example, 10000, -1 and 5000 ms sum to 15000
            // ms.
            VideoJoiner.pendingDurationMs = Math.max(0L, infoA.durationMs) + Math.max(0L, infoB.durationMs) + Math.max(0L, infoC.durationMs);
            // Export progress is rescaled into 15–100, so it continues above the analysis ticker,
            // which stops at 14.
            ScaledProgressListener scaledListener = listener != null ? new ScaledProgressListener(listener, 1) : null;
            // quality becomes the export's request code, which is compared there with
            // VideoJoiner.frameMode, and durationLimit becomes its effect code.
            VideoExportTask task = new VideoExportTask(quality, context, fileA, fileB, fileC, resAB, resBC, compression, duration, background, output, targetSize, scaledListener);
            // The export is started from the handler's thread, not from this one.
            mainHandler.post(task);
        } catch (Exception e) {
            mainHandler.post(new ErrorTask(listener, e, 1));
        }
    }
}
