/*
 * Handles errors from a voice-note player. Every error is reported with its what/extra codes. Only
 * when the failing player is still AudioPlayer.player does it stop playback, hide the time label
 * and seek bar, and show a toast.
 */
package app.main;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ViewUtils;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    public final MediaPlayer player;
    public final TextView label;
    public final SeekBar seekBar;
    public final Context context;

    public PlaybackErrorListener(MediaPlayer player, TextView label, SeekBar seekBar, Context context) {
        this.player = player;
        this.label = label;
        this.seekBar = seekBar;
        this.context = context;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        BugReporter.report("vocal.play", new Exception("MediaPlayer " + what + "/" + extra));
        // A player already replaced by a newer one is only reported, leaving the current
        // playback's UI alone. Returning true marks the error handled, so MediaPlayer does not go
        // on to call its completion listener.
        if (player != AudioPlayer.player) {
            return true;
        }
        AudioPlayer.stop();
        ViewUtils.setVisible(label, false);
        seekBar.setVisibility(View.GONE);
        String text = Strings.translate("Ce vocal ne peut pas être lu pour le moment.");
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        return true;
    }
}
