/*
 * Handles a MediaPlayer error in StoryViewerActivity by reporting it, showing a short toast and
 * moving to the next story. It does this only when the listener's id still matches the activity's
 * current play token.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.widget.Toast;

import com.belvifen.mifistatut.StoryViewerActivity;

import app.main.BugReporter;
import app.main.Strings;

final public class StoryPlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final StoryViewerActivity activity;
    public final int viewerId;

    public StoryPlaybackErrorListener(StoryViewerActivity storyViewerActivity, int i) {
        this.activity = storyViewerActivity;
        this.viewerId = i;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        StoryViewerActivity storyViewerActivity = this.activity;
        // Ignore errors from a player that is no longer the current one
        if (this.viewerId == storyViewerActivity.playToken) {
            BugReporter.report("viewer.play", new Exception("MediaPlayer " + what + "/" + extra));
            Toast.makeText(storyViewerActivity, Strings.localize("Cette vidéo ne peut pas être lue pour le moment."), 0).show();
            storyViewerActivity.advance();
        }
        // Returning true marks the error as handled, so MediaPlayer does not follow it with an
        // OnCompletionListener call.
        return true;
    }
}
