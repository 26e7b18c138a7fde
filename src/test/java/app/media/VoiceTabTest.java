/*
 * Drives the saved-voices screen through Robolectric. Each test writes small files into the public
 * Music/MifiStatut_Audio folder and registers them with ShadowMediaPlayer so they report a
 * 60-second length. It then opens the screen inside IsolatedActivity and checks listing, playback,
 * background continuation, stopping from the notification, vanished files and which player dialog
 * appears. MediaPlayback, AudioPlayer and VocalPlaybackService hold the player, dialogs and
 * session in static fields, so these are cleared before each test.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvifen.mifistatut.IsolatedActivity;
import com.belvifen.mifistatut.R;
import com.belvifen.mifistatut.Utils.VocalPlaybackService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.main.AccessManager;
import app.main.AudioPlayer;
import app.main.MediaPlayback;

/** The voice screen lists Music/MifiStatut_Audio, plays it in the mini player, can go on in background. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTabTest {
    /**
     * Application context used to build intents and to read and write SharedPreferences in the
     * tests below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Static state can outlive a single test, so a player, dialog or background session left by an
     * earlier test could otherwise satisfy or break the assertions of the next one.
     */
    @org.junit.Before
    public void noPlayerLeft() {
        MediaPlayback.player = null;
        MediaPlayback.dialog = null;
        AudioPlayer.dialog = null;
        VocalPlaybackService.activeSession = null;
    }

    /**
     * Writes a four-byte file and registers its path with ShadowMediaPlayer as media of 60000 ms
     * with a 0 ms preparation delay, so a shadowed MediaPlayer given this path can prepare and
     * play it.
     */
    private File voice(String name) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MifiStatut_Audio");
        // mkdirs returns false when the folder already exists; the result is ignored, so repeated
        // calls add files to the same folder.
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file;
    }

    /**
     * Launches IsolatedActivity with fragment_key audio_fusion and takes the fragment from its
     * container. The list may fill asynchronously, so the loop sleeps 20 ms and drains the main
     * looper up to 100 times, about two seconds, until audioFiles is non-empty; if nothing
     * arrives, the fragment is returned anyway and the caller's assertions fail.
     */
    private SavedFilesFragment open() throws Exception {
        IsolatedActivity activity = Robolectric.buildActivity(IsolatedActivity.class,
                new Intent(app, IsolatedActivity.class).putExtra("fragment_key", "audio_fusion")).setup().get();
        SavedFilesFragment fragment = (SavedFilesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.isolated_container);
        for (int i = 0; i < 100 && fragment.audioFiles.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    @Test
    public void listsPlaysAndGoesOnInBackground() throws Exception {
        // Three files are written but only two are expected in the list, so notes.txt checks that
        // non-audio files are left out.
        voice("MifiStatut_vocal_1.opus");
        voice("MifiStatut_vocal_2.wav");
        voice("notes.txt");
        SavedFilesFragment fragment = open();
        assertEquals(2, fragment.audioFiles.size());
        assertEquals(2, fragment.adapter.getItemCount());

        // idleFor advances the main looper's clock by 100 ms, so posted work, including the shadow
        // player's preparation and start, runs before the checks.
        fragment.playAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(fragment.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, fragment.miniPlayerLayout.getVisibility());
        String first = fragment.titleView.getText().toString();
        // Control code 4 is expected to move to the next voice: the index goes from 0 to 1 and the
        // title text changes.
        new PlayerControlListener(fragment, 4).onClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, fragment.currentIndex);
        assertTrue(!first.equals(fragment.titleView.getText().toString()));

        // Tapping the floating play button while a voice plays hands playback to the background.
        // The fragment must become the session's target, a VocalPlaybackService start must have
        // been requested, and a toast must confirm it.
        fragment.fabPlayButton.performClick();
        assertTrue(fragment.isPlaying);
        assertSame(fragment, VocalPlaybackService.activeSession.target);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VocalPlaybackService.class.getName(), service.getComponent().getClassName());
        assertEquals("🎧 Écoute hors application activée", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyListRowHasAPlayButtonThatPlaysItsVoice() throws Exception {
        voice("MifiStatut_vocal_6.opus");
        SavedFilesFragment fragment = open();
        // After open() drained the looper, the first row is bound, and its play control is found
        // by the tag au_play.
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerViewFiles);
        TextView play = list.getChildAt(0).findViewWithTag("au_play");
        assertEquals(View.VISIBLE, play.getVisibility());
        // The row shows one glyph before playing and another after the click plus 100 ms of looper
        // time; the second check looks the control up again from the list instead of reusing the
        // earlier reference.
        assertEquals("\u25B6", play.getText().toString());
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(fragment.mediaPlayer.isPlaying());
        assertEquals("\u23F8", ((TextView) list.getChildAt(0).findViewWithTag("au_play")).getText().toString());
    }

    @Test
    public void notificationStopSilencesTheVoice() throws Exception {
        voice("MifiStatut_vocal_7.opus");
        SavedFilesFragment fragment = open();
        fragment.playAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        fragment.fabPlayButton.performClick();
        // The player is captured before stopping, so the final check looks at this instance even
        // if the fragment's field changes afterwards.
        MediaPlayer player = fragment.mediaPlayer;
        Robolectric.buildService(VocalPlaybackService.class, new Intent(app, VocalPlaybackService.class)
                .setAction("com.belvifen.mifistatut.VOCAL_STOP")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.miniPlayerLayout.getVisibility());
        assertFalse(shadowOf(player).isReallyPlaying());
    }

    @Test
    public void vanishedVoiceIsDroppedFromTheList() throws Exception {
        File gone = voice("MifiStatut_vocal_3.opus");
        voice("MifiStatut_vocal_4.opus");
        SavedFilesFragment fragment = open();
        gone.delete();
        fragment.playAt(fragment.audioFiles.indexOf(gone));
        assertEquals(1, fragment.audioFiles.size());
        assertEquals(-1, fragment.currentIndex);
        assertEquals("Ce vocal n'est plus disponible.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stylishPlayerOpensByItselfAndClosingItClosesTheScreen() throws Exception {
        AccessManager.activateSubscription(app, "WS-ABCD-1234");
        app.getSharedPreferences("player_prefs", 0).edit().putString("style", "stylish").commit();
        voice("MifiStatut_vocal_5.opus");
        SavedFilesFragment fragment = open();
        assertTrue(fragment.isCompactLayout);
        assertNotNull(MediaPlayback.dialog);
        assertTrue(MediaPlayback.dialog.isShowing());

        MediaPlayback.dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.getActivity().isFinishing());
    }

    @Test
    public void freeUsersGetTheirVoicesInTheMyVoicesList() throws Exception {
        app.getSharedPreferences("player_prefs", 0).edit().putString("style", "stylish").commit();
        voice("MifiStatut_vocal_6.opus");
        open();
        assertNull(MediaPlayback.dialog);
        assertSame(ShadowDialog.getLatestDialog(), AudioPlayer.dialog);
        assertTrue(AudioPlayer.dialog.isShowing());
        // findViewsWithText matches text containment without regard to case; exactly one view in
        // the dialog must contain the list title.
        java.util.ArrayList<View> title = new java.util.ArrayList<>();
        AudioPlayer.dialog.getWindow().getDecorView().findViewsWithText(title, "Mes vocaux", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, title.size());
    }
}
