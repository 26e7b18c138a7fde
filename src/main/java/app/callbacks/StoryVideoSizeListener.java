/*
 * Re-fits the story preview view each time MediaPlayer reports a new video size, using the
 * activity's fill mode at that moment.
 */
package app.callbacks;

import android.media.MediaPlayer;

import app.main.CallbackSlot;

import com.belvifen.mifistatut.StoryCreatorActivity;

public final class StoryVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    public final StoryCreatorActivity activity;

    public StoryVideoSizeListener(final StoryCreatorActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onVideoSizeChanged(final MediaPlayer player, final int width, final int height) {
        StoryCreatorActivity activity = this.activity;
        // MediaPlayer can report 0 by 0 when the size is unknown or there is no video, and such
        // calls are ignored.
        if (width > 0 && height > 0) {
            CallbackSlot.fitToVideoSize(activity.videoPreview, width, height, activity.fillMode);
        }
    }
}
