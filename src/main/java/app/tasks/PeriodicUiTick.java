/*
 * Self-rescheduling UI ticks, chosen by kind, each posted to a Handler. Kinds 16 and 19 mirror a
 * MediaPlayer's position in a seek bar and re-post every 500 ms only while it plays, so a paused
 * or stopped player ends the loop. Kinds 17 and 18 prune the expired zone lists and re-post every
 * second unconditionally, so their owner must remove the callback to stop them.
 */
package app.tasks;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import app.main.AudioPlayer;
import app.media.SavedFilesFragment;

/**
 * The app's periodic UI ticks, chosen by kind: 16 the voice tab's mini-player progress, 19 the
 * seek bar of the "Mes vocaux" list player. Each tick re-posts itself while its player plays.
 * 17 and 18 drop the expired zone's images / videos whose delay ran out, every second while the
 * tab is resumed.
 */
public final class PeriodicUiTick implements Runnable {
    public final int kind;
    public final Object target;

    public PeriodicUiTick(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 16: {
                SavedFilesFragment fragment = (SavedFilesFragment) target;
                MediaPlayer player = fragment.mediaPlayer;
                // No player: the loop stops without re-posting.
                if (player == null) return;
                // Calls on a player in the wrong state throw IllegalStateException; the catch ends
                // the tick without re-posting.
                try {
                    int position = player.getCurrentPosition();
                    int duration = player.getDuration();
                    if (duration > 0 && fragment.seekBar != null) {
                        // Progress is on a 0 to 1000 scale: 90000 ms of 180000 ms gives 500; the
                        // long multiply keeps positions past about 35 minutes from overflowing an
                        // int.
                        fragment.seekBar.setProgress((int) ((long) position * 1000L / duration));
                    }
                    if (fragment.elapsedView != null) fragment.elapsedView.setText(SavedFilesFragment.formatTime(position));
                    if (fragment.remainingView != null && duration > 0) {
                        // Remaining time is prefixed with a minus sign (U+2212).
                        fragment.remainingView.setText("\u2212" + SavedFilesFragment.formatTime(duration - position));
                    }
                    if (player.isPlaying()) fragment.handler.postDelayed(this, 500);
                } catch (IllegalStateException ignored) {
                }
                return;
            }
            case 17: {
                app.media.ImagesFragment2 fragment = (app.media.ImagesFragment2) target;
                fragment.removeExpired();
                fragment.handler.postDelayed(this, 1000);
                return;
            }
            case 18: {
                app.media.VideosFragment3 fragment = (app.media.VideosFragment3) target;
                fragment.pruneUnavailableVideos();
                fragment.handler.postDelayed(this, 1000);
                return;
            }
            case 19: {
                SeekBar seekBar = (SeekBar) target;
                MediaPlayer player = AudioPlayer.player;
                if (player == null) return;
                try {
                    // Unlike kind 16, the raw position in milliseconds is set, so the seek bar's
                    // range must match the track duration.
                    seekBar.setProgress(player.getCurrentPosition());
                    if (player.isPlaying()) AudioPlayer.mainHandler.postDelayed(this, 500);
                } catch (IllegalStateException ignored) {
                }
                return;
            }
            default:
                return;
        }
    }
}
