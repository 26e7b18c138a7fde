/*
 * Starts video playback for one story item, but only if the activity's play token still equals the
 * token this runnable was built with and the activity is not finishing. It releases the previous
 * player, wraps the video view's surface texture in a new Surface and binds a fresh MediaPlayer to
 * it. It then attaches four listeners that each carry the same token and prepares the player
 * asynchronously. Any exception during setup is reported and the viewer advances.
 */
package playback;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import app.callbacks.StoryCompletionListener;
import app.callbacks.StoryPlaybackErrorListener;
import app.callbacks.StoryPreparedListener;
import app.callbacks.VideoSizeListener;
import app.main.BugReporter;

import com.belvifen.mifistatut.StoryViewerActivity;

/**
 * Kind 12: starts the story viewer's MediaPlayer for one video item on the TextureView's surface,
 * unless the item changed (play token) before the surface was ready.
 */
public final class VideoPlayRunnable implements Runnable {
    public final StoryViewerActivity activity;
    public final int token;
    public final String uri;
    public final int kind;

    public VideoPlayRunnable(StoryViewerActivity activity, int token, String uri, int kind) {
        this.activity = activity;
        this.token = token;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public void run() {
        StoryViewerActivity a = activity;
        // A newer item raises playToken, so a runnable queued for an older item returns here
        // without touching the player.
        if (token != a.playToken || a.isFinishing()) return;
        try {
            // The old player is released before mediaPlayer and videoSurface are overwritten, so
            // the previous instance is not left unreleased.
            a.releasePlayer();
            a.videoSurface = new Surface(a.videoView.getSurfaceTexture());
            MediaPlayer mp = new MediaPlayer();
            a.mediaPlayer = mp;
            mp.setSurface(a.videoSurface);
            mp.setDataSource(a, Uri.parse(uri));
            mp.setOnPreparedListener(new StoryPreparedListener(a, token));
            mp.setOnCompletionListener(new StoryCompletionListener(a, token));
            mp.setOnErrorListener(new StoryPlaybackErrorListener(a, token));
            mp.setOnVideoSizeChangedListener(new VideoSizeListener(a, token));
            // prepareAsync returns at once, and the prepared listener picks up the result; run()
            // itself never starts playback.
            mp.prepareAsync();
        } catch (Exception e) {
            BugReporter.report("viewer.play", e);
            a.advance();
        }
    }
}
