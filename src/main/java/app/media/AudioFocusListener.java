/*
 * Pauses playback in the given SavedFilesFragment when audio focus is lost, for a while or for
 * good. It pauses the player, sets the play/pause button to not playing, pauses the rotation
 * animator and refreshes the adapter. Focus gains are ignored, and nothing here resumes playback.
 */
package app.media;

import android.animation.Animator;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import app.util.ViewUtils;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    public final SavedFilesFragment player;

    public AudioFocusListener(SavedFilesFragment player) {
        this.player = player;
    }

    @Override

    public final void onAudioFocusChange(int focusChange) {

        int defaultIndex = SavedFilesFragment.DEFAULT_INDEX;

        SavedFilesFragment player = this.player;

        // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK fails this test, so a duckable loss leaves playback
        // running.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {

            // Any exception thrown while pausing or updating views is swallowed, so the focus
            // callback always returns normally.
            try {

                MediaPlayer mediaPlayer = player.mediaPlayer;
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                    player.mediaPlayer.pause();

                    TextView playPauseButton = player.playPauseButton;
                    if (playPauseButton != null)
                        ViewUtils.setPlayingState(playPauseButton, false);

                    Animator rotateAnimator = player.rotateAnimator;
                    if (rotateAnimator != null)
                        rotateAnimator.pause();

                    if (player.adapter != null) player.adapter.notifyDataSetChanged();
                }

            } catch (Exception ignored) {
            }
        }
    }
}
