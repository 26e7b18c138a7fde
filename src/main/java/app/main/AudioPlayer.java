/*
 * Holds the static playback state shared by the voice-note listeners: the current player, the
 * player whose preparation finished, the selected index, a main-thread handler and the repeating
 * progress task. It also collects audio files from two public folders, and stop() tears playback
 * down.
 */
package app.main;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.media.MediaFileFilter;
import app.sorting.FileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class AudioPlayer {

    // ── État partagé ─────────────────────────────────────────────────────────
    public static MediaPlayer  player;
    /** The player whose preparation has finished; a tap may only resume that one. */
    public static MediaPlayer  preparedPlayer;
    /**
     * -1 means no item is selected; stop() puts it back to this value.
     */
    public static int          currentIndex = -1;
    public static final Handler             mainHandler  = new Handler(Looper.getMainLooper());
    /**
     * Posted on mainHandler and kept here so stop() and PlayerPreparedListener can remove it
     * before replacing it or releasing the player.
     */
    public static app.tasks.PeriodicUiTick             progressTask = null;

    /** Référence au dialog en cours. */
    public static Dialog       dialog    = null;

    /**
     * Truncates toward zero: 10 dp at density 2.75 gives 27 px.
     */
    public static int dpToPx(Activity a, int dp) {
        return (int)(dp * a.getResources().getDisplayMetrics().density);
    }

    /* ═══════════════════════════════════════════════════════════════════════════
     * UTILITAIRES
     * ═══════════════════════════════════════════════════════════════════════════ */

    public static ArrayList listAudioFiles() {
        // Scans MifiStatut_Audio under Music first, then DCIM, and skips a folder that is missing
        // or is not a directory. Each folder's matches are sorted on their own, so the list is
        // Music files in order followed by DCIM files in order.
        ArrayList list = new ArrayList();
        String[] paths = {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                + "/MifiStatut_Audio",
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/MifiStatut_Audio",
        };
        for (String path : paths) {
            File d = new File(path);
            if (!d.exists() || !d.isDirectory()) continue;
            File[] fs = d.listFiles(new MediaFileFilter(7));
            if (fs != null) {
                Arrays.sort(fs, new FileComparator(17));
                // contains relies on File.equals, which compares paths, so only entries with the
                // same path are dropped.
                for (File f : fs) if (!list.contains(f)) list.add(f);
            }
        }
        return list;
    }

    /**
     * The tick is removed first so it cannot read a released player. Errors from stop or release
     * are ignored, and the player is still nulled and the index reset.
     */
    public static void stop() {
        if (progressTask != null) mainHandler.removeCallbacks(progressTask);
        if (player != null) {
            try { if (player.isPlaying()) player.stop(); player.release(); }
            catch (Exception ignored) {}
            player = null;
        }
        currentIndex = -1;
    }

}
