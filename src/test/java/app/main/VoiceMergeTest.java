package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.belvifen.mifistatut.MainActivity;
import com.belvifen.mifistatut.R;
import android.media.MediaFormat;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * J73: from the preview dialog, the selected voice notes are decoded one after the other and joined into one file saved in
 * Music/MifiStatut_Audio. The shadows cannot decode Opus, so the test gives the extractor the
 * notes' samples and a pass-through decoder: the decode step then only follows the code.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMergeTest {

    private static String note(Context context, String name, byte[] samples) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(samples);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, 48000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, samples);
        return file.getAbsolutePath();
    }

    private static void passThroughCodecs() {
        ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_OPUS, copy);
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_OPUS, copy);
    }

    @Test
    public void previewExportMergesNotesIntoWavInMusic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        passThroughCodecs();
        byte[] first = new byte[3000];
        byte[] second = new byte[5000];
        Arrays.fill(first, (byte) 1);
        Arrays.fill(second, (byte) 2);
        context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch_done", true).commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.selectedVoiceNotes.add(note(context, "a.opus", first));
        main.selectedVoiceNotes.add(note(context, "b.opus", second));

        main.showVoicePreviewDialog();
        click(ShadowDialog.getLatestDialog(), "Fusionner et exporter");
        Dialog formats = ShadowDialog.getLatestDialog();
        ((RadioButton) formats.findViewById(R.id.rbWav)).setChecked(true);
        formats.findViewById(R.id.btnStartVoiceExport).performClick();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MifiStatut_Audio");
        for (int i = 0; i < 200 && main.selectedVoiceNotes.size() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("MifiStatut_vocal_\\d{8}_\\d{6}\\.wav"));
        byte[] wav = Files.readAllBytes(saved[0].toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(48000, header.getInt(24));
        assertEquals(8000, header.getInt(40));
        assertEquals(1, wav[44]);
        assertEquals(2, wav[wav.length - 1]);
        assertEquals("🎉 Vocal fusionné, enregistré dans Musique/MifiStatut_Audio", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Vocal fusionné ✅", shadowOf(nm).getNotification(1002).extras.getString(Notification.EXTRA_TITLE));
    }

    private static void click(Dialog dialog, String text) {
        for (View view : dialog.getWindow().getDecorView().getTouchables()) {
            if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError(text);
    }

    @Test
    public void opusExportGoesThroughTheEncoder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        passThroughCodecs();
        String path = note(context, "c.opus", new byte[2000]);

        File merged = Strings.mergeVoiceFiles(context, new ArrayList<>(Arrays.asList(path)), false, p -> { });

        assertTrue(merged.getName().matches("mifi_temp_\\d+\\.opus"));
        assertTrue(merged.length() > 0);
    }

    @Test
    public void fileWithoutAudioTrackFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File notAudio = new File(context.getFilesDir(), "photo.jpg");
        Files.write(notAudio.toPath(), new byte[] {1, 2, 3});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(notAudio.getAbsolutePath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 16, 16), new byte[] {1, 2, 3});
        try {
            Strings.mergeVoiceFiles(context, new ArrayList<>(Arrays.asList(notAudio.getAbsolutePath())), true, p -> { });
            fail();
        } catch (java.io.IOException expected) {
            assertTrue(expected.getMessage().startsWith("Pas de piste audio"));
        }
    }
}
