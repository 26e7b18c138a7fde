/*
 * When a MediaPlayer finishes playback, posts a MiniPlayerTask of kind 2 to the bridge's WebView,
 * so the page's track-complete handler runs on the UI thread.
 */
package app.main;

import android.media.MediaPlayer;
import android.webkit.WebView;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final MediaJsBridge host;

    public CompletionListener(MediaJsBridge mediaJsBridge) {
        this.host = mediaJsBridge;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MediaJsBridge mediaJsBridge = this.host;
        WebView view = mediaJsBridge.webView;
        view.post(new MiniPlayerTask(mediaJsBridge, 2));
    }
}
