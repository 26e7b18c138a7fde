/*
 * Runs a self-rescheduling progress loop over clips played one after another by a shared
 * MediaPlayer. Each run shows the total on the seek bar and, when present, in the time label, then
 * posts itself again on the handler. Clearing playing[0] ends the loop at the next tick.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

// Updates the seek bar and time label every 100 ms while playing; the position adds up the
// durations of the clips before the current one.
public final class ProgressUpdateTask implements Runnable {
    public final boolean[] playing;
    public final MediaPlayer[] players;
    public final SeekBar seekBar;
    public final int[] counts;
    public final int[] durations;
    public final TextView timeView;
    public final SimpleDateFormat format;
    public final Handler handler;

    public ProgressUpdateTask(boolean[] zArr, MediaPlayer[] mediaPlayerArr, SeekBar seekBar, int[] iArr, int[] iArr2, TextView textView, SimpleDateFormat simpleDateFormat, Handler handler) {
        this.playing = zArr;
        this.players = mediaPlayerArr;
        this.seekBar = seekBar;
        this.counts = iArr;
        this.durations = iArr2;
        this.timeView = textView;
        this.format = simpleDateFormat;
        this.handler = handler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Returning without reposting is the only way the loop stops; a missing player or seek bar
        // also ends it.
        if (!this.playing[0] || this.players[0] == null || this.seekBar == null) {
            return;
        }
        int i2 = 0;
        // counts[0] is the index of the current clip, so durations needs at least that many
        // entries. Example: durations {3000, 5000}, counts[0] = 1 and the player at 1200 ms give
        // 3000 + 1200 = 4200 ms.
        for (int i3 = 0; i3 < this.counts[0]; i3++) {
            i2 += this.durations[i3];
        }
        int currentPosition = i2 + this.players[0].getCurrentPosition();
        this.seekBar.setProgress(currentPosition);
        TextView textView = this.timeView;
        if (textView != null) {
            // The total in milliseconds is wrapped in a Date, so the text depends on the format's
            // pattern and time zone.
            textView.setText(this.format.format(new Date(currentPosition)));
        }
        this.handler.postDelayed(this, 100L);
    }
}
