/*
 * Starts playback once the current voice note is prepared. It records the prepared player, sizes
 * the seek bar to the duration, shows the time view, and starts a fresh periodic tick that updates
 * the seek bar.
 */
package app.main;

import android.media.MediaPlayer;
import android.widget.SeekBar;
import android.widget.TextView;

import app.util.ViewUtils;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayer player;
    public final SeekBar    seekBar;
    public final TextView   timeView;

    public PlayerPreparedListener(MediaPlayer player, SeekBar seekBar, TextView timeView) {
        this.player   = player;
        this.seekBar  = seekBar;
        this.timeView = timeView;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // Ignores preparation of a player that a later tap has already replaced.
        if (player != AudioPlayer.player) return;
        AudioPlayer.preparedPlayer = mp;
        // Duration is in milliseconds, the same unit SeekListener passes to seekTo.
        seekBar.setMax(mp.getDuration());
        mp.start();
        ViewUtils.setVisible(timeView, true);
        // Any earlier tick is removed so only one periodic task drives the seek bar.
        if (AudioPlayer.progressTask != null) AudioPlayer.mainHandler.removeCallbacks(AudioPlayer.progressTask);

        // Mise à jour périodique de la SeekBar
        AudioPlayer.progressTask = new app.tasks.PeriodicUiTick(19, seekBar);
        AudioPlayer.mainHandler.post(AudioPlayer.progressTask);
    }
}
