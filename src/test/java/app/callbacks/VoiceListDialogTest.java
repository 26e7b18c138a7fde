/*
 * Robolectric tests for the voice list dialog built by VoiceTask. The first test writes one voice
 * file under Music/MifiStatut_Audio, gives the shadow player its duration and shows the dialog. It
 * finds the clickable text views and plays the row, which starts the static AudioPlayer at index
 * 0. It then taps export, which closes the dialog, clears the player and sends a multi-stream
 * share through the chooser. The second test only checks that the row's play button shows ▶ and is
 * enabled.
 */
package app.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.main.AudioPlayer;

/** "Mes vocaux" lists the merged voices of a free user, plays a row, exports them all. */
@RunWith(RobolectricTestRunner.class)
public class VoiceListDialogTest {

    /** Clickable text views of the dialog, in layout order. */
    private static void clickables(View view, ArrayList<TextView> out) {
        // The walk is depth-first in child order, so the list index follows layout order, and the
        // tests pick buttons by that index.
        if (view instanceof TextView && view.hasOnClickListeners()) out.add((TextView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) clickables(((android.view.ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void listsPlaysAndExportsVoices() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // On a phone Music/ lies in the shared storage the file provider's external-path covers.
        ShadowEnvironment.setExternalStorageDirectory(music.getParentFile().toPath());
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);   // FileProvider keeps its roots per process; this test has its own storage
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        File dir = new File(music, "MifiStatut_Audio");
        dir.mkdirs();
        File voice = new File(dir, "MifiStatut_vocal_1.opus");
        Files.write(voice.toPath(), new byte[1536]);
        // Without media info for this exact path the shadow MediaPlayer cannot prepare it, so the
        // 60000 ms entry is what lets the row play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        new VoiceTask(activity, 5, new ArrayList<>(Arrays.asList(voice))).run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertEquals(dialog, AudioPlayer.dialog);

        ArrayList<TextView> buttons = new ArrayList<>();
        clickables(root, buttons);
        // The dialog has three clickable text views: index 0 is the ⬆ export button and index 2 is
        // the row's play button.
        assertEquals(3, buttons.size());
        assertEquals("⬆", buttons.get(0).getText().toString());
        buttons.get(2).performClick();
        // Clicks can post work to the main looper, so it is idled before the player state is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioPlayer.player.isPlaying());
        assertEquals(0, AudioPlayer.currentIndex);

        // Export closes the dialog and leaves AudioPlayer.player null before the chooser intent is
        // read.
        buttons.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(AudioPlayer.player);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT, so the test unwraps it to check
        // the action and the streams.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The stream URI must carry the app's provider authority, which works only because the
        // FileProvider root cache was cleared for this test's storage.
        assertEquals("com.belvifen.mifistatut.provider", streams.get(0).getAuthority());
    }

    @Test
    public void aRowsPlayButtonShowsPlayAndTakesTaps() throws Exception {
        // No media info is registered here, so this test stops at the button's text and enabled
        // state and never plays.
        File voice = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MifiStatut_vocal_2.opus");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[1536]);
        new VoiceTask(Robolectric.setupActivity(AppCompatActivity.class), 5, new ArrayList<>(Arrays.asList(voice))).run();
        ArrayList<TextView> buttons = new ArrayList<>();
        clickables(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttons);
        assertEquals("▶", buttons.get(2).getText().toString());
        assertTrue(buttons.get(2).isEnabled());
    }
}
