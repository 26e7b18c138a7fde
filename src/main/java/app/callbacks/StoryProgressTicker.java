/*
 * A tick that reschedules itself on the activity's handler drives the story progress bar. While
 * the story is paused it only reposts itself, so elapsed time stops growing.
 */
package app.callbacks;

import android.widget.ProgressBar;

import com.belvifen.mifistatut.StoryViewerActivity;

// Advances the current progress bar every 50 ms until the story's duration has elapsed
public final class StoryProgressTicker implements Runnable {
    public StoryProgressTicker(StoryViewerActivity activity, long durationMs) {
        this.activity = activity;
        this.durationMs = durationMs;
    }

    public final StoryViewerActivity activity;
    public final long durationMs;

    @Override
    public final void run() {
        if (!this.activity.paused) {
            this.activity.elapsedTime += 50L;
            // Example: with durationMs 5000 and elapsedTime 2500, progress is 50. After 100 ticks
            // it reaches 100, advance runs and this instance is not reposted.
            final int progress = (int)(this.activity.elapsedTime * 100L / this.durationMs);
            ((ProgressBar)this.activity.progressBars.get(this.activity.currentIndex)).setProgress(progress);
            if (this.activity.elapsedTime >= this.durationMs) {
                this.activity.advance();
                return;
            }
        }
        this.activity.handler.postDelayed(this, 50L);
    }
}
