/*
 * Exposes media controls to JavaScript in a WebView, backed by the shared MediaPlayback.player.
 * Commands that change playback or UI are posted to the activity's UI thread as tasks, while the
 * state, position and duration queries read the player directly and report false or 0 when it is
 * null or throws.
 */
package app.main;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.common.ToggleTask;
import app.callbacks.VoiceTask;

import com.belvifen.mifistatut.Utils.VocalPlaybackService;

public final class MediaJsBridge {
    public final Activity activity;
    public final WebView webView;

    public MediaJsBridge(Activity activity, WebView web) {
        this.activity = activity;
        this.webView = web;
    }

    /**
     * JavaScript interface methods are called on a WebView background thread, hence the hop to the
     * UI thread.
     */
    @JavascriptInterface
    public void play(String url) {
        this.activity.runOnUiThread(new VoiceTask(this, 7, url));
    }

    @JavascriptInterface
    public void pause() {
        this.activity.runOnUiThread(new DispatchTask(8));
    }

    @JavascriptInterface
    public void resume() {
        this.activity.runOnUiThread(new DispatchTask(7));
    }

    @JavascriptInterface
    public void seekTo(int ms) {
        MediaPlayer mp = MediaPlayback.player;
        if (mp != null) {
            mp.seekTo(ms);
        }
    }

    @JavascriptInterface
    public void stop() {
        this.activity.runOnUiThread(new DispatchTask(11));
    }

    @JavascriptInterface
    public void minimize() {
        this.activity.runOnUiThread(new MiniPlayerTask(this, 0));
    }

    @JavascriptInterface
    public void close() {
        this.activity.runOnUiThread(new DispatchTask(9));
    }

    /**
     * MediaPlayer can throw IllegalStateException in some states; catching lets the JavaScript
     * caller get a plain false.
     */
    @JavascriptInterface
    public boolean isPlaying() {
        try {
            MediaPlayer mp = MediaPlayback.player;
            if (mp != null && mp.isPlaying()) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    @JavascriptInterface
    public int getPosition() {
        try {
            MediaPlayer mp = MediaPlayback.player;
            if (mp != null) {
                return mp.getCurrentPosition();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @JavascriptInterface
    public int getDuration() {
        try {
            MediaPlayer mp = MediaPlayback.player;
            if (mp != null) {
                return mp.getDuration();
            }
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    @JavascriptInterface
    public void background(boolean enabled) {
        this.activity.runOnUiThread(new ToggleTask(3, this, enabled));
    }

    /**
     * A null title is stored as an empty string; DispatchTask(10) is posted to the main looper,
     * and the notification is refreshed right away when an application context is set.
     */
    @JavascriptInterface
    public void meta(String title) {
        MediaPlayback.title = title == null ? "" : title;
        new Handler(Looper.getMainLooper()).post(new DispatchTask(10));
        Context ctx = MediaPlayback.appContext;
        if (ctx != null) {
            VocalPlaybackService.updateNotification(ctx);
        }
    }
}
