package app.main;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

/**
 * Deferred refreshes run when the user comes back from the offer screen, the free-tier access
 * checks, and the fitting of a full-screen video.
 */
public final class CallbackSlot {

    /** Refresh of the images tab, kept for the return from a premium screen. */
    public static Runnable pending;
    /** Refresh of the videos tab, same role. */
    public static Runnable callback;

    private CallbackSlot() {
    }

    /** A free user may still save or share (quota not used up). */
    public static boolean isUnlocked(Context context) {
        return AccessManager.isSubscriptionActive(context) || AccountLimits.remainingDownloads(context) > 0;
    }

    /** A selection of count items may take one more. */
    public static boolean canSelectMore(Context context, int count) {
        return AccessManager.isSubscriptionActive(context) || count < AccountLimits.remainingDownloads(context);
    }

    /** After count statuses were saved: the free account's remaining quota. */
    public static void show(Activity activity, int count) {
        if (AccessManager.isSubscriptionActive(activity)) return;
        AccountLimits.consume(activity, count);
        int left = AccountLimits.remainingDownloads(activity);
        String msg = left > 0
                ? Strings.translate("Compte gratuit : il vous reste ") + left
                        + Strings.translate(" téléchargement(s) ou partage(s) avant la pause de 12 h.")
                : Strings.translate("Limite du compte gratuit atteinte : patientez ")
                        + AccountLimits.formatDuration(AccountLimits.pauseRemaining(activity)) + ".";
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Scales the TextureView's content to the video's aspect ratio, centred: fill crops to cover
     * the view, otherwise the whole frame fits inside it.
     */
    public static void fitToVideoSize(TextureView view, int videoWidth, int videoHeight, boolean fill) {
        int w = view.getWidth(), h = view.getHeight();
        if (w <= 0 || h <= 0 || videoWidth <= 0 || videoHeight <= 0) return;
        float viewRatio = w / (float) h, videoRatio = videoWidth / (float) videoHeight;
        float sx = 1f, sy = 1f;
        if ((videoRatio > viewRatio) == fill) sx = videoRatio / viewRatio;
        else sy = viewRatio / videoRatio;
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setScale(sx, sy, w / 2f, h / 2f);
        view.setTransform(m);
    }

    /**
     * Keeps the video at its aspect ratio, centred in root less padX/padY dp on each side, each
     * time root is laid out with a player holding a video.
     */
    public static void attach(View root, TextureView view, MediaPlayer[] players, int padX, int padY) {
        root.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
            MediaPlayer mp = players[0];
            if (mp == null) return;
            int vw, vh;
            try {
                vw = mp.getVideoWidth();
                vh = mp.getVideoHeight();
            } catch (IllegalStateException e) {
                return;
            }
            if (vw <= 0 || vh <= 0) return;
            float d = v.getResources().getDisplayMetrics().density;
            int aw = (r - l) - Math.round(2 * padX * d);
            int ah = (b - t) - Math.round(2 * padY * d);
            if (aw <= 0 || ah <= 0) return;
            float scale = Math.min(aw / (float) vw, ah / (float) vh);
            int w = Math.round(vw * scale), h = Math.round(vh * scale);
            if (view.getWidth() == w && view.getHeight() == h) return;
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.CENTER);
            view.post(() -> view.setLayoutParams(lp));
        });
    }
    // ---- Merge analyser: where the second video repeats the end of the first ----

    public static void debugLog(String msg) {
        android.util.Log.d("MifiAlign", msg);
    }

    /** Frames: B's first 10 s scanned every 200 ms for A's last frame; {offsetMs in B, confidence} or null. */
    public static long[] findImageOverlap(String a, String b, long durA, long durB) {
        android.media.MediaMetadataRetriever ra = new android.media.MediaMetadataRetriever();
        android.media.MediaMetadataRetriever rb = new android.media.MediaMetadataRetriever();
        try {
            ra.setDataSource(a);
            rb.setDataSource(b);
            long hash = frameHash(ra, Math.max(0L, durA - 100));
            if (hash == -1L) return null;
            long best = -1L;
            int bestDist = 65;
            for (long t = 0; t < Math.min(durB, 10000L); t += 200) {
                long h = frameHash(rb, t);
                if (h == -1L) continue;
                int d = Long.bitCount(hash ^ h);
                if (d < bestDist) { bestDist = d; best = t; }
            }
            // Only a near-identical frame (at most 6 of 64 bits differ) past B's start is an overlap.
            if (best <= 0 || bestDist > 6) return null;
            return new long[]{best + 100, 100 - bestDist * 5};
        } catch (Exception e) {
            return null;
        } finally {
            try { ra.release(); } catch (Exception ignored) {}
            try { rb.release(); } catch (Exception ignored) {}
        }
    }

    /** The image offset refined to 40 ms steps within 200 ms around it. */
    public static long refineByFrames(String a, String b, long durA, long imageOffset) {
        android.media.MediaMetadataRetriever ra = new android.media.MediaMetadataRetriever();
        android.media.MediaMetadataRetriever rb = new android.media.MediaMetadataRetriever();
        try {
            ra.setDataSource(a);
            rb.setDataSource(b);
            long hash = frameHash(ra, Math.max(0L, durA - 100));
            if (hash == -1L) return imageOffset;
            long best = imageOffset;
            int bestDist = 65;
            for (long t = Math.max(0L, imageOffset - 300); t <= imageOffset + 100; t += 40) {
                long h = frameHash(rb, t);
                if (h == -1L) continue;
                int d = Long.bitCount(hash ^ h);
                if (d < bestDist) { bestDist = d; best = t + 100; }
            }
            return best;
        } catch (Exception e) {
            return imageOffset;
        } finally {
            try { ra.release(); } catch (Exception ignored) {}
            try { rb.release(); } catch (Exception ignored) {}
        }
    }

    private static long frameHash(android.media.MediaMetadataRetriever r, long ms) {
        android.graphics.Bitmap f = r.getFrameAtTime(ms * 1000,
                android.media.MediaMetadataRetriever.OPTION_CLOSEST);
        if (f == null) return -1L;
        long h = VideoJoiner.differenceHash(f);
        f.recycle();
        return h;
    }

    /** Sound: A's last 2 s of loudness (20 ms steps) searched in B's first 10 s; {offsetMs, confidence} or null. */
    public static long[] findSoundOverlap(String a, String b, long durA, long durB) {
        float[] tail = loudness(a, Math.max(0L, durA - 2000), durA);
        float[] head = loudness(b, 0L, Math.min(durB, 10000L));
        if (tail == null || head == null || tail.length < 25 || head.length <= tail.length) return null;
        double best = 0;
        int bestEnd = -1;
        for (int end = tail.length; end <= head.length; end++) {
            double c = correlation(tail, head, end - tail.length);
            if (c > best) { best = c; bestEnd = end; }
        }
        if (bestEnd < 0 || best < 0.9) return null;
        return new long[]{bestEnd * 20L, Math.round(best * 100)};
    }

    /** Loudness of A's last second against B's first: 1 = same level, 0 = silence against sound; NaN when unreadable. */
    public static double soundSimilarity(long durA, String a, String b) {
        float[] tail = loudness(a, Math.max(0L, durA - 1000), durA);
        float[] head = loudness(b, 0L, 1000L);
        if (tail == null || head == null || tail.length == 0 || head.length == 0) return Double.NaN;
        double la = 0, lb = 0;
        for (float v : tail) la += v;
        for (float v : head) lb += v;
        la /= tail.length;
        lb /= head.length;
        double max = Math.max(la, lb);
        return max <= 0 ? 1.0 : 1.0 - Math.abs(la - lb) / max;
    }

    private static double correlation(float[] x, float[] y, int off) {
        double mx = 0, my = 0;
        for (int i = 0; i < x.length; i++) { mx += x[i]; my += y[off + i]; }
        mx /= x.length;
        my /= x.length;
        double sxy = 0, sxx = 0, syy = 0;
        for (int i = 0; i < x.length; i++) {
            double dx = x[i] - mx, dy = y[off + i] - my;
            sxy += dx * dy;
            sxx += dx * dx;
            syy += dy * dy;
        }
        return sxx == 0 || syy == 0 ? 0 : sxy / Math.sqrt(sxx * syy);
    }

    /** Mean absolute 16-bit PCM level per 20 ms of the first audio track between fromMs and toMs, or null. */
    private static float[] loudness(String path, long fromMs, long toMs) {
        android.media.MediaExtractor ex = new android.media.MediaExtractor();
        android.media.MediaCodec codec = null;
        try {
            ex.setDataSource(path);
            int track = -1;
            android.media.MediaFormat format = null;
            for (int i = 0; i < ex.getTrackCount(); i++) {
                format = ex.getTrackFormat(i);
                String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) { track = i; break; }
            }
            if (track < 0) return null;
            ex.selectTrack(track);
            ex.seekTo(fromMs * 1000, android.media.MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec = android.media.MediaCodec.createDecoderByType(format.getString(android.media.MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            int bins = (int) Math.max(1, (toMs - fromMs) / 20);
            double[] sum = new double[bins];
            int[] count = new int[bins];
            android.media.MediaCodec.BufferInfo info = new android.media.MediaCodec.BufferInfo();
            boolean inputDone = false;
            for (int guard = 0; guard < 100000; guard++) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        int n = ex.readSampleData(codec.getInputBuffer(in), 0);
                        if (n < 0 || ex.getSampleTime() > toMs * 1000) {
                            codec.queueInputBuffer(in, 0, 0, 0, android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, n, ex.getSampleTime(), 0);
                            ex.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    int bin = (int) ((info.presentationTimeUs / 1000 - fromMs) / 20);
                    if (bin >= 0 && bin < bins && info.size > 0) {
                        java.nio.ShortBuffer pcm = codec.getOutputBuffer(out).order(java.nio.ByteOrder.nativeOrder()).asShortBuffer();
                        while (pcm.hasRemaining()) { sum[bin] += Math.abs(pcm.get()); count[bin]++; }
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            float[] level = new float[bins];
            for (int i = 0; i < bins; i++) level[i] = count[i] == 0 ? 0f : (float) (sum[i] / count[i]);
            return level;
        } catch (Exception e) {
            return null;
        } finally {
            try { if (codec != null) { codec.stop(); codec.release(); } } catch (Exception ignored) {}
            try { ex.release(); } catch (Exception ignored) {}
        }
    }
}
