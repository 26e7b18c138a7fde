/*
 * Opens a full-screen dialog holding a WebView page that lists the given voice files and drives
 * playback through a MediaJsBridge exposed to the page as MifiPlayer. The static fields hold the
 * player, page, dialog and contexts that other classes read and write. Audio focus is requested
 * through one shared handler before a start and given up when the player stops. When the page is
 * closed, refresh drops the page references, removes the mini bar, stops playback unless the
 * background switch is on, and runs any pending progress tracker once.
 */
package app.main;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * The stylish voice player's shared state: the player page (WebView + MediaJsBridge) in a
 * full-screen dialog, its MediaPlayer, title and background-playback switch.
 */
public final class MediaPlayback {
    public static android.media.MediaPlayer player;
    public static android.webkit.WebView playerView;
    public static android.app.Dialog dialog;
    public static Object dialogState;
    public static Runnable pendingAction;
    public static Context context;
    public static Context appContext;
    public static String title = "";
    /**
     * Runs once when the page closes, then is cleared.
     */
    public static app.progress.ProgressTracker progressTracker;
    /**
     * Read by refresh to decide whether playback continues after the page closes;
     * afterDialogDismiss turns it off.
     */
    public static boolean backgroundEnabled;
    /**
     * The same instance is passed to requestAudioFocus and abandonAudioFocus, so the focus request
     * being released is the one that was made.
     */
    private static final AudioFocusHandler focusHandler = new AudioFocusHandler();

    public static void showVoices(android.app.Activity activity, java.util.List items) {
        // The raw list is copied into a File list; any element that is not a File fails when the
        // tracks are built in startPlayback.
        startPlayback(activity, new ArrayList<File>(items));
    }

    /** Opens the full-screen player page over the activity with the given tracks. */
    public static void startPlayback(android.app.Activity activity, ArrayList<File> files) {
        context = activity;
        appContext = activity.getApplicationContext();
        android.webkit.WebView web = new android.webkit.WebView(activity);
        web.getSettings().setJavaScriptEnabled(true);
        // The name must match window.MifiPlayer in PLAYER_PAGE, which the page's buttons call as
        // P.
        web.addJavascriptInterface(new MediaJsBridge(activity, web), "MifiPlayer");
        StringBuilder tracks = new StringBuilder();
        // Each path becomes a quoted JavaScript string. "/a.opus" and "/b.opus" give
        // "/a.opus","/b.opus", and the trailing comma is ignored inside the page's array literal,
        // so T has two entries.
        for (File f : files) tracks.append(org.json.JSONObject.quote(f.getAbsolutePath())).append(',');
        web.loadDataWithBaseURL(null, PLAYER_PAGE.replace("%TRACKS%", tracks), "text/html", "utf-8", null);
        android.app.Dialog d = new android.app.Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        d.setContentView(web);
        d.setOnDismissListener(new DismissAction(2));
        playerView = web;
        dialog = d;
        PlayerOverlay.playerDialog = d;
        d.show();
    }

    /** Audio focus is asked before every start; losing it pauses the player (DispatchTask 6). */
    public static void prepareStart() {
        // The application context is used first, so focus calls do not depend on the activity.
        Context ctx = appContext != null ? appContext : context;
        if (ctx == null) return;
        android.media.AudioManager am = (android.media.AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) am.requestAudioFocus(focusHandler, android.media.AudioManager.STREAM_MUSIC, android.media.AudioManager.AUDIOFOCUS_GAIN);
    }

    public static void refreshPlaybackState() {
        PlayerOverlay.refreshMiniBar();
    }

    /** The player page was closed: playback stops unless it goes on in the background. */
    public static void refresh() {
        playerView = null;
        PlayerOverlay.playerDialog = null;
        PlayerOverlay.removeMiniBar();
        if (!backgroundEnabled) stopPlayer();
        if (progressTracker != null) {
            // The field is cleared before the tracker runs, so a nested call to refresh finds null
            // and cannot run it a second time.
            Runnable tracker = progressTracker;
            progressTracker = null;
            tracker.run();
        }
    }

    /** Stop from the notification without a tab session (the service stops itself). */
    public static void afterDialogDismiss() {
        backgroundEnabled = false;
        stopPlayer();
        PlayerOverlay.removeMiniBar();
    }

    private static void stopPlayer() {
        new DispatchTask(11).run();
        Context ctx = appContext != null ? appContext : context;
        if (ctx != null) {
            android.media.AudioManager am = (android.media.AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) am.abandonAudioFocus(focusHandler);
        }
    }

    /**
     * In the page, cur starts at -1, so the first next() plays index 0. play wraps the index: with
     * 3 tracks, next() from index 2 calls play(3), which becomes (3+3)%3 = 0. The next track plays
     * when onTrackComplete is called.
     */
    private static final String PLAYER_PAGE = "<html><body style='background:#0F172A;color:#F4F4F5;font-family:sans-serif'>"
            + "<h3>\uD83C\uDFA7 Mes vocaux</h3><div id='list'></div><p id='now'></p>"
            + "<button onclick='P.pause()'>\u23F8</button> <button onclick='P.resume()'>\u25B6</button> "
            + "<button onclick='next()'>\u23ED</button> <button onclick='P.minimize()'>\u2581</button> "
            + "<button onclick='P.close()'>\u2715</button> "
            + "<label><input type='checkbox' onchange='P.background(this.checked)'>Arri\u00e8re-plan</label>"
            + "<script>var P=window.MifiPlayer,T=[%TRACKS%],cur=-1;"
            + "function name(t){return t.split('/').pop();}"
            + "function play(i){cur=(i+T.length)%T.length;document.getElementById('now').textContent=name(T[cur]);P.meta(name(T[cur]));P.play(T[cur]);}"
            + "function next(){play(cur+1);}function onTrackComplete(){next();}"
            + "function onPlayError(){document.getElementById('now').textContent='Lecture impossible';}"
            + "function onExternalPause(){}function onExternalResume(){}"
            + "T.forEach(function(t,i){var d=document.createElement('div');d.textContent=name(t);d.onclick=function(){play(i);};"
            + "document.getElementById('list').appendChild(d);});</script></body></html>";

    private MediaPlayback() {
    }
}
