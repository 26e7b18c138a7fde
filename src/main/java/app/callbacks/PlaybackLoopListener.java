/*
 * Advances a shared playlist index each time playback completes and runs the replay task again
 * while items remain. After the last item it clears the shared flag, relabels the button for
 * replay when there is one, and rewinds the index to 0. Counter and flags are one-element arrays,
 * so the creator sees these changes.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import app.main.Strings;

public final class PlaybackLoopListener implements MediaPlayer.OnCompletionListener {
    public final ArrayList items;
    public final boolean[] flags;
    public final int[] counter;
    public final PlaylistPlaybackTask replayAction;
    public final MaterialButton button;

    public PlaybackLoopListener(PlaylistPlaybackTask replayAction, int[] counter, ArrayList items, boolean[] flags, MaterialButton button) {
        this.replayAction = replayAction;
        this.counter = counter;
        this.items = items;
        this.flags = flags;
        this.button = button;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        PlaylistPlaybackTask replayAction = this.replayAction;
        int[] index = this.counter;
        index[0] = index[0] + 1;
        // With 3 items and index 2, completion raises it to 3, which fails this test and ends the
        // loop.
        if (index[0] < this.items.size()) {
            replayAction.run();
            return;
        }
        this.flags[0] = false;
        TextView button = (MaterialButton) this.button;
        if (button != null) {
            button.setText(Strings.localize("▶️ Rejouer"));
        }
        this.counter[0] = 0;
    }
}
