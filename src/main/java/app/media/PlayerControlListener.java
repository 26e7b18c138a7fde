package app.media;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.callbacks.PlaybackCallback;
import app.compat.ServiceStarter;
import app.util.ToastHelper;
import app.views.ViewUtils;
import com.belvifen.mifistatut.Utils.VocalPlaybackService;

/**
 * action selects the button: 0 back, 1 background-playback toggle, 2 previous, 3 play/pause, 4
 * next, any other value the secondary action.
 */
public final class PlayerControlListener implements View.OnClickListener {
    public final int action;
    public final PlayerFragment fragment;

    public PlayerControlListener(PlayerFragment playerFragment, int index) {
        this.action = index;
        this.fragment = playerFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                int i = PlayerFragment.DEFAULT_INDEX;
                Fragment fragment = this.fragment;
                if (fragment.f() != null) {
                    fragment.f().onBackPressed();
                }
                return;
            }
            case 1: {
                PlayerFragment fragment = this.fragment;
                int i = PlayerFragment.DEFAULT_INDEX;
                Context context = fragment.j();
                if (context != null) {
                    // With no context, the flag is not toggled and nothing else happens.
                    fragment.backgroundPlayback ^= true;
                    fragment.updateBackgroundButton();
                    if (fragment.backgroundPlayback) {
                        // The callback is set before the service starts, so it is already in place
                        // when the service runs.
                        VocalPlaybackService.playbackCallback = new PlaybackCallback(19, fragment);
                        Context applicationContext = context.getApplicationContext();
                        try {
                            Intent intent = new Intent(applicationContext, VocalPlaybackService.class);
                            // From API 26 the start goes through
                            // ServiceStarter.startForegroundService; below that, a plain
                            // startService is used.
                            if (Build.VERSION.SDK_INT >= 26) {
                                ServiceStarter.startForegroundService(applicationContext, intent);
                            } else {
                                applicationContext.startService(intent);
                            }
                        } catch (Exception e) {
                            // A failed service start is ignored; the toast is still shown
                        }
                        ToastHelper.show("🎧 Écoute hors application activée", context, 0);
                    } else {
                        // Turning the flag off hands cleanup to disableBackgroundPlayback.
                        fragment.disableBackgroundPlayback(true);
                    }
                }
                return;
            }
            case 2: {
                PlayerFragment fragment = this.fragment;
                fragment.playItem(fragment.currentIndex - 1);
                return;
            }
            case 3: {
                PlayerFragment fragment = this.fragment;
                MediaPlayer player = fragment.mediaPlayer;
                if (player != null) {
                    if (player.isPlaying()) {
                        fragment.mediaPlayer.pause();
                        ViewUtils.setPlayingState(fragment.playPauseButton, false);
                        Animator animator = fragment.rotationAnimator;
                        if (animator != null) {
                            animator.pause();
                        }
                    } else {
                        fragment.mediaPlayer.start();
                        ViewUtils.setPlayingState(fragment.playPauseButton, true);
                        // Progress updates restart on every resume, not only on the first start.
                        fragment.startProgressUpdates();
                        Animator animator = fragment.rotationAnimator;
                        if (animator != null) {
                            // Resuming a paused animator keeps the current rotation angle. start()
                            // is used only when it was never paused.
                            if (animator.isPaused()) {
                                fragment.rotationAnimator.resume();
                            } else {
                                fragment.rotationAnimator.start();
                            }
                        }
                    }
                }
                return;
            }
            case 4: {
                PlayerFragment fragment = this.fragment;
                fragment.playItem(fragment.currentIndex + 1);
                return;
            }
            default: {
                int i = PlayerFragment.DEFAULT_INDEX;
                this.fragment.handleSecondaryAction();
                return;
            }
        }
    }
}
