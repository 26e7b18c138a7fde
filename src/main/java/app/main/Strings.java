package app.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvifen.mifistatut.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's texts are French literals; every one passes through here on its way to the screen.
 * The six names are one function: French text in, display text out.
 */
public final class Strings {

    private Strings() {
    }

    /** Set when the user quits through the menu with the merge clean-up. */
    public static boolean cleanupDone;

    /** The in-app language: "" follows the phone, "fr" or "en" as chosen in the settings. */
    private static String language = "";
    private static SharedPreferences prefs;
    private static Context appContext;
    /** French text to English, read from res/raw/english.txt on first use (needs init's context). */
    private static Map<String, String> english;
    /** The same pairs the other way: English text to a French that gives it. */
    private static final Map<String, String> backToFrench = new HashMap<>();

    /** Loads the stored language choice once per process. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences("wa_statut_prefs", Context.MODE_PRIVATE);
        language = prefs.getString("app_language", "");
    }

    public static String getLanguage() {
        return language;
    }

    /** Stores the choice; each activity takes it on its next resume (applyLocale). */
    public static void setLanguage(String lang) {
        language = lang == null ? "" : lang;
        if (prefs != null) prefs.edit().putString("app_language", language).apply();
    }

    /** The locale the screens use: the phone's for "", else the chosen one. */
    public static Locale currentLocale() {
        return language.isEmpty() ? Resources.getSystem().getConfiguration().getLocales().get(0) : new Locale(language);
    }

    /** Puts the chosen locale on the resources of the window that holds root. */
    public static void applyLocale(View root) {
        Resources res = root.getContext().getResources();
        Configuration config = res.getConfiguration();
        Locale locale = currentLocale();
        if (!locale.equals(config.getLocales().get(0))) {
            Configuration updated = new Configuration(config);
            updated.setLocale(locale);
            res.updateConfiguration(updated, res.getDisplayMetrics());
        }
        relabel(root, "en".equals(locale.getLanguage()));
    }

