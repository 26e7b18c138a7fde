package app.media;

import android.content.Context;
import android.media.AudioManager;

import app.ui.PlayerHolder;
import app.util.ViewUtils;

import com.belvifen.mifistatut.Utils.VocalPlaybackService;

/**
 * Action 0 stops playback; any other action toggles play and pause. The holder's target must be a
 * PlayerFragment.
 */
public final class PlaybackToggleTask implements Runnable {
    public final int action;

    public final PlayerHolder owner;

    public PlaybackToggleTask(PlayerHolder owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int action = this.action;
        PlayerHolder holder = owner;
        switch (action) {
            // Stopping marks the player as not playing, halts progress updates, hides the player
            // view (8 is View.GONE) and refreshes the list.
            case 0:
                ((PlayerFragment) holder.target).setPlaying(false);
                ((PlayerFragment) holder.target).stopProgressUpdates();
                if (((PlayerFragment) holder.target).playerView != null) {
                    ((PlayerFragment) holder.target).playerView.setVisibility(8);
                }
                if (((PlayerFragment) holder.target).adapter != null) {
                    ((PlayerFragment) holder.target).adapter.d();
                }
                return;
            default:
                // Any exception from the player is swallowed, so the notification update below
                // still runs.
                try {
                    if (((PlayerFragment) holder.target).mediaPlayer == null) {
                        return;
                    }
                    if (((PlayerFragment) holder.target).mediaPlayer.isPlaying()) {
                        ((PlayerFragment) holder.target).mediaPlayer.pause();
                    } else {
                        Context context = ((PlayerFragment) holder.target).j();
                        if (context != null) {
                            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
                            if (audioManager != null) {
                                // Focus is requested before start(). 3 is STREAM_MUSIC and 1 is
                                // AUDIOFOCUS_GAIN.
                                audioManager.requestAudioFocus(((PlayerFragment) holder.target).audioFocusListener, 3, 1);
                            }
                        }
                        ((PlayerFragment) holder.target).mediaPlayer.start();
                        ((PlayerFragment) holder.target).startProgressUpdates();
                    }
                    if (((PlayerFragment) holder.target).playButton != null) {
                        // Reads isPlaying() after the toggle, so the button shows the new state.
                        ViewUtils.updatePlayButton(((PlayerFragment) holder.target).playButton, ((PlayerFragment) holder.target).mediaPlayer.isPlaying());
                    }
                    if (((PlayerFragment) holder.target).adapter != null) {
                        ((PlayerFragment) holder.target).adapter.d();
                    }
                } catch (Exception e) {
                }
                Context appContext = ((PlayerFragment) holder.target).j();
                // The notification is refreshed only when background playback is on.
                if ((appContext != null) && ((PlayerFragment) holder.target).backgroundPlayback) {
                    VocalPlaybackService.updateNotification(appContext.getApplicationContext());
                }
                return;
        }
    }
}
