/*
 * Runs once the preview video is prepared. It sizes the preview view to the video's dimensions
 * under the activity's current fill mode and starts playback. It then shows the play/pause button
 * with the pause label, since playback is already running.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.view.View;

import app.main.CallbackSlot;
import app.main.Strings;

import com.belvifen.mifistatut.StoryCreatorActivity;

public final class StoryPreparedListener2 implements MediaPlayer.OnPreparedListener {
    public final StoryCreatorActivity activity;

    public StoryPreparedListener2(final StoryCreatorActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onPrepared(final MediaPlayer player) {
        StoryCreatorActivity activity = this.activity;
        CallbackSlot.fitToVideoSize(activity.videoPreview, player.getVideoWidth(), player.getVideoHeight(), activity.fillMode);
        player.start();
        activity.playPauseButton.setVisibility(View.VISIBLE);
        activity.playPauseButton.setText(Strings.localize("⏸ Pause"));
    }
}
