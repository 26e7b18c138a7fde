/*
 * Completion listener whose behaviour is picked by kind. Kind 0 serves SavedFilesFragment: if the
 * finished player is still its current one, it shows the stopped state, pauses the artwork
 * rotation and plays the next index. Any other kind resets a row's TextView and SeekBar and sets
 * AudioPlayer.currentIndex to -1.
 */
package app.media;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.main.AudioPlayer;
import app.util.ViewUtils;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object owner;
    public final Object extra;

    public PlaybackCompletionListener(Object owner, int kind, Object extra) {
        this.kind = kind;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        switch (kind) {
            case 0: {
                SavedFilesFragment self = (SavedFilesFragment) owner;
                // Comparing with the fragment's current player ignores completions from a player
                // that has since been replaced.
                if ((MediaPlayer) extra == self.mediaPlayer) {
                    if (self.playPauseButton != null) ViewUtils.setPlayingState(self.playPauseButton, false);
                    if (self.rotateAnimator != null) self.rotateAnimator.pause();
                    // For example, after index 3 finishes this calls playAt(4). What happens past
                    // the last item is decided by playAt.
                    self.playAt(self.currentIndex + 1);
                }
                break;
            }
            default: {
                TextView u = (TextView) owner;
                SeekBar seekBar = (SeekBar) extra;
                ViewUtils.setPlayingState(u, false);
                seekBar.setProgress(0);
                seekBar.setVisibility(View.GONE);
                AudioPlayer.currentIndex = -1;
            }
        }
    }
}
