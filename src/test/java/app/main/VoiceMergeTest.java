package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * J73: the selected voice notes are decoded one after the other and joined into one file saved in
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
    public void mergesNotesInOrderIntoWavSavedInMusic() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        passThroughCodecs();
        byte[] first = new byte[3000];
        byte[] second = new byte[5000];
        Arrays.fill(first, (byte) 1);
        Arrays.fill(second, (byte) 2);
        List<String> paths = Arrays.asList(note(context, "a.opus", first), note(context, "b.opus", second));
        List<Integer> progress = new ArrayList<>();

        File merged = Strings.mergeVoiceFiles(context, new ArrayList<>(paths), true, progress::add);

        byte[] wav = Files.readAllBytes(merged.toPath());
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(48000, header.getInt(24));
        assertEquals(1, header.getShort(22));
        assertEquals(8000, header.getInt(40));
        assertEquals(44 + 8000, wav.length);
        assertEquals(1, wav[44]);
        assertEquals(2, wav[wav.length - 1]);
        assertEquals(Arrays.asList(45, 90, 100), progress);

        assertTrue(Strings.saveToMusic(context, merged, true));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "MifiStatut_Audio").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("MifiStatut_vocal_\\d{8}_\\d{6}\\.wav"));
        assertEquals(wav.length, saved[0].length());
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
