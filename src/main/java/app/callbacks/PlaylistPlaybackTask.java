/*
 * Starts one clip of a playlist whose state lives in one-element arrays: indices[0] is the
 * position in paths and players[0] is the single MediaPlayer reused for every clip. After
 * starting, it attaches a PlaybackLoopListener that receives this same task, the shared index, the
 * flags and the button.
 */
package app.callbacks;

import android.media.MediaPlayer;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

// Plays the clip at the current playlist index and installs the completion listener.
public final class PlaylistPlaybackTask implements Runnable {
    public final int[] indices;
    public final ArrayList paths;
    public final MediaPlayer[] players;
    public final boolean[] flags;
    public final MaterialButton button;

    public PlaylistPlaybackTask(int[] iArr, ArrayList arrayList, MediaPlayer[] mediaPlayerArr, boolean[] zArr, MaterialButton materialButton) {
        this.indices = iArr;
        this.paths = arrayList;
        this.players = mediaPlayerArr;
        this.flags = zArr;
        this.button = materialButton;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // An index at or past the list size does nothing; with 2 paths, index 2 returns without
        // touching the player.
        if (this.indices[0] < this.paths.size()) {
            try {
                // reset() comes first so the player accepts a new data source after an earlier
                // clip; prepare() is synchronous and blocks until the file is ready.
                this.players[0].reset();
                this.players[0].setDataSource((String) this.paths.get(this.indices[0]));
                this.players[0].prepare();
                this.players[0].start();
                // The listener is set only after a successful start. If any step throws, the
                // exception is swallowed and no listener is attached for this clip.
                this.players[0].setOnCompletionListener(new PlaybackLoopListener(this, this.indices, this.paths, this.flags, this.button));
            } catch (Exception unused) {
            }
        }
    }
}
