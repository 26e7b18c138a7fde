/*
 * Continues a media import chain one step at a time. Each call collects a step's output, deletes
 * its temporary file and asks the studio fragment to process the item at the next index. Example:
 * index 2 leads to processMediaItem with index 3. The chain stops once the fragment is flagged
 * cancelled.
 */
package app.media;

import java.io.File;
import java.util.List;

/**
 * Fin d'une étape d'import : ajoute les résultats, supprime le fichier temporaire
 * et passe au média suivant.
 */
public final class ImportStepCallback {
    public final StudioFragment fragment;
    public final List pendingPaths;
    public final List results;
    public final int index;
    public final String tempPath;

    public ImportStepCallback(StudioFragment fragment, List results, String tempPath, List pendingPaths, int index) {
        this.fragment = fragment;
        this.results = results;
        this.tempPath = tempPath;
        this.pendingPaths = pendingPaths;
        this.index = index;
    }

    public final void accept(List processed) {
        StudioFragment fragment = this.fragment;
        if (fragment.cancelled) return;
        if (processed != null) {
            this.results.addAll(processed);
            String tp = this.tempPath;
            // Only paths containing "mifi_temp_" are deleted. A null result skips both the append
            // and the deletion, but the chain still advances.
            if (tp.contains("mifi_temp_")) {
                new File(tp).delete();
            }
        }
        fragment.processMediaItem(this.pendingPaths, this.index + 1, this.results);
    }
}
