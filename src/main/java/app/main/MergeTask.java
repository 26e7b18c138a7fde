/*
 * Runnable that prepares a join of two clips and hands the merge itself to app.callbacks.MergeTask
 * through the handler. When primaryFile is set it reads both clips' info, rejects mismatched
 * formats, warns about quality differences, runs analyzeMerge while a ProgressTicker reports
 * progress, and logs the detected relation. It then picks which file comes first, the target frame
 * size and the combined duration before posting the merge; listener callbacks and errors are
 * posted as tasks to the handler.
 */
package app.main;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.labels.RelationLabels;
import app.callbacks.VoiceTask;

import java.io.File;

public final class MergeTask implements Runnable {
    public final String primaryUrl;
    public final File primaryFile;
    public final String secondaryUrl;
    public final Handler handler;
    public final DownloadCallback listener;
    public final File outputFile;
    public final int outputMode;
    public final int outputFormat;
    public final Context context;
    public final int bitrate;
    public final boolean overwrite;
    public final String sessionName;

    public MergeTask(String primaryUrl, File primaryFile, String secondaryUrl, Handler handler, DownloadCallback listener, File outputFile, int outputMode, int outputFormat, Context context, int bitrate, boolean overwrite, String sessionName) {
        this.primaryUrl = primaryUrl;
        this.primaryFile = primaryFile;
        this.secondaryUrl = secondaryUrl;
        this.handler = handler;
        this.listener = listener;
        this.outputFile = outputFile;
        this.outputMode = outputMode;
        this.outputFormat = outputFormat;
        this.context = context;
        this.bitrate = bitrate;
        this.overwrite = overwrite;
        this.sessionName = sessionName;
    }

    @Override
    public void run() {
        try {
            // The primary clip's info is read even without a second clip, since targetSize and
            // durationA depend on it.
            MediaInfo mediaSize = VideoJoiner.readVideoInfo(primaryUrl);
            MediaInfo mediaSize2 = null;
            boolean useSecondaryAsBase = false;
            MergeResult mergeResult = null;
            // With primaryFile null, no analysis runs, mergeResult stays null and the merge is
            // posted without a result.
            if (primaryFile != null) {
                mediaSize2 = VideoJoiner.readVideoInfo(secondaryUrl);
                String mismatch = VideoJoiner.checkFormatMismatch(mediaSize, mediaSize2);
                if (mismatch != null) {
                    // A format mismatch ends the task with a code-0 CallbackTask carrying the
                    // message, before any analysis.
                    handler.post(new CallbackTask(listener, mismatch, 0));
                    return;
                }
                String qualityDifference = VideoJoiner.describeQualityDifference(mediaSize, mediaSize2);
                if (qualityDifference != null && listener != null) {
                    handler.post(new CallbackTask(listener, qualityDifference, 1));
                }
                if (listener != null) {
                    handler.post(new VideoMessageTask(listener, 0));
                }
                // Single-element arrays share the running flag and a counter starting at 2 with
                // the ProgressTicker; the finally below clears the flag.
                boolean[] mergeRunning = {true};
                int[] secondCounter = {2};
                handler.post(new ProgressTicker(mergeRunning, listener, secondCounter, handler, 0));
                VideoJoiner.sFullFrameCaptures.incrementAndGet();
                // The finally clears mergeRunning and decrements sFullFrameCaptures even when
                // analyzeMerge throws, so the counter stays balanced.
                try {
                    mergeResult = VideoJoiner.analyzeMerge(primaryUrl, secondaryUrl);
                } finally {
                    mergeRunning[0] = false;
                    VideoJoiner.sFullFrameCaptures.decrementAndGet();
                }
                String relationLabel = RelationLabels.describe(mergeResult.type);
                StringBuilder sb_diag = new StringBuilder();
                // Example line: RELATION : <label> skip=1200ms confiance=87% inversé=false, with "
                // | " and the detail appended when a detail is present.
                sb_diag.append("RELATION : ").append(relationLabel).append(" skip=").append(mergeResult.offsetMs).append("ms confiance=").append(mergeResult.confidence).append("% invers\u00e9=").append(mergeResult.fromSound);
                String details = mergeResult.detail;
                sb_diag.append((details == null || details.isEmpty()) ? "" : " | " + mergeResult.detail);
                Log.i("MIFI_MERGE", sb_diag.toString());
                if (listener != null) {
                    handler.post(new VoiceTask(listener, 4, mergeResult));
                }
                // Relation type 3 stops here after a code-1 VideoMessageTask, so no merge is
                // posted.
                if (mergeResult.type == 3) {
                    handler.post(new VideoMessageTask(listener, 1));
                    return;
                }
            }
            // Swapping needs both a result flagged fromSound and a non-null primaryFile.
            if (mergeResult != null && mergeResult.fromSound && primaryFile != null) {
                useSecondaryAsBase = true;
            }
            // When the clips are inverted, swap their order
            File f1 = useSecondaryAsBase ? primaryFile : outputFile;
            File f2 = useSecondaryAsBase ? outputFile : primaryFile;
            // The frame size follows the clip placed first, using the secondary info when swapped.
            int[] targetSize = VideoJoiner.computeTargetSize((useSecondaryAsBase && mediaSize2 != null) ? mediaSize2 : mediaSize, outputMode);
            if (useSecondaryAsBase && listener != null) {
                handler.post(new VideoMessageTask(listener, 2));
            }
            // Negative durations count as 0, and durationB is 0 when there is no second clip.
            long durationA = Math.max(0L, mediaSize.durationMs);
            long durationB = mediaSize2 != null ? Math.max(0L, mediaSize2.durationMs) : 0L;
            // For example, clips of 12000 ms and 8000 ms store 20000 ms.
            VideoJoiner.pendingDurationMs = durationA + durationB;
            ScaledProgressListener dedupHandler = listener == null ? null : new ScaledProgressListener(listener, 0);
            // This is app.callbacks.MergeTask, a different class with the same simple name. A null
            // listener passes a null dedup handler.
            handler.post(new app.callbacks.MergeTask(outputFormat, f1, f2, mergeResult, targetSize, context, bitrate, outputMode, overwrite, sessionName, dedupHandler));
        } catch (Exception e) {
            handler.post(new ErrorTask(listener, e, 0));
        }
    }
}
