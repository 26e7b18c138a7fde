/*
 * Seek bar listener that treats progress as thousandths of the current player's duration and seeks
 * there. Only onProgressChanged acts.
 */
package app.media;

import android.media.MediaPlayer;
import android.widget.SeekBar;

public final class VoiceSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final SavedFilesFragment fragment;

    public VoiceSeekListener(SavedFilesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Ignores changes not made by the user, a missing player, and a duration that is zero or
        // negative (getDuration gives -1 when unknown).
        if (!fromUser || fragment.mediaPlayer == null || fragment.mediaPlayer.getDuration() <= 0) return;

        // The product is computed as a long. For example, progress 999 on a 3,000,000 ms track
        // gives 2,997,000,000 before dividing, which is past int range, and then seeks to
        // 2,997,000 ms.
        fragment.mediaPlayer.seekTo((int)
                (((long) progress * fragment.mediaPlayer.getDuration()) / 1000L));
    }

    @Override public final void onStartTrackingTouch(SeekBar seek) {}
    @Override public final void onStopTrackingTouch(SeekBar seek) {}
}
