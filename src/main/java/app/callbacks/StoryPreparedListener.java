/*
 * Runs when a story's MediaPlayer is prepared. It drops stale players by comparing index with
 * playToken. It then sizes the video view, or reports a video without a frame, and starts
 * playback. Finally it replaces any pending StoryProgressTicker with a new one for the clip's
 * duration, posted on the activity's handler.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.widget.Toast;

import app.main.BugReporter;
import app.main.Strings;
import app.main.CallbackSlot;
import com.belvifen.mifistatut.StoryViewerActivity;

public final class StoryPreparedListener implements MediaPlayer.OnPreparedListener {
    public final StoryViewerActivity activity;
    public final int index;

    public StoryPreparedListener(StoryViewerActivity activity, int index) {
        this.activity = activity;
        this.index    = index;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        if (index != activity.playToken) return;
        // A width of 0 leaves no frame to show, so the case is reported and the user warned, but
        // playback still starts below.
        if (mp.getVideoWidth() <= 0) {
            BugReporter.report("viewer.nofreme", new Exception("video sans image (largeur 0)"));
            Toast.makeText(activity, Strings.translate("L'image de cette vidéo ne peut pas s'afficher sur cet appareil."), Toast.LENGTH_LONG).show();
        } else {
            CallbackSlot.fitToVideoSize(activity.videoView, mp.getVideoWidth(), mp.getVideoHeight(), false);
        }
        mp.start();
        // The duration is floored at 1000 ms, so a clip reporting 0 or -1 (unknown) still gets a
        // one-second ticker.
        long dur = Math.max(1000, mp.getDuration());
        // Removing the old ticker first keeps two tickers from running at once for the viewer.
        if (activity.advanceTask != null) activity.handler.removeCallbacks(activity.advanceTask);
        activity.advanceTask = new StoryProgressTicker(activity, dur);
        activity.handler.post(activity.advanceTask);
    }
}
