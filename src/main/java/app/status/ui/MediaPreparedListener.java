/*
 * Starts a prepared MediaPlayer and sets it to loop.
 */
package app.status.ui;

import android.media.MediaPlayer;

public final class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;

    public MediaPreparedListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        // Every branch, default included, does the same thing, so kind has no effect on behavior;
        // playback starts before looping is turned on.
        switch (kind) {
            case 0:
                player.start();
                player.setLooping(true);
                break;
            case 1:
                player.start();
                player.setLooping(true);
                break;
            case 2:
                player.start();
                player.setLooping(true);
                break;
            case 3:
                player.start();
                player.setLooping(true);
                break;
            default:
                player.start();
                player.setLooping(true);
                break;
        }
    }
}
