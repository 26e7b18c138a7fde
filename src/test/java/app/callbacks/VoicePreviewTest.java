/*
 * Tests the voice-merge preview controls wired by hand. PlaylistPlaybackTask starts the note at
 * index[0], and ProgressUpdateTask ticks on the main-looper handler. VoicePlayPauseListener
 * toggles between them. The three objects share state through one-element arrays: the current
 * player, the playing flag and the note index. The main looper is advanced in fake time to move
 * through the notes, from the first note to the replay offer at the end, and a second test checks
 * that pause keeps the position.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belvifen.mifistatut.R;
import com.google.android.material.button.MaterialButton;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The voice-merge preview plays the selected notes one after the other, then offers a replay. */
@RunWith(RobolectricTestRunner.class)
public class VoicePreviewTest {

    @Test
    public void playsNotesInSequenceThenOffersReplay() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/a.opus", "/sdcard/b.opus"));
        for (String path : paths) {
            // Each path gets a 1000 ms duration, so the shadow player can prepare it and completes
            // it after one fake second.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        // The one-element arrays let the listener, the start task and the tick task read and
        // replace the same player, flag and index.
        MediaPlayer[] players = {new MediaPlayer()};
        boolean[] playing = new boolean[1];
        int[] index = new int[1];
        MaterialButton play = new MaterialButton(context);
        SeekBar seekBar = new SeekBar(context);
        // The maximum of 2000 matches the two 1000 ms notes placed end to end.
        seekBar.setMax(2000);
        TextView time = new TextView(context);
        SimpleDateFormat format = new SimpleDateFormat("mm:ss", Locale.ROOT);
        // UTC keeps an mm:ss rendering of elapsed milliseconds free of any time-zone offset.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Handler handler = new Handler(Looper.getMainLooper());
        PlaylistPlaybackTask start = new PlaylistPlaybackTask(index, paths, players, playing, play);
        // The int array holds each note's duration in order, one entry per path.
        ProgressUpdateTask tick = new ProgressUpdateTask(playing, players, seekBar, index, new int[] {1000, 1000}, time, format, handler);
        play.setOnClickListener(new VoicePlayPauseListener(playing, players, play, index, start, handler, tick));

        play.performClick();
        assertTrue(players[0].isPlaying());
        assertEquals("⏸️ Pause", play.getText().toString());
        assertEquals(DataSource.toDataSource("/sdcard/a.opus"), shadowOf(players[0]).getDataSource());

        // After 1500 ms the first 1000 ms note has ended and the second is loaded at index 1, so
        // the progress has passed the first note's 1000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(1, index[0]);
        assertEquals(DataSource.toDataSource("/sdcard/b.opus"), shadowOf(players[0]).getDataSource());
        assertTrue(seekBar.getProgress() >= 1000);

        // Another 1000 ms puts the total at 2500 ms, past both notes, so playback stops, the index
        // returns to 0 and the button offers Rejouer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(playing[0]);
        assertEquals(0, index[0]);
        assertEquals("▶️ Rejouer", play.getText().toString());
    }

    @Test
    public void pauseKeepsThePlaceInTheNote() {
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/c.opus"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/c.opus"), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer[] players = {new MediaPlayer()};
        boolean[] playing = new boolean[1];
        int[] index = new int[1];
        MaterialButton play = new MaterialButton(context);
        Handler handler = new Handler(Looper.getMainLooper());
        PlaylistPlaybackTask start = new PlaylistPlaybackTask(index, paths, players, playing, play);
        // The tick gets no seek bar, time view or format, because this test checks only the player
        // position.
        ProgressUpdateTask tick = new ProgressUpdateTask(playing, players, null, index, new int[] {5000}, null, null, handler);
        play.setOnClickListener(new VoicePlayPauseListener(playing, players, play, index, start, handler, tick));

        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        play.performClick();
        assertFalse(players[0].isPlaying());
        assertEquals("▶️ Reprendre", play.getText().toString());
        int position = players[0].getCurrentPosition();
        // The bound stays a little below the 2000 ms idled, leaving slack for where playback sits
        // when the pause click lands.
        assertTrue(position >= 1900);

        play.performClick();
        assertTrue(players[0].isPlaying());
        // No fake time passes between resume and the check, so an unchanged position shows that
        // playback resumed in place rather than restarting.
        assertEquals(position, players[0].getCurrentPosition());
    }
}
