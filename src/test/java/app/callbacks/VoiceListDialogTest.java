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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.main.AudioPlayer;

/** J76: "Mes vocaux" lists the merged voices of a free user, plays a row, exports them all. */
@RunWith(RobolectricTestRunner.class)
public class VoiceListDialogTest {

    private static View withText(View root, String text) {
        for (View view : root.getTouchables()) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        }
        throw new AssertionError(text);
    }

    @Test
    public void listsPlaysAndExportsVoices() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MifiStatut_Audio");
        dir.mkdirs();
        File voice = new File(dir, "MifiStatut_vocal_1.opus");
        Files.write(voice.toPath(), new byte[1536]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));

        new VoiceTask(activity, 5, new ArrayList<>(Arrays.asList(voice))).run();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        assertEquals(dialog, AudioPlayer.dialog);

        View row = root.getTouchables().stream().filter(v -> v.hasOnClickListeners() && v instanceof TextView
                && ((TextView) v).getText().length() <= 2 && !"⬆".equals(((TextView) v).getText().toString())
                && !((TextView) v).getText().toString().contains("✕")).findFirst().get();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioPlayer.player.isPlaying());
        assertEquals(0, AudioPlayer.currentIndex);

        withText(root, "⬆").performClick();
        assertFalse(dialog.isShowing());
        assertNull(AudioPlayer.player);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals("com.belvifen.mifistatut.provider", streams.get(0).getAuthority());
    }
}
