/*
 * Completion callback for one story's playback: it moves the viewer on only if the index it was
 * created with still equals the activity's playToken.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.belvifen.mifistatut.StoryViewerActivity;

public final class StoryCompletionListener implements MediaPlayer.OnCompletionListener {
    public final StoryViewerActivity activity;
    public final int index;

    public StoryCompletionListener(StoryViewerActivity activity, int index) {
        this.activity = activity;
        this.index    = index;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // A player created for an earlier token fails this check, so its completion cannot advance
        // past the current story.
        if (index == activity.playToken) activity.advance();
    }
}
