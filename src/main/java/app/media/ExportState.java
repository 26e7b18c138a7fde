/*
 * Carries one cut job's context from one part to the next. postStatus turns part progress into a
 * status line on the fragment. appendSegment records a finished part's path and calls
 * cutVideoParts again for the next part index, reusing the same folder, plan, segment list and
 * listener.
 */
package app.media;

import java.util.List;

import app.main.Strings;

public final class ExportState {
    public final StudioFragment host;
    public final int total;
    public final int index;
    public final List segments;
    public final String folder;
    public final StudioCutPlan plan;
    public final long duration;
    public final int attempt;
    public final ImportStepCallback listener;

    public ExportState(StudioFragment host, int total, int index, List segments, String folder,
            StudioCutPlan plan, long duration, int attempt, ImportStepCallback listener) {
        this.host = host;
        this.total = total;
        this.index = index;
        this.segments = segments;
        this.folder = folder;
        this.plan = plan;
        this.duration = duration;
        this.attempt = attempt;
        this.listener = listener;
    }

    public final void postStatus(int progress, String message) {
        StudioFragment f = host;
        if (f.cancelled) return;
        // With total 3 and index 1 the heading is "Partie 2/3" on its own line; a single-part job
        // gets "Optimisation" instead.
        f.updateProgress(progress,
                (total > 1 ? (Strings.text("Partie ") + (index + 1) + "/" + total + "\n") : "Optimisation\n") + message);
    }

    public final void appendSegment(String destinationPath) {
        StudioFragment f = host;
        if (f.cancelled) return;
        // The path is added before the call because the next step receives this same list and
        // expects it to include the new part.
        segments.add(destinationPath);
        f.cutVideoParts(folder, plan, index + 1, duration, segments, attempt, listener);
    }
}
