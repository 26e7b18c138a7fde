/*
 * Handles seek bar moves in three modes and acts only on changes made by the user. Modes 0 and 1
 * read a MediaPlayer from the first slot of a one-element array and seek to the matching time. Any
 * other mode sets a stream volume on an AudioManager directly from the progress value.
 */
package app.status.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int switchingField;
    public final Object owner;
    public final Object target;

    public SeekBarListener(Object obj, int i, Object obj2) {
        this.switchingField = i;
        this.owner = obj;
        this.target = obj2;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        int i2 = this.switchingField;
        Object obj = this.target;
        switch (i2) {
            case 0:
                if (z) {
                    MediaPlayer mediaPlayer = ((MediaPlayer[]) obj)[0];
                    if (mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                        MediaPlayer mediaPlayer2 = ((MediaPlayer[]) obj)[0];
                        // Progress is taken as thousandths of the duration, and the product is
                        // computed in long. For example, 1000 times a 3,000,000 ms duration would
                        // overflow an int, while 250 of a 200,000 ms video gives 50,000 ms.
                        mediaPlayer2.seekTo((int) ((((long) i) * ((long) mediaPlayer2.getDuration())) / 1000));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // Mode 1 skips the duration check and swallows any exception from the player
                // instead.
                try {
                    if (z && ((MediaPlayer[]) obj)[0] != null) {
                        ((MediaPlayer[]) obj)[0].seekTo((int) ((((long) i) * ((long) ((MediaPlayer[]) obj)[0].getDuration())) / 1000));
                        return;
                    }
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                if (z) {
                    AudioManager audioManager = (AudioManager) obj;
                    if (audioManager != null) {
                        audioManager.setStreamVolume(3, i, 0);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
