/*
 * Click listener whose action code, fixed at construction, picks what a SavedFilesFragment control
 * does: 0 goes back, 1 toggles listening through the background playback service, 2 and 4 play the
 * previous or next item, 3 pauses or resumes the current player, and any other code opens the mini
 * player. Every branch works on the fragment's own player state, so one class serves all of its
 * buttons.
 */
package app.media;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;

import app.ui.PlayerHolder;
import app.util.ToastHelper;
import app.util.ViewUtils;
import com.belvifen.mifistatut.Utils.VocalPlaybackService;

public final class PlayerControlListener implements View.OnClickListener {
    public final int action;
    public final SavedFilesFragment fragment;

    public PlayerControlListener(SavedFilesFragment playerFragment, int index) {
        this.action = index;
        this.fragment = playerFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                int i = SavedFilesFragment.DEFAULT_INDEX;
                Fragment fragment = this.fragment;
                if (fragment.getActivity() != null) {
                    fragment.getActivity().onBackPressed();
                }
                return;
            }
            case 1: {
                SavedFilesFragment fragment = this.fragment;
                int i = SavedFilesFragment.DEFAULT_INDEX;
                Context context = fragment.getContext();
                if (context != null) {
                    // The flag is flipped first, so the FAB background and the branch below both
                    // see the new state: true starts the service, false stops playback.
                    fragment.isPlaying ^= true;
                    fragment.updateFabBackground();
                    if (fragment.isPlaying) {
                        // The session is set before the service is started, so it is already in
                        // place when the service begins.
                        VocalPlaybackService.activeSession = new PlayerHolder(19, fragment);
                        Context applicationContext = context.getApplicationContext();
                        try {
                            Intent intent = new Intent(applicationContext, VocalPlaybackService.class);
                            // From API 26 the start goes through
                            // ContextCompat.startForegroundService; below that, a plain
                            // startService is used.
                            if (Build.VERSION.SDK_INT >= 26) {
                                ContextCompat.startForegroundService(applicationContext, intent);
                            } else {
                                applicationContext.startService(intent);
                            }
                        } catch (Exception e) {
                            // A failed service start is ignored; the toast is still shown
                        }
                        ToastHelper.show("🎧 Écoute hors application activée", context, 0);
                    } else {
                        // Turning the mode off goes through stopPlayback with true rather than
                        // stopping the service here.
                        fragment.stopPlayback(true);
                    }
                }
                return;
            }
            case 2: {
                SavedFilesFragment fragment = this.fragment;
                // Steps back one item; playAt gets currentIndex minus one directly, e.g. 3 becomes
                // 2.
                fragment.playAt(fragment.currentIndex - 1);
                return;
            }
            case 3: {
                SavedFilesFragment fragment = this.fragment;
                MediaPlayer player = fragment.mediaPlayer;
                if (player != null) {
                    if (player.isPlaying()) {
                        // Pausing keeps the playback position and pauses the cover rotation, so
                        // both continue from where they stopped.
                        fragment.mediaPlayer.pause();
                        ViewUtils.setPlayingState(fragment.playPauseButton, false);
                        Animator animator = fragment.rotateAnimator;
                        if (animator != null) {
                            animator.pause();
                        }
                    } else {
                        fragment.mediaPlayer.start();
                        ViewUtils.setPlayingState(fragment.playPauseButton, true);
                        // Progress updates are scheduled again on every resume.
                        fragment.scheduleProgressUpdate();
                        Animator animator = fragment.rotateAnimator;
                        if (animator != null) {
                            // A paused animator resumes from its current angle; otherwise it is
                            // started from the beginning.
                            if (animator.isPaused()) {
                                fragment.rotateAnimator.resume();
                            } else {
                                fragment.rotateAnimator.start();
                            }
                        }
                    }
                }
                return;
            }
            case 4: {
                SavedFilesFragment fragment = this.fragment;
                fragment.playAt(fragment.currentIndex + 1);
                return;
            }
            default: {
                // Any action code outside 0 to 4 lands here.
                int i = SavedFilesFragment.DEFAULT_INDEX;
                this.fragment.showMiniPlayer();
                return;
            }
        }
    }
}
