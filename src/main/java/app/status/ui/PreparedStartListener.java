/*
 * Starts playback once an asynchronously prepared MediaPlayer is ready. The one-element arrays are
 * shared holders that other objects can read or replace: speed is read here, prepared is set here,
 * and the progress runnable slot is posted from here. The adapter's pause flags are reset so that
 * a fresh video counts as playing.
 */
package app.status.ui;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.TextureView;

public final class PreparedStartListener implements MediaPlayer.OnPreparedListener {
    public final StatusAdapter adapter;
    public final float[] speed;
    public final boolean[] prepared;
    public final Runnable[] progressRunnables;
    public final TextureView textureView;
    public final Handler handler;

    public PreparedStartListener(StatusAdapter statusAdapter, float[] fArr, boolean[] zArr, TextureView textureView, Handler handler, Runnable[] runnableArr) {
        this.adapter = statusAdapter;
        this.speed = fArr;
        this.prepared = zArr;
        this.textureView = textureView;
        this.handler = handler;
        this.progressRunnables = runnableArr;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        float[] fArr = this.speed;
        StatusAdapter statusAdapter = this.adapter;
        statusAdapter.getClass();
        try {
            // A speed of 1.0 is the default, so the params call is skipped; for, say, 1.5, the
            // current params get only their speed changed.
            if (fArr[0] != 1.0f) {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(fArr[0]));
            }
        } catch (Exception unused) {
        }
        // Any failure while setting the speed is swallowed above, so playback still starts, at
        // normal speed.
        mediaPlayer.start();
        this.prepared[0] = true;
        statusAdapter.wasPlaying = false;
        statusAdapter.userPaused = false;
        // The video fades in over 120 ms after it starts, and then the progress runnable is posted
        // to begin updates.
        this.textureView.animate().alpha(1.0f).setDuration(120).start();
        this.handler.post(this.progressRunnables[0]);
    }
}
