/*
 * Sends a seek request to the playback controller reached through the holder's listener. The
 * controller builds a command for the playing period of its queue. That same command is both
 * dispatched and carried by a new SeekPlaybackTask. The constructor used fixes kind, which picks
 * the dispatch code and the SeekPlaybackTask form.
 */
package app.tasks;

import app.player.PlayerHost;

import app.playback.PlaybackCommand;
import app.playback.PlaybackController;
import app.playback.SeekPlaybackTask;

import app.common.AppConstants;

public final class SeekTask implements Runnable {
    public final int kind;
    public final PlayerCallbackHolder holder;
    public final int index;
    public final long timestamp;
    /**
     * The two constructors differ only in parameter order, and that order sets kind: (holder,
     * long, int) gives 0 and (holder, int, long) gives 1. A call with two int arguments matches
     * both and does not compile, so the long argument must be typed as long.
     */
    public SeekTask(PlayerCallbackHolder holder, long timestamp, int index) {
        this.kind = 0;
        this.holder = holder;
        this.timestamp = timestamp;
        this.index = index;
    }
    public SeekTask(PlayerCallbackHolder holder, int index, long timestamp) {
        this.kind = 1;
        this.holder = holder;
        this.index = index;
        this.timestamp = timestamp;
    }
    @Override public final void run() {
        switch (kind) {
            case 0: {
                int i = AppConstants.API_LEVEL;

                // Throws ClassCastException if the listener is not a PlayerHost or its controller
                // is not a PlaybackController.
                PlaybackController pc =
                        (PlaybackController) ((PlayerHost) holder.listener).core.controller;

                PlaybackCommand c = pc.commandFor(pc.queue.playingPeriod);
                pc.dispatch(
                        c,
                        1021,
                        new SeekPlaybackTask(this.index, 0, timestamp, c)
                );
                break;
            }
            default: {
                int i = AppConstants.API_LEVEL;

                PlaybackController pc =
                        (PlaybackController)
                                ((PlayerHost) holder.listener).core.controller;

                var command = pc.commandFor(
                        pc.queue.playingPeriod);
                pc.dispatch(
                        command,
                        1018,
                        new SeekPlaybackTask(
                                index,
                                timestamp,
                                command
                        )
                );
                break;
            }
        }
    }
}
