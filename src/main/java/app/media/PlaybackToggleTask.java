/*
 * Runs one player command for a saved-files screen reached through a PlayerHolder, whose target
 * field is cast to SavedFilesFragment on every access. The stop path tears down the player and
 * hides the mini player. The toggle path drives the fragment's MediaPlayer, its play/pause button
 * and its adapter, then refreshes the playback service notification.
 */
package app.media;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

import app.ui.PlayerHolder;
import app.util.ViewUtils;

import com.belvifen.mifistatut.Utils.VocalPlaybackService;

/**
 * Action 0 stops playback; any other action toggles play and pause. The holder's target must be a
 * SavedFilesFragment.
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
            // Stopping marks the player as not playing, releases the player (which also halts
            // progress updates), hides the player view and refreshes the list.
            case 0:
                ((SavedFilesFragment) holder.target).stopPlayback(false);
                ((SavedFilesFragment) holder.target).releasePlayer();
                if (((SavedFilesFragment) holder.target).miniPlayerLayout != null) {
                    ((SavedFilesFragment) holder.target).miniPlayerLayout.setVisibility(View.GONE);
                }
                if (((SavedFilesFragment) holder.target).adapter != null) {
                    ((SavedFilesFragment) holder.target).adapter.notifyDataSetChanged();
                }
                return;
            default:
                try {
                    // With no player there is nothing to toggle; this return also skips the
                    // notification update below.
                    if (((SavedFilesFragment) holder.target).mediaPlayer == null) {
                        return;
                    }
                    if (((SavedFilesFragment) holder.target).mediaPlayer.isPlaying()) {
                        ((SavedFilesFragment) holder.target).mediaPlayer.pause();
                    } else {
                        Context context = ((SavedFilesFragment) holder.target).getContext();
                        if (context != null) {
                            // Audio focus is requested before start, for stream 3 (music) with
                            // gain type 1 (AUDIOFOCUS_GAIN), through the fragment's focus
                            // listener.
                            AudioManager audioManager = (AudioManager) context.getSystemService("audio");
                            if (audioManager != null) {
                                audioManager.requestAudioFocus(((SavedFilesFragment) holder.target).audioFocusListener, 3, 1);
                            }
                        }
                        ((SavedFilesFragment) holder.target).mediaPlayer.start();
                        ((SavedFilesFragment) holder.target).scheduleProgressUpdate();
                    }
                    // The button is set from the player's state as read after the pause or start,
                    // not from the branch that was taken.
                    if (((SavedFilesFragment) holder.target).playPauseButton != null) {
                        ViewUtils.setPlayingState(((SavedFilesFragment) holder.target).playPauseButton, ((SavedFilesFragment) holder.target).mediaPlayer.isPlaying());
                    }
                    if (((SavedFilesFragment) holder.target).adapter != null) {
                        ((SavedFilesFragment) holder.target).adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                }
                // Runs even after a swallowed exception. It checks the fragment's own isPlaying
                // field rather than the MediaPlayer, and hands the application context to the
                // service.
                Context appContext = ((SavedFilesFragment) holder.target).getContext();
                if ((appContext != null) && ((SavedFilesFragment) holder.target).isPlaying) {
                    VocalPlaybackService.updateNotification(appContext.getApplicationContext());
                }
                return;
        }
    }
}
