/*
 * Dialog dismiss handler that tears down playback. It removes the pending progress and stop
 * callbacks from the handler, releases the shared player, clears its slot, and resets the owning
 * StatusAdapter's player and pause flags.
 */
package app.status.ui;

import android.media.MediaPlayer;
import android.os.Handler;

public final class PlayerDismissListener implements android.content.DialogInterface.OnDismissListener {

    public final StatusAdapter owner;
    public final Handler handler;
    public final Runnable[] progressRunnables;
    public final Runnable stopRunnable;
    public final MediaPlayer[] players;

    public PlayerDismissListener(StatusAdapter owner,
                                 Handler handler,
                                 Runnable[] progressRunnables,
                                 SwitchRunnable stopRunnable,
                                 MediaPlayer[] players) {
        this.owner = owner;
        this.handler = handler;
        this.progressRunnables = progressRunnables;
        this.stopRunnable = stopRunnable;
        this.players = players;
    }

    @Override
    public void onDismiss(android.content.DialogInterface dialog) {
        // Callbacks are removed before release so a queued progress or stop runnable cannot run
        // against a released player.
        handler.removeCallbacks(progressRunnables[0]);
        handler.removeCallbacks(stopRunnable);
        // A failure while releasing is swallowed, so the owner's state below is reset in every
        // case.
        try {
            MediaPlayer player = players[0];
            if (player != null) {
                player.release();
                // The shared slot is cleared so other holders of this array see no player after
                // dismissal.
                players[0] = null;
            }
        } catch (Exception e) {
            // erreur de libération ignorée
        }
        owner.mediaPlayer = null;
        owner.wasPlaying = false;
        owner.userPaused = false;
    }
}
