/*
 * Prepared listener for one voice-note player of SavedFilesFragment. Once the player is ready, and
 * only if it is still the fragment's current player and the fragment is attached, it starts
 * playback and redraws the current row. It then refreshes the service notification, fills in and
 * slides up the mini player, schedules progress updates and restarts the artwork rotation.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.belvifen.mifistatut.Utils.VocalPlaybackService;

import app.util.ViewUtils;

import java.io.File;

public final class VoicePreparedListener implements MediaPlayer.OnPreparedListener {
    public final SavedFilesFragment fragment;
    public final MediaPlayer player;
    public final File audioFile;

    public VoicePreparedListener(SavedFilesFragment fragment, MediaPlayer player, File audioFile, int index) {
        this.fragment = fragment;
        this.player = player;
        this.audioFile = audioFile;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        SavedFilesFragment fragment = this.fragment;
        // A player replaced while it was preparing, or a detached fragment, is left unstarted.
        if (player != fragment.mediaPlayer || !fragment.isAdded()) return;

        mp.start();
        // The row was redrawn before the start: redraw it so its button shows ⏸.
        if (fragment.adapter != null) fragment.adapter.notifyItemChanged(fragment.currentIndex);

        // Notif via service
        Context ctx = fragment.getContext();
        // The notification is refreshed only when the fragment's isPlaying flag is already set.
        if (ctx != null && fragment.isPlaying) {
            VocalPlaybackService.updateNotification(ctx.getApplicationContext());
        }

        // Affiche le mini player
        if (fragment.miniPlayerLayout != null) {
            // Strips one trailing audio extension, and the match is case-sensitive. For example,
            // "note.opus" becomes "note" but "note.OPUS" keeps its ending.
            String fileName = audioFile.getName().replaceAll("\\.(opus|mp3|ogg|m4a|wav|aac)$", "");
            if (fragment.titleView != null) fragment.titleView.setText(fileName);
            if (fragment.playPauseButton != null) ViewUtils.setPlayingState(fragment.playPauseButton, true);
            // The slide-in runs only when the mini player is hidden: it is placed 120 dp down,
            // then animates to 0 over 320 ms. If it is already visible, only its title and button
            // change.
            if (fragment.miniPlayerLayout.getVisibility() != View.VISIBLE) {
                fragment.miniPlayerLayout.setVisibility(View.VISIBLE);
                fragment.miniPlayerLayout.setTranslationY(fragment.dp(120));
                fragment.miniPlayerLayout.animate()
                        .translationY(0)
                        .setDuration(320)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            }
        }

        fragment.scheduleProgressUpdate();

        // Rotation artwork
        if (fragment.rotateAnimator != null) {
            // Cancelling and zeroing the rotation makes each new track's spin start from upright.
            fragment.rotateAnimator.cancel();
            if (fragment.artworkView != null) fragment.artworkView.setRotation(0);
            fragment.rotateAnimator.start();
        }
    }
}
