/*
 * Resizes the story viewer's video view to the dimensions the player reports, but only while the
 * item this listener was created for is still the one playing.
 */
package app.callbacks;

import android.media.MediaPlayer;

import app.main.CallbackSlot;

import com.belvifen.mifistatut.StoryViewerActivity;

public final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    private final int position;
    private final StoryViewerActivity activity;

    public VideoSizeListener(StoryViewerActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A listener left over from an earlier item finds its position differs from
        // activity.playToken and does nothing. Zero sizes, which MediaPlayer reports while the
        // size is still unknown, are skipped.
        if (this.position == this.activity.playToken && width > 0 && height > 0) {
            CallbackSlot.fitToVideoSize(this.activity.videoView, width, height, false);
        }
    }
}
