/*
 * Error listener tied to one SavedFilesFragment and the MediaPlayer it created. Every error is
 * reported with its what/extra codes. Only if that player is still the fragment's current one does
 * it release the player, redraw the list and show a toast.
 */
package app.media;

import android.media.MediaPlayer;

import app.main.BugReporter;
import app.util.ToastHelper;

public final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
    public final SavedFilesFragment fragment;
    public final MediaPlayer mediaPlayer;

    public PlaybackErrorListener(SavedFilesFragment fragment, MediaPlayer mediaPlayer) {
        this.fragment = fragment;
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        SavedFilesFragment fragment = this.fragment;
        BugReporter.report(
                "audio.play",
                new Exception("MediaPlayer " + what + "/" + extra)
        );

        if (mediaPlayer == fragment.mediaPlayer) {
            fragment.releasePlayer();
            if (fragment.adapter != null) fragment.adapter.notifyDataSetChanged();
            if (fragment.getContext() != null) {
                ToastHelper.show(
                        "Ce vocal ne peut pas être lu pour le moment. Essayez-en un autre.",
                        fragment.getContext(),
                        0
                );
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call its
        // completion listener.
        return true;
    }
}
