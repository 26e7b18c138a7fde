/*
 * Polling task that, every 200 ms, refits a TextureView to the video size of the player in
 * playerHolder. Its state lives in arrays shared with whoever builds it: the attach flag, the
 * player, the playing flag, the last fitted sizes, and the task itself in repeatTaskHolder so it
 * can post itself again. Polling ends once the play button has been attached and then detached.
 */
package app.main;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.TextureView;
import android.widget.ImageButton;

public final class VideoSizeUpdater implements Runnable {
    public final ImageButton playButton;
    /**
     * Set true on the first run that sees the button attached; before that, an unattached button
     * just means keep waiting.
     */
    public final boolean[] viewAttachedHolder;
    public final MediaPlayer[] playerHolder;
    public final TextureView videoView;
    public final boolean[] isPlayingHolder;
    /**
     * Five entries: video width, video height, texture width, texture height, and 1 or 0 for
     * playing.
     */
    public final int[] lastVideoSize;
    public final Handler handler;
    public final Runnable[] repeatTaskHolder;

    public VideoSizeUpdater(ImageButton playButton, boolean[] viewAttachedHolder, MediaPlayer[] playerHolder, TextureView videoView, boolean[] isPlayingHolder, int[] lastVideoSize, Handler handler, Runnable[] repeatTaskHolder) {
        this.playButton = playButton;
        this.viewAttachedHolder = viewAttachedHolder;
        this.playerHolder = playerHolder;
        this.videoView = videoView;
        this.isPlayingHolder = isPlayingHolder;
        this.lastVideoSize = lastVideoSize;
        this.handler = handler;
        this.repeatTaskHolder = repeatTaskHolder;
    }

    @Override
    public void run() {
        if (!playButton.isAttachedToWindow()) {
            // Stop polling once the view has been attached and then detached
            if (viewAttachedHolder[0]) return;
        } else {
            viewAttachedHolder[0] = true;
        }
        try {
            MediaPlayer mp_vidSize = playerHolder[0];
            if (mp_vidSize != null) {
                int vw = mp_vidSize.getVideoWidth();
                int vh = mp_vidSize.getVideoHeight();
                int vwTex = videoView.getWidth();
                int vhTex = videoView.getHeight();
                boolean playing = isPlayingHolder[0];
                // Fitting waits until the video and texture both report positive sizes and runs
                // only when one of the five cached values changed; a 1920×1080 video going from
                // paused to playing refits once.
                if (vw > 0 && vh > 0 && vwTex > 0 && vhTex > 0) {
                    if (vw != lastVideoSize[0] || vh != lastVideoSize[1] || vwTex != lastVideoSize[2] || vhTex != lastVideoSize[3] || (playing ? 1 : 0) != lastVideoSize[4]) {
                        CallbackSlot.fitToVideoSize(videoView, vw, vh, playing);
                        lastVideoSize[0] = vw;
                        lastVideoSize[1] = vh;
                        lastVideoSize[2] = vwTex;
                        lastVideoSize[3] = vhTex;
                        lastVideoSize[4] = playing ? 1 : 0;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Errors above are swallowed so the repost still happens; the holder is read on each run,
        // so whatever it holds then runs next.
        handler.postDelayed(/* repeatTask = */
                repeatTaskHolder[0],
                200L);
    }
}
