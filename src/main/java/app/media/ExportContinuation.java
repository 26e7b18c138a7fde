/*
 * Resumes the per-item import once StudioExportTask has planned a video, and runs on the
 * fragment's main handler. It either records the plan's skip message and moves on to the next
 * item, or starts cutting the planned parts. A cut starts from part 0 with a fresh segment list,
 * the current time and an ImportStepCallback carrying the same item index, folder and lists.
 */
package app.media;

import java.util.ArrayList;
import java.util.List;

public final class ExportContinuation implements Runnable {
    public final StudioFragment owner;

    public final StudioCutPlan result;

    public final int step;

    public final List pending;

    public final List collected;

    public final String folderPath;

    public ExportContinuation(StudioFragment owner, StudioCutPlan result, int step, List pending, List collected, String folderPath) {
        this.owner = owner;
        this.result = result;
        this.step = step;
        this.pending = pending;
        this.collected = collected;
        this.folderPath = folderPath;
    }

    @Override
    public final void run() {
        int i = this.step;
        List items = this.pending;
        List minutesPerImage = this.collected;
        String selectedFolder = this.folderPath;
        StudioFragment f = this.owner;
        // Once the fragment is cancelled the chain stops here, so neither the next item nor the
        // cut is started.
        if (f.cancelled) return;
        StudioCutPlan plan = this.result;
        if (plan.skipMessage != null) {
            f.addSkippedVideoMessage(i, (String) plan.skipMessage);
            f.processMediaItem(items, i + 1, minutesPerImage);
        } else {
            f.cutVideoParts(selectedFolder, plan, 0, System.currentTimeMillis(),
                    new ArrayList<String>(), i, new ImportStepCallback(f, minutesPerImage, selectedFolder, items, i));
        }
    }
}
