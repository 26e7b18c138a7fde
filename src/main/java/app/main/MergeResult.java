package app.main;

/**
 * Verdict of the two-video analysis: type 1 = overlap (offsetMs to cut from the second clip),
 * 2 = clean continuation, 3 = unrelated; confidence in %; fromSound = the overlap was found with
 * the second clip first.
 */
public final class MergeResult {
    public final int type;
    public final long offsetMs;
    public final int confidence;
    public String detail;
    public boolean fromSound;

    public MergeResult(int type, long offsetMs, int confidence) {
        this.type = type;
        this.offsetMs = offsetMs;
        this.confidence = confidence;
    }
}
