package app.media;

import java.util.ArrayList;

/**
 * A Studio cut plan (class id 6): whether the cut runs on the worker thread (runOnWorker), the
 * parts as {startMs, endMs} ranges (partRanges), or the message that makes the Studio skip the
 * video (skipMessage).
 */
public final class StudioCutPlan {
    public final int id;
    public boolean runOnWorker;
    public final Object partRanges = new ArrayList<long[]>();
    public Object skipMessage;

    public StudioCutPlan(int id) {
        this.id = id;
    }
}
