/*
 * Toggles the voice preview between playing and paused, keeping its state in one-element arrays
 * that the creator passes in. Pausing stops the player and changes the button label to resume.
 * Playing either runs the full start action or resumes the player. It then sets the pause label
 * and posts the progress task to the handler.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import app.main.Strings;

import com.google.android.material.button.MaterialButton;

public final class VoicePlayPauseListener implements View.OnClickListener {
    public final Runnable startAction;
    public final boolean[] playingFlags;
    public final MediaPlayer[] players;
    public final MaterialButton button;
    public final int[] startedFlags;
    public final Handler handler;
    public final Runnable progressTask;

    /**
     * Takes concrete PlaylistPlaybackTask and ProgressUpdateTask arguments but stores them only as
     * Runnables.
     */
    public VoicePlayPauseListener(final boolean[] playing, final MediaPlayer[] players, final MaterialButton btn, final int[] started, final PlaylistPlaybackTask startFirst, final Handler progressHandler, final ProgressUpdateTask progressTick) {
        super();
        this.playingFlags = playing;
        this.players = players;
        this.button = btn;
        this.startedFlags = started;
        this.startAction = startFirst;
        this.handler = progressHandler;
        this.progressTask = progressTick;
    }

    @Override
    public void onClick(final View v) {
        if (this.playingFlags[0]) {
            try {
                // An exception from pause() is ignored, yet the flag and the label still switch to
                // the paused state.
                this.players[0].pause();
            }
            catch (final Exception ex) {}
            this.playingFlags[0] = false;
            this.button.setText((CharSequence)Strings.localize("▶️ Reprendre"));
        }
        else {
            // The flag is set before startAction runs, so that action already sees playback as on.
            this.playingFlags[0] = true;
            // Nothing played yet: run the full start sequence instead of resuming
            if (this.startedFlags[0] == 0 && this.players[0].getCurrentPosition() == 0) {
                this.startAction.run();
            }
            else {
                this.players[0].start();
            }
            this.button.setText((CharSequence)Strings.localize("⏸️ Pause"));
            this.handler.post(this.progressTask);
        }
    }
}
