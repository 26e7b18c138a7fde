package app.common;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.main.MediaPlayback;
import app.main.MediaJsBridge;

import com.belvifen.mifistatut.Utils.VocalPlaybackService;

/**
 * UI-thread switches posted with a flag, chosen by mode: 2 hands a background result to its
 * BooleanCallback (vault restore); 3 turns background playback of the stylish voice player on or
 * off (the page's "background" switch).
 */
public final class ToggleTask implements Runnable {
    public final int mode;
    public final Object owner;
    public final boolean enabled;

    public ToggleTask(int mode, Object owner, boolean enabled) {
        this.mode = mode;
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 2:
                ((app.main.BooleanCallback) owner).onResult(enabled);
                return;
            case 3: {
                Context app = ((MediaJsBridge) owner).activity.getApplicationContext();
                MediaPlayback.backgroundEnabled = enabled;
                Intent intent = new Intent(app, VocalPlaybackService.class);
                if (enabled) {
                    ContextCompat.startForegroundService(app, intent);
                } else {
                    app.stopService(intent);
                }
                return;
            }
            default:
                return;
        }
    }
}
