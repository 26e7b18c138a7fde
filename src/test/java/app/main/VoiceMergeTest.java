/*
 * Robolectric tests for merging and sharing voice notes. The note helper writes a file and
 * registers an Opus track with the given bytes on the shadow extractor, and the pass-through
 * codecs copy those bytes out unchanged. The decoded audio is therefore the note bytes in order,
 * and the tests can check the WAV header and samples byte by byte. Other tests drive shared audio
 * intents into MainActivity and walk the dialogs by label. They also run the merge directly for
 * Opus output and for a file with no audio track.
 */
package app.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * From the preview dialog, the selected voice notes are decoded one after the other and joined into one file saved in
 * Music/MifiStatut_Audio. The shadows cannot decode Opus, so the test gives the extractor the
 * notes' samples and a pass-through decoder: the decode step then only follows the code.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceMergeTest {

    /**
     * Registers a 48000 Hz mono Opus track whose sample data is the same bytes written to the
     * file, keyed by the file's absolute path.
     */
    private static String note(Context context, String name, byte[] samples) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(samples);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_OPUS, 48000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, samples);
        return file.getAbsolutePath();
    }

    /**
     * Input and output buffers are 4096 bytes, and each call copies the input buffer to the
     * output, so decoding and encoding leave the bytes unchanged.
     */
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
        // Marks onboarding done before the activity starts.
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
        // The merge runs off the main thread, so the test polls for up to 200 × 20 ms, idling the
        // main looper each time, until the selection is emptied.
        for (int i = 0; i < 200 && main.selectedVoiceNotes.size() > 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The name takes an 8-digit and a 6-digit group, joined by underscores, after the fixed
        // prefix.
        assertTrue(saved[0].getName().matches("MifiStatut_vocal_\\d{8}_\\d{6}\\.wav"));
        byte[] wav = Files.readAllBytes(saved[0].toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // Offset 24 in the WAV header holds the sample rate, 48000 from the note format.
        assertEquals(48000, header.getInt(24));
        // Offset 40 holds the data size: 3000 + 5000 = 8000 bytes from the two notes.
        assertEquals(8000, header.getInt(40));
        assertEquals(1, wav[44]);
        // The first data byte at offset 44 is 1 from the first note, and the last byte is 2 from
        // the second note, so the merge keeps the selection order.
        assertEquals(2, wav[wav.length - 1]);
        assertEquals("🎉 Vocal fusionné, enregistré dans Musique/MifiStatut_Audio", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Vocal fusionné ✅", shadowOf(nm).getNotification(1002).extras.getString(Notification.EXTRA_TITLE));
    }

    /** Clicks the button, or the menu row, labelled text. */
    private static void click(Dialog dialog, String text) {
        // findViewsWithText matches on contained text, so the exact equality check below keeps a
        // longer label from being clicked by mistake.
        for (View view : dialog.getWindow().getDecorView().getTouchables()) {
            ArrayList<View> labels = new ArrayList<>();
            view.findViewsWithText(labels, text, View.FIND_VIEWS_WITH_TEXT);
            if (!labels.isEmpty() && text.equals(((android.widget.TextView) labels.get(0)).getText().toString())) {
                view.performClick();
                return;
            }
        }
        // Fails the test with the missing label when no touchable view carries that exact text.
        throw new AssertionError(text);
    }

    private static android.net.Uri shared(Context context, String name, byte[] bytes) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), bytes);
        // The URI uses the app's provider authority, so MainActivity reads it the way it would
        // read a file shared from another app.
        return androidx.core.content.FileProvider.getUriForFile(context, "com.belvifen.mifistatut.provider", file);
    }

    @Test
    public void voiceNotesSharedToTheAppAreCopiedAndOffered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);   // FileProvider keeps its roots per process; this test has its own storage
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        context.getSharedPreferences("onboarding_prefs", Context.MODE_PRIVATE).edit().putBoolean("first_launch_done", true).commit();
        Intent one = new Intent(Intent.ACTION_SEND).setType("audio/ogg").putExtra(Intent.EXTRA_STREAM, shared(context, "n1.opus", new byte[] {7, 8, 9}));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, one).setup();
        MainActivity main = controller.get();
        assertEquals(1, main.selectedVoiceNotes.size());
        File copy = new File(main.selectedVoiceNotes.get(0));
        // Shared notes are copied into the cache directory with their bytes intact, instead of
        // being kept as content URIs.
        assertEquals(context.getCacheDir(), copy.getParentFile());
        assertArrayEquals(new byte[] {7, 8, 9}, Files.readAllBytes(copy.toPath()));
        click(ShadowDialog.getLatestDialog(), "Annuler");
        assertTrue(main.selectedVoiceNotes.isEmpty());
        assertEquals("Fusion annulée.", ShadowToast.getTextOfLatestToast());
        // Delivering the same intent again reopens the offer, so the Back path can be tested on a
        // fresh pick.
        controller.newIntent(one);
        ShadowDialog.getLatestDialog().onBackPressed();   // Back drops the pick as "Annuler" does
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.selectedVoiceNotes.isEmpty());

        ArrayList<android.net.Uri> two = new ArrayList<>(Arrays.asList(shared(context, "n2.opus", new byte[] {1}), shared(context, "n3.opus", new byte[] {2})));
        // A multi-stream send adds both notes in a single pick.
        controller.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, two));
        assertEquals(2, main.selectedVoiceNotes.size());
        click(ShadowDialog.getLatestDialog(), "Écouter et fusionner");
        click(ShadowDialog.getLatestDialog(), "Fusionner et exporter");
        // The flow reaches the export format dialog, shown by its start button.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnStartVoiceExport) != null);
    }

    @Test
    public void opusExportGoesThroughTheEncoder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        passThroughCodecs();
        String path = note(context, "c.opus", new byte[2000]);

        // With false the merge goes through the Opus encoder, and the progress callback is ignored
        // here.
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
            // The merge fails with an IOException whose message begins with Pas de piste audio.
            assertTrue(expected.getMessage().startsWith("Pas de piste audio"));
        }
    }
}