    /**
     * Shows each TextView under view in the language in force. The French text stays on the view
     * (tags tag_l_text and tag_l_hint: {French, as shown}) so that French can come back; a text the
     * code sets later takes its place. Runs on every layout pass: a view already right is left alone.
     */
    private static void relabel(View view, boolean inEnglish) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // What the user typed is not translated, nor a copy of it (tag tag_l_typed).
            String text = textView instanceof EditText || view.getTag(R.id.tag_l_typed) != null ? null : shown(view, R.id.tag_l_text, textView.getText(), inEnglish);
            if (text != null) textView.setText(text);
            String hint = shown(view, R.id.tag_l_hint, textView.getHint(), inEnglish);
            if (hint != null) textView.setHint(hint);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) relabel(group.getChildAt(i), inEnglish);
        }
    }

    /** The text the view must now show, or null when current is already it. */
    private static String shown(View view, int tag, CharSequence current, boolean inEnglish) {
        if (TextUtils.isEmpty(current)) return null;
        String[] kept = (String[]) view.getTag(tag);
        boolean follows = kept != null && TextUtils.equals(kept[1], current);
        String french = follows ? kept[0] : french(current.toString());
        String shown = inEnglish ? english(french) : french;
        if (TextUtils.equals(shown, current)) {
            if (kept != null && !follows) view.setTag(tag, null);
            return null;
        }
        view.setTag(tag, shown.equals(french) ? null : new String[]{french, shown});
        return shown;
    }

    /** The English of a French text, or the text itself when the table has none. */
    private static String english(String french) {
        String text = englishTable().get(french);
        return text == null ? french : text;
    }

    /** The French of a text: itself when the table has it as French or not at all, else the French of its English. */
    private static String french(String text) {
        String french = englishTable().containsKey(text) ? null : backToFrench.get(text);
        return french == null ? text : french;
    }

    /** res/raw/english.txt: one "French<TAB>English" pair a line, a line break written as backslash n. */
    private static synchronized Map<String, String> englishTable() {
        if (english == null && appContext != null) {
            Map<String, String> table = new HashMap<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    appContext.getResources().openRawResource(R.raw.english), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    int tab = line.indexOf('\t');
                    if (tab > 0) table.put(line.substring(0, tab).replace("\\n", "\n"), line.substring(tab + 1).replace("\\n", "\n"));
                }
                for (Map.Entry<String, String> pair : table.entrySet()) backToFrench.putIfAbsent(pair.getValue(), pair.getKey());
            } catch (IOException e) {
                // A table that cannot be read leaves the texts French.
            }
            english = table;
        }
        return english == null ? Collections.<String, String>emptyMap() : english;
    }

    /** Marks a status as opened: its "NOUVEAU" badge goes (wa_viewed_tracker). */
    public static void logAccess(Context context, String statusPath) {
        context.getApplicationContext().getSharedPreferences("wa_viewed_tracker", Context.MODE_PRIVATE)
                .edit().putBoolean(statusPath, true).apply();
    }

    /** The English text when the language in force is English, else (or without one) text itself. */
    public static String translate(String text) {
        return text == null || !"en".equals(currentLocale().getLanguage()) ? text : english(text);
    }

    public static String localize(String text) {
        return translate(text);
    }

    public static String text(String text) {
        return translate(text);
    }

    public static String get(String text) {
        return translate(text);
    }

    public static String forDisplay(String text) {
        return translate(text);
    }

    public static String normalize(String text) {
        return translate(text);
    }

    /**
     * Decodes the voice notes one after the other to 16-bit PCM and joins them into one file in
     * the cache: a WAV when asWav, else Opus (Ogg). Progress runs 0-90 % while decoding, 100 % at
     * the end. Any failure throws; the caller reports it.
     */
    public static java.io.File mergeVoiceFiles(android.content.Context context, java.util.List paths, boolean asWav,
            java.util.function.IntConsumer progress) throws Exception {
        java.io.File pcm = new java.io.File(context.getCacheDir(), "mifi_temp_" + System.currentTimeMillis() + ".pcm");
        int[] format = {0, 0};
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(pcm)) {
            for (int i = 0; i < paths.size(); i++) {
                decodeToPcm(String.valueOf(paths.get(i)), out, format);
                progress.accept((i + 1) * 90 / paths.size());
            }
        } catch (Exception e) {
            pcm.delete();
            throw e;
        }
        if (format[0] == 0) {
            pcm.delete();
            throw new java.io.IOException("Aucun son décodé");
        }
        java.io.File merged = new java.io.File(context.getCacheDir(),
                "mifi_temp_" + System.currentTimeMillis() + (asWav ? ".wav" : ".opus"));
        try {
            if (asWav) writeWav(pcm, merged, format[0], format[1]);
            else encodeOpus(pcm, merged, format[0], format[1]);
        } finally {
            pcm.delete();
        }
        progress.accept(100);
        return merged;
    }

    /** Copies the merged file to Music/MifiStatut_Audio, where the voice tab lists it. */
    public static boolean saveToMusic(android.content.Context context, java.io.File merged, boolean asWav) {
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_MUSIC), "MifiStatut_Audio");
        if (!dir.exists() && !dir.mkdirs()) return false;
        java.io.File dest = new java.io.File(dir, "MifiStatut_vocal_" + new java.text.SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.ROOT).format(new java.util.Date()) + (asWav ? ".wav" : ".opus"));
        try (java.io.InputStream in = new java.io.FileInputStream(merged);
             java.io.OutputStream out = new java.io.FileOutputStream(dest)) {
            app.streams.StreamUtils.copy(in, out);
        } catch (java.io.IOException e) {
            dest.delete();
            return false;
        }
        new MediaScanner(context, dest);
        return true;
    }

    /** format receives {sampleRate, channels} of the first file; later files are appended as decoded. */
    private static void decodeToPcm(String path, java.io.OutputStream out, int[] format) throws java.io.IOException {
        android.media.MediaExtractor extractor = new android.media.MediaExtractor();
        android.media.MediaCodec decoder = null;
        try {
            extractor.setDataSource(path);
            int track = -1;
            for (int t = 0; t < extractor.getTrackCount(); t++) {
                String mime = extractor.getTrackFormat(t).getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = t;
                    break;
                }
            }
            if (track < 0) throw new java.io.IOException("Pas de piste audio : " + path);
            extractor.selectTrack(track);
            android.media.MediaFormat inFormat = extractor.getTrackFormat(track);
            if (format[0] == 0) {
                format[0] = inFormat.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE);
                format[1] = inFormat.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT);
            }
            decoder = android.media.MediaCodec.createDecoderByType(inFormat.getString(android.media.MediaFormat.KEY_MIME));
            decoder.configure(inFormat, null, null, 0);
            decoder.start();
            pump(decoder, extractor, null, out, null, -1);
        } finally {
            if (decoder != null) decoder.release();
            extractor.release();
        }
    }

    private static void encodeOpus(java.io.File pcm, java.io.File dest, int sampleRate, int channels) throws java.io.IOException {
        android.media.MediaFormat outFormat = android.media.MediaFormat.createAudioFormat(
                android.media.MediaFormat.MIMETYPE_AUDIO_OPUS, sampleRate, channels);
        outFormat.setInteger(android.media.MediaFormat.KEY_BIT_RATE, 32000);
        android.media.MediaCodec encoder = android.media.MediaCodec.createEncoderByType(android.media.MediaFormat.MIMETYPE_AUDIO_OPUS);
        android.media.MediaMuxer muxer = new android.media.MediaMuxer(dest.getAbsolutePath(),
                android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_OGG);
        try (java.io.InputStream in = new java.io.FileInputStream(pcm)) {
            encoder.configure(outFormat, null, null, android.media.MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
            pump(encoder, null, in, null, muxer, sampleRate * channels * 2);
            muxer.stop();
        } finally {
            encoder.release();
            muxer.release();
        }
    }

    /**
     * Feeds the codec from the extractor or from raw PCM (bytesPerSecond gives the timestamps) and
     * drains it into the stream or the muxer, until end of stream.
     */
    private static void pump(android.media.MediaCodec codec, android.media.MediaExtractor extractor, java.io.InputStream pcm,
            java.io.OutputStream out, android.media.MediaMuxer muxer, int bytesPerSecond) throws java.io.IOException {
        android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();
        boolean inputDone = false;
        long fed = 0;
        int muxTrack = -1;
        byte[] chunk = new byte[8192];
        while (true) {
            if (!inputDone) {
                int inIndex = codec.dequeueInputBuffer(10000);
                if (inIndex >= 0) {
                    java.nio.ByteBuffer buffer = codec.getInputBuffer(inIndex);
                    buffer.clear();
                    int size;
                    long timeUs;
                    if (extractor != null) {
                        size = extractor.readSampleData(buffer, 0);
                        timeUs = extractor.getSampleTime();
                        if (size >= 0) extractor.advance();
                    } else {
                        size = pcm.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                        timeUs = fed * 1000000L / bytesPerSecond;
                        if (size > 0) {
                            buffer.put(chunk, 0, size);
                            fed += size;
                        }
                    }
                    if (size < 0) {
                        codec.queueInputBuffer(inIndex, 0, 0, 0, android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        codec.queueInputBuffer(inIndex, 0, size, Math.max(timeUs, 0), 0);
                    }
                }
            }
            int outIndex = codec.dequeueOutputBuffer(info, 10000);
            if (outIndex == android.media.MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && muxer != null) {
                muxTrack = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (outIndex >= 0) {
                java.nio.ByteBuffer data = codec.getOutputBuffer(outIndex);
                boolean config = (info.flags & android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (info.size > 0 && !config) {
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    if (muxer != null) {
                        muxer.writeSampleData(muxTrack, data, info);
                    } else {
                        byte[] bytes = new byte[info.size];
                        data.get(bytes);
                        out.write(bytes);
                    }
                }
                codec.releaseOutputBuffer(outIndex, false);
                if ((info.flags & android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) return;
            }
        }
    }

    private static void writeWav(java.io.File pcm, java.io.File dest, int sampleRate, int channels) throws java.io.IOException {
        long dataSize = pcm.length();
        java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt((int) (36 + dataSize))
                .put("WAVE".getBytes(java.nio.charset.StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1)
                .putShort((short) channels).putInt(sampleRate).putInt(sampleRate * channels * 2)
                .putShort((short) (channels * 2)).putShort((short) 16)
                .put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt((int) dataSize);
        try (java.io.OutputStream out = new java.io.FileOutputStream(dest);
             java.io.InputStream in = new java.io.FileInputStream(pcm)) {
            out.write(header.array());
            app.streams.StreamUtils.copy(in, out);
        }
    }
}
